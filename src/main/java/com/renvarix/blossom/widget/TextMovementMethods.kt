package com.renvarix.blossom.widget

import android.text.method.LinkMovementMethod

/**
 * Movement method that lets the TextClickSpans in a comment line receive taps.
 */
class TextMovementMethods : LinkMovementMethod()
