/*
 * One instance serves one list: initScrollListener stores the RecyclerView and adds the listener,
 * and destroy removes it and drops the reference, so destroy should be called when the list goes
 * away.
 */
package com.renvarix.blossom.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * Pauses Glide's image loading while a list is flung and resumes it when scrolling settles.
 */
public class RecyclerViewUtil {

    private RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            // Only the settling state, after a fling, pauses loading; idle and dragging both
            // resume, so images keep loading while a finger moves the list.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                Glide.with(rv.getContext()).pauseRequests();
            } else {
                Glide.with(rv.getContext()).resumeRequests();
            }
        }
    };

    public void initScrollListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void destroy() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
    }
}
