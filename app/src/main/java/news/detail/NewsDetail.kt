/*
 * Creates a detail fragment that carries the news ID under the key the fragment reads.
 */
package news.detail

import android.os.Bundle

fun newInstance(newsId: String): NewsDetailFragment {
    val fragment = NewsDetailFragment()
    fragment.arguments = Bundle().apply {
        putString("news_id", newsId)
    }
    return fragment
}
