package news.detail

import android.net.Uri
import mvp.BaseView as ViewApi

/**
 * Calls the presenter makes on the screen. showNews receives the item together with its
 * neighbours.
 */
interface NewsDetailView : ViewApi {

    fun showNews(holder: NewsHolder)
    fun showShareChooser(uri: Uri?)
}
