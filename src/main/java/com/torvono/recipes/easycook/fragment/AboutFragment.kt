/*
 * About screen built in code as one padded TextView on a white background, with no layout file.
 */
package com.torvono.recipes.easycook.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torvono.recipes.easycook.BaseFragment
import com.torvono.recipes.easycook.R

/** The app's name and a short text about it. */
class AboutFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val text = TextView(requireContext())
        text.text = getString(R.string.app_name) + "\n\n" + getString(R.string.about_text)
        // Padding is in pixels, not dp.
        text.setPadding(32, 32, 32, 32)
        // 0xFFFFFFFF is opaque white; as a Long literal it must be converted to Int for the color
        // argument.
        text.setBackgroundColor(0xFFFFFFFF.toInt())
        return text
    }
}
