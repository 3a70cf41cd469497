/*
 * Screen contract for showing a loaded news item and a share link.
 */
package news.detail

import android.net.Uri
import mvp.BaseView

interface NewsDetailView : BaseView {

    fun showNews(holder: NewsHolder)
    fun showShareChooser(uri: Uri?)
}
