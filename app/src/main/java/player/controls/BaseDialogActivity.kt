/*
 * Base activity that hosts fragments in a floating dialog container on large screens, or in a body
 * or full-screen container otherwise, and sizes that container to match. The large-screen flag is
 * read from resources in onCreate, so every layout helper relies on onCreate having run first.
 * showFragment and showDialogFragment swap the fragment in through replaceFragment and then open
 * the dialog layout. When the back stack leaves the active container empty, onBackStackChanged
 * collapses the dialog again through resetDialogLayout. On large screens setDialogLayout toggles
 * the dialog and blackout views, while on other screens updateInfoDialog shows or hides the info
 * dialog container.
 */
package player.controls

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.annotation.Px
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.ui.view.DialogContainer

import app.core.AnalyticsTracker
import app.snackbar.showNormalSnackbar

import base.Presenter
import base.BaseItem

import app.base.BaseFragment

import ru.nat.ektb4.R

abstract class BaseDialogActivity : AppCompatActivity() {
    private var toast: Toast? = null
    /**
     * Set once in onCreate from a boolean resource; it picks between the tablet dialog path and
     * the phone info-dialog path in every layout method.
     */
    private var largeScreen = false

    /**
     * Time in milliseconds of the last click that isRapidClick accepted; starting at zero means
     * the first click is never rapid.
     */
    private var lastClickTime = 0L

    protected open fun onBackStackChanged() {
        // Collapses the dialog only once no fragment remains in the active container, for example
        // after the last back-stack entry is popped.
        if (supportFragmentManager.findFragmentById(getDialogContainerId()) == null) {
            resetDialogLayout()
        }
    }

    protected open fun resetDialogLayout() {
        updateInfoDialog(false, 0)
        setDialogLayout(false, 0, 0, 0)
    }

    @Px
    fun getDialogBigHeight(fragment: Fragment): Int = resources.getDimensionPixelSize(R.dimen.dialog_big_height)

    @Px
    private fun getDialogTabletWidth(fragment: Fragment): Int {
        return resources.getDimensionPixelSize(R.dimen.dialog_container_tablet_width)
    }

    @Px
    private fun getDialogTabletPaddingTop(fragment: Fragment): Int {
        return resources.getDimensionPixelSize(R.dimen.dialog_container_tablet_padding_top)
    }

    protected fun lockPortrait() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    protected fun lockSensorLandscape() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    protected fun lockLandscape() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Large screens use the floating dialog container and others the body container; on small
     * screens showDialogFragment uses the full-screen container instead.
     */
    protected fun getDialogContainerId(): Int = if (largeScreen) R.id.dialog_container else R.id.dialog_container_body

    protected fun isLargeScreen() = largeScreen

    protected fun cancelToast() {
        toast?.cancel()
    }

    protected fun isInfoDialogShown(): Boolean {
        var result = false
        val infoDialog: View? = findViewById(R.id.info_dialog_container)
        // Any view other than a DialogContainer, or no view at all, counts as not shown.
        if (infoDialog is DialogContainer) {
            result = infoDialog.isBodyVisible
        }
        return result
    }

    fun isRapidClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        // A click less than 500 ms after the last accepted one is rapid: clicks at 1000 and 1400
        // give 400 < 500, so the second is rejected and lastClickTime stays 1000.
        val rapidClick = currentTime - lastClickTime < 500L
        // Only accepted clicks move the timestamp, so a burst of rapid clicks cannot keep
        // stretching the blocked window.
        if (!rapidClick) {
            lastClickTime = currentTime
        }
        return rapidClick
    }

    fun onCloseDialogTable(view: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        largeScreen = resources.getBoolean(R.bool.is_large)

        // Registered after largeScreen is set, because the listener resolves the container id from
        // that flag.
        supportFragmentManager.addOnBackStackChangedListener(this::onBackStackChanged)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onPause() {
        super.onPause()
        AnalyticsTracker.onScreenPause(getScreenName())
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.onScreenResume()
    }

    open fun onServiceSelected(service: ServiceItem, item: BaseItem?) {
    }

    open fun onSearchResult(result: BaseItem?) {
    }

    open fun <T : Presenter> showDialogFragment(fragment: BaseFragment<T>, tag: String?) {
        // Unlike showFragment, the small-screen target here is the full-screen container and no
        // info dialog is shown.
        val containerId = if (largeScreen) {
            R.id.dialog_container
        } else {
            R.id.full_screen_container
        }

        if (largeScreen) {
            setDialogLayout(
                true,
                getDialogBigHeight(fragment),
                getDialogTabletWidth(fragment),
                getDialogTabletPaddingTop(fragment)
            )
        }

        replaceFragment(containerId, fragment, tag)
    }

    fun <T : Presenter> replaceFragment(
        @IdRes containerId: Int,
        fragment: BaseFragment<T>,
        tag: String? = null
    ): Int {
        // A null or empty tag means the replacement is kept off the back stack, so back cannot
        // undo it; a non-empty tag also names the back-stack entry.
        val transaction = if (tag.isNullOrEmpty()) {
            supportFragmentManager.beginTransaction().replace(containerId, fragment).disallowAddToBackStack()
        } else {
            supportFragmentManager.beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
        }

        // Returns the back-stack entry id from commit, which is negative when the transaction was
        // not added to the back stack.
        return transaction.commit()
    }

    fun setToolbarTitle(title: CharSequence) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.findViewById<TextView>(R.id.toolbar_title)?.text = title
    }

    open fun getSnackbarBottomOffset(): Int {
        return 0
    }

    abstract fun getScreenName(): String

    @CallSuper
    protected open fun applyDialogLayout(fragment: Fragment) {
        // Both screen types use the same big height; only large screens also get the tablet width
        // and top padding.
        val height = getDialogBigHeight(fragment)
        if (largeScreen) {
            setDialogLayout(
                true,
                height,
                getDialogTabletWidth(fragment),
                getDialogTabletPaddingTop(fragment)
            )
        } else {
            updateInfoDialog(true, height)
        }
    }

    @CallSuper
    open fun <T : Presenter> showFragment(fragment: BaseFragment<T>, tag: String?) {
        // The fragment is placed before the layout is opened; subclasses that override
        // applyDialogLayout must call super so the container still gets sized.
        replaceFragment(getDialogContainerId(), fragment, tag)
        applyDialogLayout(fragment)
    }

    fun showShortSnackbar(text: String) {
        getContentView()?.let {
            showNormalSnackbar(this, it, text)
        }
    }

    fun showSnackbar(text: String) {
        getContentView()?.let {
            showNormalSnackbar(this, it, text)
        }
    }

    protected fun showToast(text: String?, duration: Int = Toast.LENGTH_SHORT) {
        toast?.cancel()
        toast = Toast.makeText(this, text, duration).apply { show() }
    }

    @CallSuper
    protected fun updateInfoDialog(show: Boolean, height: Int) {
        // Phones only; on large screens the dialog is sized through setDialogLayout instead.
        if (largeScreen)
            return

        val infoDialog: View? = findViewById(R.id.info_dialog_container)
        if (infoDialog is DialogContainer) {
            if (show) {
                // The minimum height is applied before show; hide leaves the previous value
                // untouched.
                infoDialog.dialogMinHeight = height
                infoDialog.show()
            } else {
                infoDialog.hide()
            }
        }
    }

    protected fun setDialogLayout(
        show: Boolean,
        @Px minHeight: Int,
        @Px width: Int,
        @Px paddingTop: Int
    ) {
        // Tablets only; on other screens the call does nothing, so resetDialogLayout can call both
        // helpers unconditionally.
        if (largeScreen.not())
            return

        val dialogContainer: View? = findViewById(R.id.dialog_container)
        val blackoutContainer: View? = findViewById(R.id.blackout_container)

        val visibility = if (show) View.VISIBLE else View.GONE

        // The blackout view always takes the same visibility as the dialog container.
        if (blackoutContainer != null) {
            blackoutContainer.visibility = if (show) View.VISIBLE else View.GONE
        }
        if (dialogContainer != null) {
            // Width, top padding and minimum height are applied even when hiding;
            // resetDialogLayout passes zero for all three.
            val lp = dialogContainer.layoutParams
            lp.width = width
            dialogContainer.layoutParams = lp
            dialogContainer.setPadding(0, paddingTop, 0, 0)
            dialogContainer.minimumHeight = minHeight
            dialogContainer.visibility = visibility
        }
    }
}
