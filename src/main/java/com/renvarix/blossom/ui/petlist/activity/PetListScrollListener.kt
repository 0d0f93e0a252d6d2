package com.renvarix.blossom.ui.petlist.activity

import androidx.recyclerview.widget.RecyclerView

/**
 * Scroll listener of the pet cards; the snap helper already pages them one by one, so it adds
 * nothing of its own.
 */
class PetListScrollListener : RecyclerView.OnScrollListener()
