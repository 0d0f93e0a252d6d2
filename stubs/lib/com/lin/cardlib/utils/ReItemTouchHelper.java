// Stand-in for cardlib's ReItemTouchHelper (library not served): the ItemTouchHelper that drives the card swipes.
package com.lin.cardlib.utils;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.lin.cardlib.CardTouchHelperCallback;

public class ReItemTouchHelper extends ItemTouchHelper {

    public ReItemTouchHelper(CardTouchHelperCallback<?> callback) {
        super(callback);
    }
}
