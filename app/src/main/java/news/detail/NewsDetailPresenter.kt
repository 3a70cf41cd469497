package news.detail

import android.content.Context
import base.Presenter as PresenterApi
import com.galbero.natbase.data.entity.News

/**
 * Actions the detail screen forwards: moving to a neighbouring item and sharing the current one.
 */
interface NewsDetailPresenter : PresenterApi {
    fun openNews(newsToGo: News)
    fun shareNews(applicationContext: Context, news: News)
}
