/*
 * Image view that lets the parent measure it normally and then replaces the height with the
 * measured width.
 */
package com.torvono.recipes.easycook.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view as tall as it is wide. */
class SquareImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Must follow super.onMeasure, which is what sets measuredWidth.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
