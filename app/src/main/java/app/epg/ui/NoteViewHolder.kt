/*
 * Renders a service list note as legacy-mode HTML in a text view whose links respond to taps. Rows
 * of any other type are left unchanged.
 */
package app.epg.ui

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import ru.nat.ektb4.R

class NoteViewHolder(view: View) : BaseViewHolder<ServiceListItem>(view) {

    @Suppress("DEPRECATION")
    private val noteView: TextView = view.findViewById<TextView>(R.id.title)
        .apply { movementMethod = LinkMovementMethod.getInstance() }

    override fun bind(item: ServiceListItem) {
        if (item is NoteItem) {
            @Suppress("DEPRECATION")
            noteView.text = HtmlCompat.fromHtml(item.text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

}
