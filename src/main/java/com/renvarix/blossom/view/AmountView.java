/*
 * A quantity stepper whose buttons and typed text both go through afterTextChanged. Each click
 * writes a new number into etAmount, and the text watcher bounds it to 1..max(goods_storage, 1),
 * rewrites out-of-range or malformed text, and only then stores amount and reports it. So amount
 * changes only inside afterTextChanged, and setGoods_storage lowers it the same way, by writing
 * text.
 */
package com.renvarix.blossom.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvarix.blossom.R;

/**
 * Quantity stepper: "-", the amount (EditText etAmount) and "+". The amount stays between 1 and
 * the stock set with setGoods_storage, and every change is reported to the listener.
 */
public class AmountView extends LinearLayout implements View.OnClickListener, TextWatcher {

    /**
     * Last reported value; starts at 1 and is not reported until the text first changes.
     */
    private int amount = 1;
    private int goods_storage = 1;
    private OnAmountChangeListener mListener;
    private final EditText etAmount;

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        etAmount = findViewById(R.id.etAmount);
        Button btnDecrease = findViewById(R.id.btnDecrease);
        Button btnIncrease = findViewById(R.id.btnIncrease);
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
        etAmount.addTextChangedListener(this);
    }

    public void setOnAmountChangeListener(OnAmountChangeListener onAmountChangeListener) {
        mListener = onAmountChangeListener;
    }

    /**
     * Raising the stock changes nothing at once. Lowering it below amount writes the new cap:
     * amount 8 and stock 5 write "5", which afterTextChanged stores and reports. A stock of 0 or
     * less writes "1".
     */
    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
        if (amount > goods_storage) {
            etAmount.setText(String.valueOf(Math.max(goods_storage, 1)));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Decrement stops at 1 and increment at goods_storage; the new value is stored and
        // reported by afterTextChanged, not here.
        if (id == R.id.btnDecrease && amount > 1) {
            etAmount.setText(String.valueOf(amount - 1));
        } else if (id == R.id.btnIncrease && amount < goods_storage) {
            etAmount.setText(String.valueOf(amount + 1));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field keeps the previous amount and reports nothing, so the user can clear it
        // and type a new number.
        if (s.toString().isEmpty()) {
            return;
        }
        int value;
        try {
            value = Integer.parseInt(s.toString());
        } catch (NumberFormatException e) {
            // Text that is not an int, such as "-", falls back to the stock, and the text
            // comparison below then rewrites the field.
            value = goods_storage;
        }
        int bounded = Math.max(1, Math.min(value, Math.max(goods_storage, 1)));
        // With stock 5, "9" is rewritten to "5" and "007" to "7". On the rerun the text equals the
        // bounded value and falls through to the report. Moving the cursor to the end lets typing
        // continue after the rewritten digits.
        if (bounded != value || !s.toString().equals(String.valueOf(value))) {
            // Setting the bounded text runs this method again, which then reports it.
            etAmount.setText(String.valueOf(bounded));
            etAmount.setSelection(etAmount.getText().length());
            return;
        }
        amount = value;
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }
}
