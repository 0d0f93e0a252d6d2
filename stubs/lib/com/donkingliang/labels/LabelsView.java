// Stand-in for the LabelsView library (not served): TextView labels in wrapping rows; a click selects one label.
package com.donkingliang.labels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup {

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    private final List<Object> datas = new ArrayList<>();
    private final List<Integer> selects = new ArrayList<>();
    private OnLabelClickListener listener;

    /**
     * Unlike the library, this stub reads no XML attributes. Text size, padding, colours, corner
     * radius and the 8dp gaps between labels are fixed in code and cannot be set from a layout.
     */
    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabels(List<String> labels) {
        setLabels(labels, new LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
            }
        });
    }

    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        datas.clear();
        selects.clear();
        if (labels == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            final TextView label = new TextView(getContext());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
            label.setText(provider.getLabelText(label, i, labels.get(i)));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelects(position);
                    if (listener != null) {
                        listener.onLabelClick(label, datas.get(position), position);
                    }
                }
            });
            datas.add(labels.get(i));
            addView(label);
            paint(label, false);
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    /** Selects exactly the given positions. */
    public void setSelects(int... positions) {
        selects.clear();
        for (int p : positions) {
            if (p >= 0 && p < getChildCount() && !selects.contains(p)) {
                selects.add(p);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            paint((TextView) getChildAt(i), selects.contains(i));
        }
    }

    public void clearAllSelect() {
        setSelects();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> list = new ArrayList<>();
        for (int p : selects) {
            list.add((T) datas.get(p));
        }
        return list;
    }

    private void paint(TextView label, boolean selected) {
        label.setSelected(selected);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(14 * getResources().getDisplayMetrics().density);
        background.setColor(Color.parseColor(selected ? "#FF7A9C" : "#F2F2F2"));
        label.setBackground(background);
        label.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#333333"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        int inner = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > inner) { // wrap to a new row
                height += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            widest = Math.max(widest, x - gap);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
