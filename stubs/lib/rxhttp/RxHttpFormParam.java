// Stand-in for the RxHttp library's generated form param (not served): a multipart/form-data POST.
package rxhttp;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.param.Method;
import rxhttp.wrapper.param.Param;

public class RxHttpFormParam extends Param<RxHttpFormParam> implements IRxHttp {
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    /** Receives the upload progress while the body is written. */
    public interface ProgressCallback {
        void onProgress(Progress progress);
    }

    private final List<Part> parts = new ArrayList<>();
    private ProgressCallback progressCallback;

    RxHttpFormParam(String url) {
        super(url, Method.POST);
    }

    public RxHttpFormParam add(String key, Object value) {
        parts.add(new Part(key, String.valueOf(value), null, null, null));
        return this;
    }

    public RxHttpFormParam addFile(String key, File file) {
        parts.add(new Part(key, null, file, null, null));
        return this;
    }

    /** The Uri's content is read through the ContentResolver when the request is made. */
    public RxHttpFormParam addPart(Context context, String key, Uri uri) {
        parts.add(new Part(key, null, null, context.getApplicationContext(), uri));
        return this;
    }

    /** Used by the upload extension. */
    public RxHttpFormParam setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
        return this;
    }

    @Override
    protected RequestBody buildRequestBody() throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Part part : parts) {
            if (part.value != null) {
                builder.addFormDataPart(part.key, part.value);
            } else if (part.file != null) {
                builder.addFormDataPart(part.key, part.file.getName(),
                        RequestBody.create(part.file, OCTET_STREAM));
            } else {
                ContentResolver resolver = part.context.getContentResolver();
                String type = resolver.getType(part.uri);
                MediaType mediaType = type == null ? OCTET_STREAM : MediaType.parse(type);
                byte[] bytes;
                // The Uri's whole content is read into memory here while the request body is
                // built, so a large file is held in one byte array. RxHttp itself writes a Uri
                // part by streaming it from the ContentResolver as the body is sent.
                try (InputStream in = resolver.openInputStream(part.uri)) {
                    if (in == null) throw new IOException("Cannot read " + part.uri);
                    bytes = Okio.buffer(Okio.source(in)).readByteArray();
                }
                String name = part.uri.getLastPathSegment();
                builder.addFormDataPart(part.key, name == null ? part.key : name,
                        RequestBody.create(bytes, mediaType));
            }
        }
        RequestBody body = builder.build();
        return progressCallback == null ? body : new ProgressBody(body, progressCallback);
    }

    @Override
    public Call newCall() throws IOException {
        return RxHttp.newCall(this, false);
    }

    private static final class Part {
        final String key;
        final String value;
        final File file;
        final Context context;
        final Uri uri;

        Part(String key, String value, File file, Context context, Uri uri) {
            this.key = key;
            this.value = value;
            this.file = file;
            this.context = context;
            this.uri = uri;
        }
    }

    /** Counts the bytes as they are written and reports each new percent. */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressCallback callback;

        ProgressBody(RequestBody delegate, ProgressCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    int percent = total > 0 ? (int) (written * 100 / total) : 0;
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        callback.onProgress(new Progress(percent, written, total));
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
