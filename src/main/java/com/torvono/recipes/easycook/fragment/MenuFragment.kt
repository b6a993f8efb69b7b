/*
 * Supplies the navigation drawer's content: a category list fetched from the server, a bookmark
 * entry and a retry panel. The host calls setupDrawer to tie the drawer and toolbar to a toggle,
 * while onViewCreated styles the loading views, prepares the list and requests categories. The
 * request callbacks drive the UI: start shows the loader, success rebuilds the adapter from the
 * categories loaded so far, error shows the network panel if nothing has been loaded. Each
 * category row gets a CategoryClickListener that asks MainActivity to show screen 3 with the
 * chosen item's id and title. The casts require the host to be a MainActivity.
 */
package com.torvono.recipes.easycook.fragment

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torvono.recipes.easycook.BaseActivity
import com.torvono.recipes.easycook.BaseFragment
import com.torvono.recipes.easycook.MyAppication
import com.torvono.recipes.easycook.R
import com.torvono.recipes.easycook.activity.MainActivity
import com.torvono.recipes.easycook.api.ApiUrls
import com.torvono.recipes.easycook.custom.LoadingDialog
import com.torvono.recipes.easycook.item.CategoryItem
import com.torvono.recipes.easycook.model.ListCategory
import utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import items.ItemAdapter

class MenuFragment : BaseFragment() {

    private var drawerLayout: DrawerLayout? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var categoryAdapter: ItemAdapter? = null
    private var contentView: View? = null
    /**
     * Every successful response appends here and nothing in this class clears it, so the empty
     * checks in both callbacks reflect everything loaded so far.
     */
    private var categories: ArrayList<ListCategory> = arrayListOf()

    fun setupDrawer(
        fragmentId: Int,
        drawerLayout: DrawerLayout,
        toolbar: Toolbar
    ) {
        // Replaces the view stored by onCreateView with the activity's view for fragmentId.
        this.contentView = activity?.findViewById<View>(fragmentId)
        this.drawerLayout = drawerLayout
        val toggle: ActionBarDrawerToggle =
            object : ActionBarDrawerToggle(
                activity, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close
            ) {
                override fun onDrawerClosed(drawerView: View) {
                    super.onDrawerClosed(drawerView)
                    activity?.invalidateOptionsMenu()
                }

                override fun onDrawerOpened(drawerView: View) {
                    super.onDrawerOpened(drawerView)
                    activity?.invalidateOptionsMenu()
                    // Refreshes the bookmark count each time the drawer opens, e.g.
                    // "Bookmarks(3)"; if any link in the chain is null the text reads "(null)".
                    requireView().findViewById<TextView>(R.id.title_bookmark).text = getString(
                        R.string.title_bookmark
                    ) + "(" + MyAppication.getInstance()?.helper?.getBookmarks()?.size + ")"
                }

                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    super.onDrawerSlide(drawerView, slideOffset)
                    // Fades the toolbar from alpha 1 when closed to 0.5 when fully open; a
                    // slideOffset of 0.4 gives 0.8.
                    toolbar.alpha = 1 - slideOffset / 2
                }
            }
        this.drawerToggle = toggle
        drawerLayout.addDrawerListener(toggle)
        // Posted so syncState runs after the drawer has been laid out, matching the indicator to
        // its open or closed state.
        drawerLayout.post { drawerToggle?.syncState() }
    }

    fun setDrawerIndicatorEnabled(enabled: Boolean) {
        drawerToggle?.isDrawerIndicatorEnabled = enabled
    }

    fun setDrawerLocked(enabled: Boolean) {
        val drawerLayout: DrawerLayout? = drawerLayout
        if (drawerLayout != null) {
            // true locks the drawer closed and false unlocks it; before setupDrawer has run,
            // nothing happens.
            val lockMode =
                if (enabled) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
            drawerLayout.setDrawerLockMode(lockMode)
        }
    }

    fun setNavigationClickListener(clickListener: View.OnClickListener?) {
        drawerToggle?.setToolbarNavigationClickListener(clickListener)
    }

    fun closeDrawer() {
        drawerLayout?.closeDrawers()
    }

    fun setupViews() {
        Glide.with(this).load("file:///android_asset/images/ic_loading.gif").into(
            requireView().findViewById<ImageView>(R.id.imageView)
        )
        // API 23 and later use the theme-aware getColor, while older versions use the one-argument
        // form; both branches tint the progress bar and the GIF with SRC_IN, which swaps in the
        // color and keeps each drawable's alpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<ProgressBar>(R.id.progressBar)
                .indeterminateDrawable
                .setColorFilter(
                    resources.getColor(
                        R.color.colorPrimary,
                        activity?.theme
                    ), PorterDuff.Mode.SRC_IN
                )
            requireView().findViewById<ImageView>(R.id.imageView)
                .setColorFilter(
                    resources.getColor(
                        R.color.colorPrimary,
                        activity?.theme
                    ), PorterDuff.Mode.SRC_IN
                )
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar)
                .indeterminateDrawable
                .setColorFilter(
                    resources.getColor(R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN
                )
            requireView().findViewById<ImageView>(R.id.imageView)
                .setColorFilter(
                    resources.getColor(R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN
                )
        }
        // Starts empty; it is attached to the RecyclerView only in onRequestSuccess.
        categoryAdapter = ItemAdapter()

        requireView().findViewById<RecyclerView>(R.id.rvCategory).layoutManager =
            LinearLayoutManager((activity as BaseActivity))
        // Stops the list from dispatching its scrolls to a nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(
            requireView().findViewById(R.id.rvCategory),
            false
        )

        request(
            ApiUrls.getInstance(activity as BaseActivity)
                .getCategoryUrl(), true
        )
        // Header, retry and favourite clicks all go to onClick; only retry and favourite are
        // handled there beyond super.
        requireView().findViewById<RelativeLayout>(R.id.nav_header_container).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnRetry)
            .setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_favourite)
            .setOnClickListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onRequestError(url: String, errorMessage: String, code: Int) {
        super.onRequestError(url, errorMessage, code)
        requireView().findViewById<LoadingDialog>(
            R.id.pb_loading
        ).visibility = View.GONE
        // The panel appears only when nothing has loaded yet; a 404 shows the server's message,
        // and any other code shows the generic text.
        if (categories.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.rlNetwork).visibility =
                View.VISIBLE
            if (code == 404) {
                requireView().findViewById<TextView>(R.id.tvNetworkError).text = errorMessage
            } else {
                requireView().findViewById<TextView>(R.id.tvNetworkError).text =
                    getString(R.string.message_no_food_found)
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlNetwork).visibility =
                View.GONE
        }
    }

    override fun onRequestSuccess(url: String, data: String) {
        super.onRequestSuccess(url, data)
        try {
            val categoryType = object : TypeToken<ArrayList<ListCategory>>() {

            }.type
            val jsonResponse = Gson().fromJson<ArrayList<ListCategory>>(data, categoryType)
            this@MenuFragment.categories.addAll(jsonResponse)
            // The adapter is emptied and rebuilt from the whole accumulated list, not just this
            // response.
            categoryAdapter?.clear()
            for (category in this@MenuFragment.categories) {
                categoryAdapter?.add(
                    CategoryItem(
                        (activity as MainActivity),
                        category, CategoryClickListener(
                            category, this
                        )
                    )
                )
            }
            requireView().findViewById<RecyclerView>(R.id.rvCategory).adapter =
                this@MenuFragment.categoryAdapter
            if (this@MenuFragment.categories.isNotEmpty() && activity != null) {
                // When adsShowing (copied from the splash intent) is true, the first item of the
                // first category opens automatically as screen 3.
                if (MyAppication.getInstance()?.adsShowing!!) (activity as MainActivity).showFragment(
                    3,
                    Bundle().apply {
                        putString(
                            Constants.getKeyCategoryId(),
                            this@MenuFragment.categories.get(0).list?.get(0)?.id
                        )
                    },
                    this@MenuFragment.categories.get(0).list?.get(0)?.contentTitle!!
                )
            }
        } catch (e: Exception) {
        }
        if (this@MenuFragment.categories.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.rlNetwork).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(
                R.id.tvNetworkError
            ).text =
                getString(R.string.message_no_food_found)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlNetwork).visibility =
                View.GONE
        }
        requireView().findViewById<LoadingDialog>(
            R.id.pb_loading
        ).visibility = View.GONE
        // Acts on whichever adapter is attached; if none has been set, nothing is notified.
        requireView().findViewById<RecyclerView>(
            R.id.rvCategory
        ).adapter?.notifyDataSetChanged()
    }

    override fun onRequestStart(url: String) {
        super.onRequestStart(url)
        requireView().findViewById<LoadingDialog>(
            R.id.pb_loading
        ).visibility = View.VISIBLE
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            // Repeats the category request; a success appends again to categories before the
            // adapter is rebuilt.
            R.id.btnRetry -> request(
                ApiUrls.getInstance(activity as BaseActivity)
                    .getCategoryUrl(), true
            )
            R.id.btn_favourite -> {
                (activity as MainActivity).showFragment(
                    2, null,
                    getString(R.string.title_bookmark)
                )
                // The drawer closes after the bookmark screen has been requested.
                closeDrawer()
            }
        }
    }

    /**
     * Binds one category to its row; pos indexes category.list, so pos 2 sends the third item's id
     * and contentTitle to screen 3.
     */
    class CategoryClickListener(
        private val category: ListCategory,
        private val fragment: MenuFragment
    ) : CategoryItem.OnItemClickListener {
        override fun onItemClick(pos: Int) {
            // run makes activity refer to the fragment's host activity, since this nested class
            // has no outer reference of its own.
            fragment.run {
                (activity as MainActivity).showFragment(
                    3,
                    Bundle().apply {
                        putString(
                            Constants.getKeyCategoryId(),
                            category.list?.get(pos)?.id
                        )
                    },
                    category.list?.get(pos)?.contentTitle!!
                )
            }
        }
    }

}
