/*
 * Makes a bottom sheet dialog fragment open at full screen height. onCreate sets the MyDialog
 * style and lets the dialog be cancelled. When the fragment starts, onStart finds the sheet's
 * container, sets its height and peek height to the screen height, and expands it.
 */
package com.renvarix.blossom.view;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvarix.blossom.R;

public class BaseBottomSheetDialog extends BottomSheetDialogFragment {

    private FrameLayout bottomSheet;
    /**
     * Public and null until onStart finds the sheet container; if no container is found it stays
     * null.
     */
    public BottomSheetBehavior<FrameLayout> behavior;

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();

        // design_bottom_sheet is the container view that the Material BottomSheetDialog wraps the
        // content in.
        bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);

        if (bottomSheet == null) {
            return;
        }
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
        // Using the screen height for both the height and the peek height means the sheet opens
        // with its whole height showing.
        params.height = getHeight();
        bottomSheet.setLayoutParams(params);
        // 获取BottomSheetBehavior对象
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setPeekHeight(getHeight());//默认展开高度
        // 默认全屏展开
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.MyDialog);
        setCancelable(true);
    }

    /**
     * 获取屏幕高度
     */
    protected int getHeight() {
        // Returns the display height in pixels from the resources' display metrics, with no window
        // insets taken off.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.heightPixels;//显示屏高度
    }

    //dp to px
    protected int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * density + 0.5f);
    }
}
