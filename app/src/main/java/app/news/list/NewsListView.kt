package app.news.list

import androidx.paging.PagedList
import mvp.BaseView
import com.galbero.natbase.data.entity.News

interface NewsListView : BaseView {
    fun setPagedList(pagedList: PagedList<News>)
    fun setFooterText(text: String?)
    /**
     * delayed defaults to false; refresh resets at once with the footer hidden.
     */
    fun setAllLoaded(allLoaded: Boolean, delayed: Boolean = false)
    fun finishLoading()
}
