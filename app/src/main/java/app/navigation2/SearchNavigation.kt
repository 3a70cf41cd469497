/*
 * Shows a new search screen through the host MainActivity under a fixed tag; any other or null
 * activity does nothing.
 */
package app.navigation2

import app.base.BaseFragment
import com.galbero.natbase.ui.activity.main.MainActivity
import search.SearchFragment

fun BaseFragment<*>.openSearch() {
    activity.let {
        if (it is MainActivity) {
            it.showFragment(
                SearchFragment.create(), "FRAGMENT_TAG_OBRETRO_SEARCH"
            )
        }
    }
}
