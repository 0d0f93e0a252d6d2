// Workaround for subsampling-scale-image-view 3.10.0 (served), whose two setters have no getters: Kotlin properties over them.
// The app only sets them; a var needs a getter, and these have nothing to read.
package com.renvarix.blossom.ui.service.adapter

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

var SubsamplingScaleImageView.minimumScaleType: Int
    get() = throw UnsupportedOperationException()
    set(value) = setMinimumScaleType(value)

var SubsamplingScaleImageView.doubleTapZoomStyle: Int
    get() = throw UnsupportedOperationException()
    set(value) = setDoubleTapZoomStyle(value)
