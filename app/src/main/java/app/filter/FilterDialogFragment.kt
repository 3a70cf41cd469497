/*
 * A dialog that lists one filter's items and reports the chosen item to its parent fragment, which
 * must implement Parent. The filter id travels in the arguments from newInstance. onCreate asks
 * the parent for the Filter and hands it to the adapter, and OK passes the adapter's selection
 * back before closing. Both buttons dismiss the dialog.
 */
package app.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.FilterAdapter
import app.peltavex.Filter
import com.galbero.nat.obretro.data.entity.FilterItem
import ru.nat.ektb4.R

class FilterDialogFragment : DialogFragment() {
    interface Parent {
        fun requireFilter(id: String): Filter
        fun onFilterItemSelected(filter: Filter, item: FilterItem)
    }

    companion object {
        private const val EXTRA_FILTER_ID = "EXTRA_FILTER_ID"

        fun newInstance(filterId: String): FilterDialogFragment = FilterDialogFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_FILTER_ID, filterId)
            }
        }
    }

    /**
     * This is evaluated on each access, and a missing or non-Parent parent fragment makes the cast
     * throw.
     */
    private val parent: Parent get() = parentFragment as Parent
    private val adapter = FilterAdapter()
    private lateinit var filter: Filter

    private fun loadFilter() {
        // requireArguments and the non-null assertion both throw unless the fragment was built
        // with an id, as newInstance does.
        val filterId = requireArguments().getString(EXTRA_FILTER_ID)!!
        filter = parent.requireFilter(filterId)
        adapter.applyFilter(filter)
    }

    private fun setupViews(view: View) {
        view.findViewById<RecyclerView>(R.id.contentfilter_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@FilterDialogFragment.adapter
        }
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener(::cancelClick)
        view.findViewById<View>(R.id.tv_ok).setOnClickListener(::applyClick)
    }

    private fun cancelClick(view: View) {
        dismiss()
    }

    private fun applyClick(view: View) {
        // With no selected item, OK acts like cancel and the parent hears nothing.
        adapter.selectedItem?.let {
            parent.onFilterItemSelected(filter, it)
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme, so only the title bar is removed.
        setStyle(STYLE_NO_TITLE, 0)
        // A restored dialog closes: its filter went with the screen's earlier presenter.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        loadFilter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dialog_filter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }
}
