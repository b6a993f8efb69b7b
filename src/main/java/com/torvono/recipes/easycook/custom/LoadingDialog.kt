package com.torvono.recipes.easycook.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/** The loading overlay: a layout whose children (a spinner, an animated image) show loading. */
class LoadingDialog(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs)
