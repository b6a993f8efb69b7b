/*
 * Hosts the main screen: a navigation drawer and a container where content fragments are stacked
 * by hand, with the toolbar title and back/up behaviour driven by that stack. onCreate sets up the
 * toolbar and drawer, then initAds creates the stack and either shows a startup message dialog or
 * goes straight to the home fragment. showFragment pushes a fragment and hides the previous one,
 * while onBackPressed pops it and restores the title. Both call setHomeUpEnabled, which locks the
 * drawer and shows an up arrow whenever two or more fragments are stacked. initAds must create
 * fragmentStack before showFragment or onBackPressed run, because both dereference it with !!.
 */
package com.torvono.recipes.easycook.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.torvono.recipes.easycook.BaseActivity
import com.torvono.recipes.easycook.MyAppication
import com.torvono.recipes.easycook.R
import com.torvono.recipes.easycook.fragment.AboutFragment
import com.torvono.recipes.easycook.fragment.FavFragment
import com.torvono.recipes.easycook.fragment.HomeFragment
import com.torvono.recipes.easycook.fragment.MenuFragment
import com.torvono.recipes.easycook.fragment.SearchFragment
import dialog.AlertDialogFragment
import java.util.Stack
import utils.Constants
import utils.Logger

class MainActivity : BaseActivity() {
    private var menuFragment: MenuFragment? = null
    private var currentFragment: Fragment? = null
    /**
     * Records whether the navigation click listener is installed, so setHomeUpEnabled does not
     * reinstall it on every push.
     */
    private var homeListenerSet = false
    /**
     * Back stack kept by this activity, not by the FragmentManager; the last element is the
     * visible fragment. It stays null until initAds runs.
     */
    private var fragmentStack: Stack<Fragment>? = null

    /**
     * The toolbar up arrow behaves exactly like the back button.
     */
    private fun onHomeClick(view: View) {
        onBackPressed()
    }

    private fun initAds() {
        // The stack is created first because showFragment, called below or from the dialog
        // callback, dereferences it.
        fragmentStack = Stack()
        val adsModel = MyAppication.getInstance()?.adsModel
        // The dialog appears only when the message text is non-empty; btnPos and btnNega are then
        // read with !!, so they are expected whenever msg is set.
        if (!adsModel?.msg?.msg.isNullOrEmpty()) {
            val dialog = AlertDialogFragment.newInstance(
                "",
                adsModel?.msg?.msg!!,
                adsModel?.msg?.btnPos!!,
                adsModel?.msg?.btnNega!!
            )
            dialog.setCallback(object : AlertDialogFragment.Callback {
                override fun onPositive() {
                    // Accepting the message continues into the app with the home fragment (id 0).
                    showFragment(0, null, getString(R.string.app_name))
                }

                override fun onNegative() {
                    // Opens the store page for pkg and then finishes the activity; with an empty
                    // pkg this callback does nothing.
                    if (!MyAppication.getInstance()?.adsModel?.msg?.pkg.isNullOrEmpty()) {
                        val uri = Uri.parse("market://details?id=" + MyAppication.getInstance()?.adsModel?.msg?.pkg)
                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                        goToMarket.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                    or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        )
                        // The market: scheme resolves only when a store app is installed;
                        // otherwise ActivityNotFoundException falls back to the web URL.
                        try {
                            startActivity(goToMarket)
                        } catch (e: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + MyAppication.getInstance()?.adsModel?.msg?.pkg)
                                )
                            )
                        }
                        finish()
                    }
                }
            })
            // The dialog cannot be dismissed without a button, because only onPositive shows the
            // first fragment on this path.
            dialog.isCancelable = false
            dialog.show(supportFragmentManager, "dialog")
        } else {
            showFragment(0, null, getString(R.string.app_name))
        }

        checkAdsState()

        // Schedules exitApp after clickLimit minutes; for example, clickLimit 5 gives 5 * 60000 =
        // 300000 ms.
        if (MyAppication.getInstance()?.adsShowing!!) {
            val handler = Handler()
            // Close the app after the configured number of minutes
            handler.postDelayed(
                Runnable { exitAfterDelay() },
                (MyAppication.getInstance()?.clickLimit!! * 60000).toLong()
            )
        }
    }

    private fun exitAfterDelay() {
        exitApp()
    }

    /**
     * Compares resultCode, not requestCode, with the food detail code, and refreshes FavFragment
     * only when it is the visible fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.log("FOOD_DETAIL_REQUEST_CODE : " + requestCode + "-" + resultCode)
        if (resultCode == Constants.getFoodDetailRequestCode()) {
            if (currentFragment is FavFragment) {
                (currentFragment as FavFragment).refresh()
            }
        }
    }

    /**
     * With two or more stacked fragments, pops the top one; otherwise asks whether to leave.
     */
    override fun onBackPressed() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (fragmentStack!!.size >= 2) {
            // hide and show do not pause or resume fragments, so these lifecycle calls are made
            // directly on the outgoing and incoming fragments.
            fragmentStack!!.lastElement().onPause()
            val topFragment = fragmentStack!!.pop()
            fragmentTransaction.remove(topFragment)
            fragmentStack!!.lastElement().onResume()
            val nextFragment = fragmentStack!!.lastElement()
            fragmentTransaction.show(nextFragment)
            fragmentTransaction.commit()
            currentFragment = fragmentStack!!.lastElement()
            // showFragment always stores the title key in the arguments, so fragments it created
            // have non-empty arguments and their title can be restored here.
            if (!currentFragment!!.arguments!!.isEmpty) {
                val title = currentFragment!!.arguments!!.getString(Constants.getTitleKey())
                if (title != null) {
                    val toolbar = findViewById<View>(R.id.toolbar)
                    val tv = toolbar.findViewById<TextView>(R.id.toolbar_title)
                    tv?.text = title
                }
            }
            // For example, popping from 3 to 2 keeps the up arrow, and popping from 2 to 1 brings
            // back the drawer indicator.
            setHomeUpEnabled(fragmentStack!!.size >= 2)
        } else {
            val dialog = AlertDialogFragment.newInstance(
                "",
                getString(R.string.message_exit_app),
                getString(R.string.title_ok),
                getString(R.string.title_cancel)
            )
            dialog.setCallback(object : AlertDialogFragment.Callback {
                // Exiting happens here, through the default back behaviour. onNegative leaves the
                // activity open.
                override fun onPositive() {
                    // Calls the activity's default back handling and bypasses this override, so
                    // the dialog is not shown again.
                    super@MainActivity.onBackPressed()
                }

                override fun onNegative() {
                }

            })
            dialog.show(supportFragmentManager, "dialog")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The built-in title is hidden because titles are written into the toolbar_title TextView.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(false)

        // A non-null cast, so the layout must hold a MenuFragment under this id.
        menuFragment = supportFragmentManager.findFragmentById(
            R.id.fragment_navigation_drawer
        ) as MenuFragment
        menuFragment?.setupDrawer(
            R.id.fragment_navigation_drawer,
            findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<Toolbar>(R.id.toolbar)
        )
        // Runs last because showFragment calls setHomeUpEnabled, which uses menuFragment.
        initAds()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Search opens a separate activity; other items go to the default handling.
            R.id.action_search -> {
                openActivity(SearchActivity::class.java)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * true locks the drawer and swaps the drawer indicator for an up arrow routed to onHomeClick;
     * false reverses each step.
     */
    fun setHomeUpEnabled(enabled: Boolean) {
        menuFragment?.setDrawerLocked(enabled)
        if (enabled) {
            menuFragment?.setDrawerIndicatorEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            if (!homeListenerSet) {
                menuFragment?.setNavigationClickListener(View.OnClickListener { v: View ->
                    onHomeClick(v)
                })
                homeListenerSet = true
            }
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            menuFragment?.setDrawerIndicatorEnabled(true)
            menuFragment?.setNavigationClickListener(null)
            homeListenerSet = false
        }
    }

    /**
     * finishAffinity closes every activity in the task on API 16 and up, then System.exit ends the
     * process.
     */
    fun exitApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity()
        } else {
            finish()
        }
        System.exit(0)
    }

    /**
     * Handles ids 0 (home), 2 (favourites), 3 (search) and 4 (about); asking for the type already
     * visible returns without change. The title goes into the arguments bundle so onBackPressed
     * can restore it.
     */
    fun showFragment(id: Int, bundle: Bundle?, title: String) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // A bundle passed in by the caller is changed in place by the put below.
        val b = bundle ?: Bundle()
        b.putString(Constants.getTitleKey(), title)
        when (id) {
            0 -> {
                if (currentFragment is HomeFragment) return
                currentFragment = HomeFragment()
                currentFragment!!.arguments = b
                // Home resets navigation: it removes every stacked fragment, so home becomes the
                // only entry and the up arrow is turned off.
                if (!fragmentStack!!.isEmpty()) {
                    fragmentStack!!.lastElement().onPause()
                    for (fragment in fragmentStack!!) fragmentTransaction.remove(fragment)
                    fragmentStack!!.clear()
                }
            }
            2 -> {
                if (currentFragment is FavFragment) return
                currentFragment = FavFragment()
                currentFragment!!.arguments = b
            }
            3 -> {
                if (currentFragment is SearchFragment) return
                currentFragment = SearchFragment()
                currentFragment!!.arguments = b
            }

            4 -> {
                if (currentFragment is AboutFragment) return
                currentFragment = AboutFragment()
                currentFragment!!.arguments = b
            }
        }
        // Reached with null only when nothing has been shown yet and the id matched no branch.
        if (currentFragment == null) return
        fragmentTransaction.add(R.id.child_fragment_container, currentFragment!!)
        // The previous top is hidden rather than removed, so it keeps its state when back brings
        // it forward.
        if (!fragmentStack!!.isEmpty()) {
            fragmentStack!!.lastElement().onPause()
            fragmentTransaction.hide(fragmentStack!!.lastElement())
        }
        fragmentStack!!.push(currentFragment)
        fragmentTransaction.commit()
        val toolbar = findViewById<View>(R.id.toolbar)
        val tv = toolbar.findViewById<TextView>(R.id.toolbar_title)
        tv?.text = title
        setHomeUpEnabled(fragmentStack!!.size >= 2)
    }
}
