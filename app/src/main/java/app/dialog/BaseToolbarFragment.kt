/*
 * Wires a Toolbar found in the fragment's view: it sets a navigation icon that subclasses may
 * swap, routes its clicks to navigateBack, and fills an optional title view from toolbarTitle.
 * Setup runs in onViewCreated, and the listener is cleared in onDestroyView.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import base.Presenter
import ru.nat.ektb4.R

abstract class BaseToolbarFragment<T : Presenter> : BasePresenterFragment<T>() {
    @DrawableRes
    open fun getNavigationIconRes(): Int = R.drawable.ico_back

    private lateinit var toolbar: Toolbar

    private fun setupToolbar(view: View) {
        toolbar.setNavigationIcon(getNavigationIconRes())
        toolbar.setNavigationOnClickListener(::navigateBackClick)
        // The title view is optional, so a layout without toolbar_title leaves the title unset.
        view.findViewById<TextView>(R.id.toolbar_title)?.text = toolbarTitle
    }

    private fun navigateBackClick(view: View) {
        navigateBack()
    }

    /**
     * By default this hands off to the host activity's back handling, and does nothing while
     * detached.
     */
    open fun navigateBack() {
        activity?.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        toolbar.setNavigationOnClickListener(null)
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        setupToolbar(view)
    }
}
