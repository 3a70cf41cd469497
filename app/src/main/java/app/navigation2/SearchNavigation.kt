package app.navigation2

import app.base.BaseFragment as FragmentHost
import com.galbero.natbase.ui.activity.main.MainActivity
import search.SearchFragment

/**
 * Does nothing unless the host's activity is a MainActivity.
 */
fun FragmentHost<*>.openSearch() {
    activity.let {
        if (it is MainActivity) {
            it.showFragment2(
                SearchFragment.create(), "FRAGMENT_TAG_OBRETRO_SEARCH"
            )
        }
    }
}
