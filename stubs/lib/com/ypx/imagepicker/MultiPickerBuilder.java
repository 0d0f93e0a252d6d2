// Stand-in for ImagePicker's MultiPickerBuilder (library not served): opens the system image picker with the chosen types.
package com.ypx.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the allowed types for the system chooser. maxCount only turns on multiple selection
 * above 1, and the chooser sets no limit, so more than maxCount images can come back, unlike
 * ImagePicker.
 */
public class MultiPickerBuilder {

    private final Set<MimeType> mimeTypes = EnumSet.allOf(MimeType.class);
    private int maxCount = 1;

    public MultiPickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public MultiPickerBuilder mimeTypes(Set<MimeType> mimeTypes) {
        this.mimeTypes.clear();
        this.mimeTypes.addAll(mimeTypes);
        return this;
    }

    public MultiPickerBuilder filterMimeTypes(MimeType... filtered) {
        mimeTypes.removeAll(Arrays.asList(filtered));
        return this;
    }

    // The system picker has no grid, camera tile, preview or original-size switch: these are accepted as is.

    public MultiPickerBuilder setColumnCount(int columnCount) {
        return this;
    }

    public MultiPickerBuilder showCamera(boolean showCamera) {
        return this;
    }

    public MultiPickerBuilder setPreview(boolean preview) {
        return this;
    }

    public MultiPickerBuilder setPreviewVideo(boolean previewVideo) {
        return this;
    }

    public MultiPickerBuilder setSinglePickWithAutoComplete(boolean autoComplete) {
        return this;
    }

    public MultiPickerBuilder setOriginal(boolean original) {
        return this;
    }

    public MultiPickerBuilder setDefaultOriginal(boolean defaultOriginal) {
        return this;
    }

    public MultiPickerBuilder setSelectMode(int selectMode) {
        return this;
    }

    public void pick(Activity activity, OnImagePickCompleteListener listener) {
        List<String> types = new ArrayList<>();
        for (MimeType type : mimeTypes) {
            types.add(type.mimeType);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]))
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        PickerFragment.start(activity, intent, null, listener);
    }
}
