// Stand-in for ImagePicker's IPickerPresenter (library not served): the app's presenter; the system picker needs nothing from it.
package com.ypx.imagepicker.presenter;

public interface IPickerPresenter {
}
