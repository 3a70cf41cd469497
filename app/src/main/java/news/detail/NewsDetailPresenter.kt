/*
 * Actions the detail screen calls: opening another news item and sharing one.
 */
package news.detail

import android.content.Context
import base.Presenter
import com.galbero.natbase.data.entity.News

interface NewsDetailPresenter : Presenter {
    fun openNews(newsToGo: News)
    fun shareNews(applicationContext: Context, news: News)
}
