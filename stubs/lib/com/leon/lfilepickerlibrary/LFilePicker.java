// Stand-in for the LFilePicker library (not served): opens the system document picker for the filtered file types.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LFilePicker {

    private Activity activity;
    private int requestCode;
    private String title;
    private String[] fileFilter = new String[0];

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    /** The size limit of the real picker does not apply to the system picker. */
    public LFilePicker withIsGreater(boolean isGreater) {
        return this;
    }

    /** File name endings such as ".jpg"; they become the picker's MIME types. */
    public LFilePicker withFileFilter(String[] fileFilter) {
        this.fileFilter = fileFilter;
        return this;
    }

    /** The system picker shows its own message when nothing matches. */
    public LFilePicker withNotFoundBooks(String text) {
        return this;
    }

    /** The picked document's URI comes back to the activity's onActivityResult as the intent data. */
    public void start() {
        List<String> types = new ArrayList<>();
        for (String ending : fileFilter) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    ending.replace(".", "").toLowerCase(Locale.ROOT));
            if (type != null && !types.contains(type)) {
                types.add(type);
            }
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(types.size() == 1 ? types.get(0) : "*/*");
        if (types.size() > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        }
        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }
}
