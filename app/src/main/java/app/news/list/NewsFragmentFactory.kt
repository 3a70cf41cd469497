/*
 * Builds a NewsListFragment whose arguments Bundle holds the given Block under key "block".
 */
package app.news.list

import android.os.Bundle
import com.galbero.natbase.data.entity.Block

fun newInstance(block: Block): NewsListFragment {
    val fragment = NewsListFragment()
    val args = Bundle()
    args.putParcelable("block", block)
    fragment.arguments = args
    return fragment
}
