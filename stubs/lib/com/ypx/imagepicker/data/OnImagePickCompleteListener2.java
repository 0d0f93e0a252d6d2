// Stand-in for ImagePicker's OnImagePickCompleteListener2 (library not served): also hears a cancelled or failed pick.
package com.ypx.imagepicker.data;

import com.ypx.imagepicker.bean.PickerError;

public interface OnImagePickCompleteListener2 extends OnImagePickCompleteListener {

    void onPickFailed(PickerError error);
}
