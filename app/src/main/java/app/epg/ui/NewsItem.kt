package app.epg.ui

import com.galbero.natbase.data.entity.News

/**
 *
 * Элемент списка новостей
 *
 */
class NewsItem(
    val news: News? = null
)
