/*
 * A news item with its optional previous and next items, used for navigation.
 */
package news.detail

import com.galbero.natbase.data.entity.News

class NewsHolder(val current: News,
                 val previous: News?,
                 val next: News?)
