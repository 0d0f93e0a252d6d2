package com.renvarix.blossom.widget

import android.text.style.ClickableSpan

/**
 * Clickable span for the name in a "回复 name : content" line; subclasses give onClick.
 */
abstract class TextClickSpans : ClickableSpan()
