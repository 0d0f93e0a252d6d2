// Stand-in part of the ypx ImagePicker (library not served): headless fragment that runs the picker intent and reports file paths.
package com.ypx.imagepicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.data.OnImagePickCompleteListener2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * start adds this fragment without a view, and onCreate launches the intent. On the result the
 * fragment removes itself and turns each URI into a readable file path, copying content into the
 * cache folder when no path is given. The URI is the camera output, the clip's items or the single
 * data URI. A cancel, an empty result or a missing app reaches only an
 * OnImagePickCompleteListener2, and a cancelled photo's entry is deleted.
 */
public final class PickerFragment extends Fragment {

    private Intent intent;
    private Uri output;
    private OnImagePickCompleteListener listener;

    static void start(Activity activity, Intent intent, Uri output, OnImagePickCompleteListener listener) {
        PickerFragment fragment = new PickerFragment();
        fragment.intent = intent;
        fragment.output = output;
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) { // recreated by the system: the request is gone
            finish();
            return;
        }
        try {
            startActivityForResult(intent, 1);
        } catch (RuntimeException e) { // no picker or camera app, or the camera permission is missing
            finish();
            fail(PickerError.NO_PICKER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
        ContentResolver resolver = getActivity().getContentResolver();
        if (resultCode != Activity.RESULT_OK) {
            if (output != null) {
                resolver.delete(output, null, null);
            }
            fail(PickerError.CANCEL);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (output != null) {
            uris.add(output);
        } else if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<ImageItem> items = new ArrayList<>();
        for (Uri uri : uris) {
            String path = pathOf(resolver, uri);
            if (path != null) {
                items.add(new ImageItem(path));
            }
        }
        if (items.isEmpty()) {
            fail(PickerError.CANCEL);
        } else {
            listener.onImagePickComplete(items);
        }
    }

    private void finish() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private void fail(PickerError error) {
        if (listener instanceof OnImagePickCompleteListener2) {
            ((OnImagePickCompleteListener2) listener).onPickFailed(error);
        }
    }

    /** The file behind uri: the media store's path, else a copy in the cache folder. */
    private String pathOf(ContentResolver resolver, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null
                    && new File(cursor.getString(0)).canRead()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) { // the provider has no such column
        }
        File copy = new File(getActivity().getCacheDir(), "picked_" + System.nanoTime() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
