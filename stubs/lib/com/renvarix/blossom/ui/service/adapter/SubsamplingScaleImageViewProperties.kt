// Workaround for subsampling-scale-image-view 3.10.0 (served), whose two setters have no getters: Kotlin properties over them.
package com.renvarix.blossom.ui.service.adapter

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import java.util.WeakHashMap

private val minimumScaleTypes = WeakHashMap<SubsamplingScaleImageView, Int>()
private val doubleTapZoomStyles = WeakHashMap<SubsamplingScaleImageView, Int>()

var SubsamplingScaleImageView.minimumScaleType: Int
    get() = minimumScaleTypes[this] ?: SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE
    set(value) {
        setMinimumScaleType(value)
        minimumScaleTypes[this] = value
    }

var SubsamplingScaleImageView.doubleTapZoomStyle: Int
    get() = doubleTapZoomStyles[this] ?: SubsamplingScaleImageView.ZOOM_FOCUS_FIXED
    set(value) {
        setDoubleTapZoomStyle(value)
        doubleTapZoomStyles[this] = value
    }
