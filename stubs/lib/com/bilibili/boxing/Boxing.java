// Stand-in for the Boxing library (not served): starts the picker activity for a result.
package com.bilibili.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.model.config.BoxingConfig;

public class Boxing {

    /** Extra of the start intent: how many images may be picked. */
    public static final String EXTRA_MAX_COUNT = "com.bilibili.boxing.max_count";

    private final BoxingConfig config;
    private Intent intent;

    private Boxing(BoxingConfig config) {
        this.config = config;
    }

    public static Boxing of(BoxingConfig config) {
        return new Boxing(config);
    }

    public Boxing withIntent(Context context, Class<?> cls) {
        intent = new Intent(context, cls).putExtra(EXTRA_MAX_COUNT, config.getMaxCount());
        return this;
    }

    /** The picked images' URIs come back to onActivityResult as the intent's data (and clip data for several). */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
