package com.renvarix.blossom.utils;

import com.ypx.imagepicker.presenter.IPickerPresenter;

/**
 * The app's presenter for the image picker; the picker needs nothing more from it.
 */
public class WeChatPresenter implements IPickerPresenter {
}
