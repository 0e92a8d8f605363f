package com.pelronex.core

import android.content.Context
import android.util.Size

/**
 * Reads the screen's width and height in pixels from the display metrics of the given context's
 * resources.
 */
object DisplayUtils {
    /** The screen size in pixels. */
    fun getScreenSize(context: Context): Size {
        val metrics = context.resources.displayMetrics
        return Size(metrics.widthPixels, metrics.heightPixels)
    }
}
