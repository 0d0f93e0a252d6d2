// Stand-in for Boxing's BoxingActivity (library not served): forwards to the system image picker and returns its result.
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.boxing.Boxing;

public class BoxingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // the picker is already open
            return;
        }
        // Unlike the library's own gallery screen, this hands off to the system picker and returns
        // its result unchanged.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(Boxing.EXTRA_MAX_COUNT, 1) > 1);
        try {
            startActivityForResult(pick, 1);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
