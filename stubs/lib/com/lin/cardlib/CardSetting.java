// Stand-in for cardlib's CardSetting (library not served): holds the swipe listener of the card stack.
package com.lin.cardlib;

public class CardSetting {

    OnSwipeCardListener<?> listener;

    public void setSwipeListener(OnSwipeCardListener<?> listener) {
        this.listener = listener;
    }
}
