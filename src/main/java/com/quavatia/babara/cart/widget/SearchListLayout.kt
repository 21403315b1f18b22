/*
 * Shows a cart item search as an overlay that fades in and out, driven by a toolbar menu item
 * whose action view is a SearchView. setMenuItem registers this layout as that view's query
 * listener and the item's expand listener. Submitting a query shows the overlay and searches on an
 * IO coroutine, then updateResults fills the list or the empty view on Main. The footer button
 * saves checked results into the cart set by configure, confirms, and collapses the item.
 * Collapsing fades the overlay out, hides it and resets it.
 */
package com.quavatia.babara.cart.widget

import app.adapter.SearchResultAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavatia.babara.cart.R
import app.cart.CartDatabase
import app.dialog.AlertDialogs
import app.dialog.ErrorDialogs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.CartItem
import app.ui.AppUtils

/**
 * 검색 목록 레이아웃 클래스
 *
 */
class SearchListLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle), SearchView.OnQueryTextListener,
    MenuItem.OnActionExpandListener, View.OnClickListener {
    /**
     * Current search coroutine, cancelled by cancelSearch() so that only one search result is
     * applied.
     */
    private var searchJob: Job? = null
    /**
     * -1 means no cart was configured, which hides the save footer and moves the bottom inset to
     * the list.
     */
    private var cartId = -1
    private var searchView: SearchView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SearchResultAdapter? = null
    /**
     * The latest results, shared by the adapter, the save step and anyItemChecked(); null after
     * reset().
     */
    private var results: ArrayList<CartItem>? = null
    private var animatedView: View? = null
    private var emptyView: TextView? = null
    private var footerView: View? = null
    private var menuItem: MenuItem? = null
    private var dismissListener: DismissListener? = null
    private var fadeInAnimation: Animation? = null
    private var fadeOutAnimation: Animation? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.cart_search_list, this, true)
        animatedView = findViewById(R.id.searchAnimeView)
        emptyView = findViewById(R.id.searchEmptyData)
        // The footer starts hidden and is shown only by updateResults() for a configured cart.
        footerView = findViewById<View>(R.id.searchListFooter)?.apply { visibility = GONE }
        findViewById<View>(R.id.btnSaveChecked)?.setOnClickListener(this)

        // create the adapter
        recyclerView = findViewById<RecyclerView>(R.id.searchRecyclerView)?.apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
        }
    }

    /**
     * Called when the save confirmation dialog is dismissed by any means.
     */
    fun interface DismissListener {
        fun onDismiss()
    }

    /**
     * Null or empty words are ignored, and any earlier search and its results are cleared before
     * the new one starts.
     */
    private fun search(searchWord: String?) {
        if (!searchWord.isNullOrEmpty()) {
            reset()
            searchJob = CoroutineScope(Dispatchers.IO).launch {
                val db = CartDatabase.companion.getInstance()
                // If the database fails to open, nothing is shown and the previous results stay
                // cleared.
                if (db.open(context)) {
                    val found = CartDatabase.companion.getInstance().searchItems(context, searchWord, cartId)

                    // results is set on Main, which skips the block once reset() has cancelled
                    // this search, so an old search never replaces newer or cleared results.
                    withContext(Dispatchers.Main) {
                        results = found
                        updateResults()
                    }
                }
                // Reached only when the search was not cancelled, because a cancelled withContext
                // throws before this line.
                searchJob = null
            }
        }
    }

    private fun saveCheckedItems() {
        // The list is taken on Main, so a reset() during the copy does not change what is saved.
        val items = results
        CoroutineScope(Dispatchers.IO).launch {
            // A null list counts as 0, so nothing is inserted and no dialog appears.
            val count = items?.size ?: 0
            if (count > 0) {
                val db = CartDatabase.companion.getInstance()
                val list = ArrayList<CartDatabase.NewBuyingItem>()
                for (i in 0 until count) {
                    val cartItem = items!![i]
                    // Only checked results are copied; for example, 5 results with 2 checked give
                    // a list of 2 new buying items.
                    if (cartItem.isChecked) {
                        val item = db.createBuyingItem()
                        item.name = cartItem.itemName
                        item.price = cartItem.itemPrice
                        item.category = cartItem.itemCategory
                        item.description = cartItem.itemDescription
                        list.add(item)
                    }
                }
                // A return value of -1 from insertItems is treated as failure and leads to the
                // error dialog instead of the confirmation.
                if (db.insertItems(cartId, list) != -1) {
                    withContext(Dispatchers.Main) {
                        AlertDialog.Builder(context, R.style.AlertDialogTheme)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(R.string.system_message)
                                .setMessage(R.string.alert_msg_add_checked_items)
                                .setPositiveButton(R.string.button_ok) { dialog, _ ->
                                    // dismiss() runs the dismiss listener below.
                                    dialog.dismiss()
                                    menuItem?.collapseActionView()
                                }
                                .setOnDismissListener { dismissListener?.onDismiss() }
                                .show()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        ErrorDialogs.instance.showError(context, 1003)
                    }
                }
            }
        }
    }

    /**
     * Clearing the job also lets a later search start cleanly.
     */
    private fun cancelSearch() {
        searchJob?.cancel()
        searchJob = null
    }

    private fun anyItemChecked(): Boolean {
        // No results counts as nothing checked.
        return results?.any { it.isChecked } ?: false
    }

    private fun hideWithAnimation() {
        // The animation and its listener are built once and reused on every later hide.
        if (fadeOutAnimation == null) {
            val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // Visibility is set on this whole layout, not on animatedView, once the fade
                    // ends.
                    if (visibility == VISIBLE) {
                        visibility = GONE
                    }
                    // Results are cleared only after the fade, so the list stays visible while it
                    // fades out.
                    reset()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            fadeOutAnimation = animation
        }
        animatedView?.apply {
            clearAnimation()
            startAnimation(fadeOutAnimation)
        }
    }

    private fun updateResults() {
        // Empty results show the empty text; the footer is left as reset() set it.
        if (results.isNullOrEmpty()) {
            recyclerView?.visibility = GONE
            emptyView?.visibility = VISIBLE
        } else {
            recyclerView?.visibility = VISIBLE

            // The adapter is created on the first non-empty result, with the cartId in effect
            // at that time.
            if (adapter == null) {
                // The adapter receives the same list object held in results.
                adapter = SearchResultAdapter(context, cartId).also {
                    it.setItems(results)
                    recyclerView?.adapter = it
                }
            } else {
                adapter?.run {
                    setItems(results)
                    notifyDataSetChanged()
                }
            }
            // The footer with the save button appears only when configure() set a cartId other
            // than -1.
            if (cartId != -1) {
                footerView?.visibility = VISIBLE
            }
            // After a non-empty result the keyboard is hidden and focus leaves the SearchView so
            // the list can be seen.
            if (searchView != null) {
                searchView!!.clearFocus()
                AppUtils.instance.hideKeyboard(context, searchView!!)
            }
        }
    }

    /**
     * Call this before any search, because search() and the adapter both read cartId.
     */
    fun configure(cartId: Int, listener: DismissListener?) {
        this.cartId = cartId
        dismissListener = listener
    }

    fun show() {
        // Only a hidden overlay starts the fade-in, so submitting twice in a row does not restart
        // it.
        if (visibility != VISIBLE) {
            visibility = VISIBLE
            if (fadeInAnimation == null) {
                fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
            }
            animatedView?.apply {
                clearAnimation()
                startAnimation(fadeInAnimation)
            }
        }
    }

    //region [ SearchView.OnQueryTextListener interface ]
    override fun onQueryTextChange(newText: String): Boolean {
        // Clearing the query text clears results but leaves the overlay visible.
        if (newText.isEmpty()) {
            reset()
        }
        // Returning false lets the SearchView run its default handling as well.
        return false
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Both steps are needed: show() makes the overlay visible and search() fills it.
        if (query.isNotEmpty()) {
            show()
            search(query)
        }
        return false
    }

    //endregion
    //region [ View.OnClickListener interface ]
    override fun onClick(v: View) {
        when (v.id) {
            // Saving is allowed only when a result is checked; otherwise the user is asked to check
            // items.
            R.id.btnSaveChecked -> if (anyItemChecked()) {
                saveCheckedItems()
            } else {
                AlertDialogs.instance.showAlert(context, R.string.system_message, R.string.alert_msg_check_for_use)
            }
        }
    }

    //endregion
    //region [ MenuItem.OnActionExpandListener interface ]
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        // Returning true lets the action view collapse while the overlay fades out.
        hideWithAnimation()
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        // Returning true lets the action view expand; the overlay appears only on a submitted
        // query.
        return true
    }
//endregion

    //region [ Other methods ]
    fun setInsetBottomPadding(length: Int) {
        // With a cart, the padding goes on the footer below the list; without one it goes on the
        // list, since the footer stays hidden. For example, a length of 48 gives a bottom padding
        // of 48 px and sets the other sides to 0.
        if (cartId != -1) {
            footerView?.setPadding(0, 0, 0, length)
        } else {
            recyclerView?.setPadding(0, 0, 0, length)
        }
    }

    /**
     * A null item is ignored and leaves any earlier item in place.
     */
    fun setMenuItem(item: MenuItem?) {
        if (item != null) {
            menuItem = item
            menuItem!!.setOnActionExpandListener(this)
            // If the action view is not a SearchView, the item still collapses this overlay, but
            // no query listener is attached.
            searchView = menuItem!!.actionView as? SearchView
            if (searchView != null) {
                searchView!!.queryHint = searchView!!.resources.getString(R.string.hint_search)
                searchView!!.setOnQueryTextListener(this)
            }
        }
    }

    /**
     * Leaves the list visibility and the adapter in place, so the next non-empty result reuses the
     * same adapter.
     */
    fun reset() {
        cancelSearch()
        results = null

        footerView?.visibility = GONE
        emptyView?.visibility = GONE
        adapter?.run {
            setItems(null)
            notifyDataSetChanged()
        }
    }

    /**
     * Collapsing runs onMenuItemActionCollapse, which fades out and resets the overlay.
     */
    fun collapseSearch() {
        menuItem?.collapseActionView()
    }

    /**
     * True also while the fade-out is still running, because visibility changes only when it ends.
     */
    fun isShowing(): Boolean {
        return visibility == VISIBLE
    }

    //endregion
}
