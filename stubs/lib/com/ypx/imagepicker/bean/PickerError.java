// Stand-in for ImagePicker's PickerError (library not served): why a pick gave no image.
package com.ypx.imagepicker.bean;

public enum PickerError {
    CANCEL,
    NO_PICKER
}
