package app.news.list

import androidx.paging.PagedList
import mvp.BaseView
import com.galbero.natbase.data.entity.News

interface NewsListView : BaseView {
    fun setPagedList(pagedList: PagedList<News>)
    fun setFooterText(text: String?)
    /**
     * showFooter defaults to false; refresh resets with the footer hidden.
     */
    fun setAllLoaded(allLoaded: Boolean, showFooter: Boolean = false)
    fun finishLoading()
}
