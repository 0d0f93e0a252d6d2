// Stand-in for the RxHttp library (not served): a cookie jar kept in memory and, for persistent cookies, in a folder.
package rxhttp.wrapper.cookie;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Persistent cookies go to a single plain-text file that is rewritten in full on every save,
 * whereas RxHttp's CookieStore keeps its disk copy in OkHttp's DiskLruCache.
 */
public class CookieStore implements CookieJar {
    private final File file;
    private final List<Cookie> cookies = new ArrayList<>();
    private boolean loaded;

    /** Cookies that outlive the session are kept in the file "cookies" of this folder. */
    public CookieStore(File directory) {
        this.file = directory == null ? null : new File(directory, "cookies");
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
        load();
        for (Cookie cookie : newCookies) {
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.add(cookie);
            }
        }
        store();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        load();
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() > now && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    // One line per persistent cookie: "<scheme>://<domain><path>\t<Set-Cookie form>".
    private void load() {
        if (loaded) return;
        loaded = true;
        if (file == null || !file.isFile()) return;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                HttpUrl url = tab > 0 ? HttpUrl.parse(line.substring(0, tab)) : null;
                Cookie cookie = url == null ? null : Cookie.parse(url, line.substring(tab + 1));
                if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                    cookies.add(cookie);
                }
            }
        } catch (IOException ignored) {
            // An unreadable file leaves only the cookies in memory.
        }
    }

    private void store() {
        if (file == null) return;
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return;
        try (Writer writer = new FileWriter(file)) {
            for (Cookie cookie : cookies) {
                if (!cookie.persistent()) continue;
                String scheme = cookie.secure() ? "https://" : "http://";
                writer.write(scheme + cookie.domain() + cookie.path() + "\t" + cookie + "\n");
            }
        } catch (IOException ignored) {
            // Cookies stay in memory when the folder cannot be written.
        }
    }
}
