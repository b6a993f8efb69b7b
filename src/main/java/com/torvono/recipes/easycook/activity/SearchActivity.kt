/*
 * Shows keyword search results in a two-column grid and loads them 20 at a time into the
 * activity's recipes list. A keyboard search resets the offset and the list. Scrolling near the
 * end asks for the next offset while hasMore is true. The inherited request callbacks
 * (onRequestStart, onRequestSuccess, onRequestError) switch the loading, load-more and empty
 * views. After each page arrives, blank Recipes placeholders are inserted at fixed positions for
 * native ads the application has already loaded, and those rows span both columns. A tap shows an
 * interstitial through the application, and RecipeOpenCallback opens the detail screen after it
 * closes.
 */
package com.torvono.recipes.easycook.activity

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ads.AdEventListener
import ads.LoadRequest
import ads.NativeAd
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.torvono.recipes.easycook.BaseActivity
import com.torvono.recipes.easycook.MyAppication
import com.torvono.recipes.easycook.R
import com.torvono.recipes.easycook.adapter.RecipeAdapter
import com.torvono.recipes.easycook.api.ApiUrls
import com.torvono.recipes.easycook.custom.LoadingDialog
import com.torvono.recipes.easycook.listener.EndlessScrollListener
import com.torvono.recipes.easycook.listener.OnItemClickListener
import com.torvono.recipes.easycook.model.ListSearchRecipesModel
import com.torvono.recipes.easycook.model.Recipes
import utils.Logger

class SearchActivity : BaseActivity() {

    /**
     * Every lookup here uses findViewById, so this must run after setContentView, as onCreate
     * does.
     */
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun initViews() {
        Glide.with(this@SearchActivity).load("file:///android_asset/images/ic_loading.gif")
            .into(findViewById<ImageView>(R.id.ivLoading))
        // The theme-aware getColor overload exists from API 23; older devices use the
        // single-argument form. Both branches tint the progress bar and the loading image with
        // colorPrimary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(
                resources.getColor(
                    R.color.colorPrimary, theme
                ), PorterDuff.Mode.SRC_IN
            )
            findViewById<ImageView>(R.id.ivLoading).setColorFilter(
                resources.getColor(
                    R.color.colorPrimary,
                    theme
                ), PorterDuff.Mode.SRC_IN
            )
        } else {
            findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(
                resources.getColor(
                    R.color.colorPrimary
                ), PorterDuff.Mode.SRC_IN
            )
            findViewById<ImageView>(R.id.ivLoading).setColorFilter(
                resources.getColor(
                    R.color.colorPrimary
                ), PorterDuff.Mode.SRC_IN
            )
        }
        // Pull-to-refresh is switched off, and only the request callbacks reset isRefreshing
        // afterwards.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false

        val gridLayoutManager = GridLayoutManager(this@SearchActivity, 2)
        // Ad items span the full row; every other item takes one of the two columns.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With no adapter the type is null and the item falls back to one column.
                val viewType = findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.getItemViewType(position)
                if (viewType != null &&  viewType == RecipeAdapter.getAdType()) {
                    return 2
                }
                return 1
            }

        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.recyclerView), false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = RecipeAdapter(this, recipes,
            object : OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // The safe call skips the ad when there is no application instance. In that
                    // case no RecipeOpenCallback runs and the detail screen is not opened.
                    MyAppication.getInstance()?.showInterstitialAd(RecipeOpenCallback(this@SearchActivity, position))
                }
            })
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : EndlessScrollListener() {
            override fun onLoadMore() {
                super.onLoadMore()
                // page is an item offset, not a page number: it goes 0, 20, 40 as pages load.
                // Load-more passes false where a new search passes true.
                if (hasMore) {
                    page += pageSize
                    request(ApiUrls.getInstance(this@SearchActivity).search(keyword, pageSize, page), false)
                    // Both onRequestSuccess and onRequestError hide this again.
                    findViewById<LinearLayout>(R.id.loadMore).visibility = View.VISIBLE
                }
            }
        })
        findViewById<EditText>(R.id.etKeyword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            override fun afterTextChanged(s: Editable) {
                // INVISIBLE rather than GONE keeps the icon's space, so the field does not resize
                // while typing.
                findViewById<ImageView>(R.id.imvClearText).visibility = if(s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
        })
        findViewById<EditText>(R.id.etKeyword).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The offset and list are cleared, and the adapter is notified, before the
                    // request goes out. Otherwise the old results would stay on screen and new
                    // pages would append after them.
                    page = 0
                    recipes.clear()
                    findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                    keyword = findViewById<EditText>(R.id.etKeyword).text.toString().trim()
                    request(ApiUrls.getInstance(this@SearchActivity).search(keyword, pageSize, page), true)
                    hideKeyboard()
                    // Returning true consumes the search action; any other action is left to the
                    // default handling.
                    return true
                }
                return false
            }
        })
        findViewById<Button>(R.id.btnRetry).setOnClickListener(this)
        findViewById<ImageView>(R.id.imvClearText).setOnClickListener(this)
        findViewById<TextView>(R.id.tvClose).setOnClickListener(this)
        initAds()
    }

    /**
     * Prepares the interstitial and, while ads are allowed, loads up to five native ads for the
     * placeholder rows.
     */
    private fun initAds() {
        // Without an application instance, neither the interstitial nor native ads are set up.
        val application = MyAppication.getInstance() ?: return
        application.initInterstitialAd(this)
        // The count is taken once, from ads already stored. Each load finishes asynchronously and
        // is added to nativeAds only in onLoaded. Example: with 2 stored, 3 loads are started.
        repeat(5 - application.nativeAds.size) {
            // This return leaves initAds entirely, not just this iteration, so no more loads start
            // once adAllowed is false.
            if (!application.adAllowed) return
            val nativeAd = NativeAd(this, application.nativeID())
            nativeAd.load(LoadRequest.Builder().build(), object : AdEventListener() {
                override fun onLoaded() {
                    application.nativeAds.add(nativeAd)
                }
            })
        }
    }

    /**
     * hasMore is recomputed after each successful page, cleared when a page can't be read, and
     * gates the endless-scroll request.
     */
    private var hasMore = false
    private var page = 0
    private val pageSize = 20
    private var keyword = ""
    /**
     * Internal so RecipeOpenCallback can read it. It holds real recipes and blank ad placeholders,
     * and adapter positions index it directly.
     */
    internal var recipes: ArrayList<Recipes> = ArrayList()

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    override fun onRequestError(api: String, errorMessage: String, httpCode: Int) {
        super.onRequestError(api, errorMessage, httpCode)
        findViewById<LinearLayout>(R.id.loadMore).visibility = View.GONE
        findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        // The empty layout only appears when nothing has loaded; after a failed load-more the
        // earlier results stay visible.
        if (recipes.isEmpty()) {
            findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.VISIBLE
            // A 404 shows the server's message; every other failure shows the generic not-found
            // text.
            findViewById<TextView>(R.id.tvEmpty).text = if (httpCode == 404) errorMessage else getString(R.string.message_no_food_found)
        } else { findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.GONE }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onRequestSuccess(api: String, data: String) {
        super.onRequestSuccess(api, data)
        try {
            val model = Gson().fromJson(data, ListSearchRecipesModel::class.java)

            // A missing list or total makes the !! throw inside the try, and the catch turns that
            // into hasMore = false.
            recipes.addAll(model.list!!)

            // Insert empty placeholder items where native ads are shown
            if (MyAppication.getInstance()?.adAllowed!!) {
                if (MyAppication.getInstance()?.nativeAds != null && MyAppication.getInstance()?.nativeAds?.size!! >= 1 && recipes.size > 8 && !recipes[8].id.isNullOrBlank() && !recipes[8].name.isNullOrBlank()) {
                    recipes.add(8, Recipes())
                }
            }
            if (MyAppication.getInstance()?.adAllowed!!) {
                if (MyAppication.getInstance()?.nativeAds != null && MyAppication.getInstance()?.nativeAds?.size!! >= 2 && recipes.size > 21 && !recipes[21].id.isNullOrBlank() && !recipes[21].name.isNullOrBlank()) {
                    recipes.add(21, Recipes())
                }
            }
            if (MyAppication.getInstance()?.adAllowed!!) {
                if (MyAppication.getInstance()?.nativeAds != null && MyAppication.getInstance()?.nativeAds?.size!! >= 3 && recipes.size > 34 && !recipes[34].id.isNullOrBlank() && !recipes[34].name.isNullOrBlank()) {
                    recipes.add(34, Recipes())
                }
            }
            if (MyAppication.getInstance()?.adAllowed!!) {
                if (MyAppication.getInstance()?.nativeAds != null && MyAppication.getInstance()?.nativeAds?.size!! >= 4 && recipes.size > 47 && !recipes[47].id.isNullOrBlank() && !recipes[47].name.isNullOrBlank()) {
                    recipes.add(47, Recipes())
                }
            }
            if (MyAppication.getInstance()?.adAllowed!!) {
                if (MyAppication.getInstance()?.nativeAds != null && MyAppication.getInstance()?.nativeAds?.size!! >= 5 && recipes.size > 60 && !recipes[60].id.isNullOrBlank() && !recipes[60].name.isNullOrBlank()) {
                    recipes.add(60, Recipes())
                }
            }

            // Only real recipes are counted, so placeholders never hide remaining results.
            // Example: toTal 45 with 40 real items loaded gives true; after the next 5, it gives
            // false.
            hasMore = model.toTal!! > recipes.filter { !it.id.isNullOrBlank() && !it.name.isNullOrBlank() }.size
            Logger.log("isLoadmore : ${model.toTal} - ${recipes.size}")
            findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        } catch (ex: Exception) { hasMore = false }
        // Runs after both success and failure, so an unreadable first page still shows the
        // not-found message.
        if (recipes.isEmpty()) {
            findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvEmpty).text = getString(R.string.message_no_food_found)
        } else { findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.GONE }
        findViewById<LinearLayout>(R.id.loadMore).visibility = View.GONE
        findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
        // This notify also covers the catch path, where the earlier one was skipped.
        findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    override fun onRequestStart(api: String) {
        super.onRequestStart(api)
        findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.VISIBLE
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnRetry -> {
                // Retry resends with the current keyword and offset. After a failed load-more the
                // offset has already advanced, so the same next page is requested.
                request(ApiUrls.getInstance(this@SearchActivity).search(keyword, pageSize, page), true)
            }
            R.id.tvClose -> {
                // Closing goes through the normal back handling rather than calling finish
                // directly.
                onBackPressed()
            }
            R.id.imvClearText -> {
                // Clearing the text fires afterTextChanged, which hides this icon again.
                findViewById<EditText>(R.id.etKeyword).setText("")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Both the up arrow and the title are hidden; the layout supplies its own close control,
        // tvClose.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        initViews()
    }
}
