/*
 * Draws the ingredient groups as plain TextViews in a LinearLayout and redraws every row whenever
 * a group is tapped. The expand flag lives on the shared Ingredient objects held by the
 * application, so a group's open or closed state outlives this view.
 */
package com.torvono.recipes.easycook.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torvono.recipes.easycook.BaseFragment
import com.torvono.recipes.easycook.MyAppication
import com.torvono.recipes.easycook.R

/**
 * The ingredient groups that SplashActivity read; a group's ingredients show while it is expanded,
 * and a tap on the group folds or unfolds it.
 */
class HomeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showGroups()
    }

    private fun showGroups() {
        val groups = requireView().findViewById<LinearLayout>(R.id.llGroups)
        // Cleared first, so each redraw replaces the rows instead of appending to them.
        groups.removeAllViews()
        MyAppication.getInstance()?.ingredients?.forEach { group ->
            val groupView = addRow(groups, group.name, 0)
            groupView.setTypeface(null, Typeface.BOLD)
            groupView.setOnClickListener {
                // Flip, then redraw: the new rows are built from the updated flag.
                group.expand = !group.expand
                showGroups()
            }
            // Children get an extra 48 px, so their left padding is 64 against 16 for groups; a
            // group with a null child list shows no children.
            if (group.expand) group.listChild?.forEach { addRow(groups, it.name, 48) }
        }
    }

    private fun addRow(groups: LinearLayout, text: String?, indent: Int): TextView {
        val row = TextView(requireContext())
        row.text = text
        row.textSize = 16f
        row.setPadding(16 + indent, 16, 16, 16)
        groups.addView(row)
        return row
    }
}
