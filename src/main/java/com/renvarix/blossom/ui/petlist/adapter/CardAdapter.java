/*
 * Gives card count, each position's CardView and base elevation, plus a maximum-elevation factor.
 */
package com.renvarix.blossom.ui.petlist.adapter;

import androidx.cardview.widget.CardView;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
