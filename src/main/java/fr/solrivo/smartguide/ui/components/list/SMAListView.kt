package fr.solrivo.smartguide.ui.components.list

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.solrivo.smartguide.R

/**
 * RecyclerView showing a list of [SMADataView]. Each row inflates its own layout, which is also
 * its view type. With more than one column the rows form a grid, and the header, search, keypad
 * and map rows span the whole width.
 */
class SMAListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    private var dataList: List<SMADataView> = emptyList()
    private var listener: SMAListListener? = null

    fun initData(nbColumns: Int, dataList: List<SMADataView>, listener: SMAListListener) {
        this.dataList = dataList
        this.listener = listener
        layoutManager = if (nbColumns > 1) {
            GridLayoutManager(context, nbColumns).also {
                it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int =
                        if (this@SMAListView.dataList[position].resourceViewIdx in FULL_WIDTH_ROWS) nbColumns else 1
                }
            }
        } else {
            LinearLayoutManager(context)
        }
        adapter = DataAdapter()
    }

    /**
     * Swaps the rows and redraws the list.
     */
    fun reloadData(dataList: List<SMADataView>) {
        this.dataList = dataList
        adapter?.notifyDataSetChanged()
    }

    private inner class DataAdapter : Adapter<ViewHolder>() {
        override fun getItemCount(): Int = dataList.size

        override fun getItemViewType(position: Int): Int = dataList[position].resourceViewIdx

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            object : ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            listener?.onBindViewHolder(holder.itemView, dataList[position])
        }
    }

    private companion object {
        val FULL_WIDTH_ROWS = setOf(
            R.layout.list_row_header,
            R.layout.list_row_search,
            R.layout.list_row_keypad_filter,
            R.layout.list_row_map
        )
    }
}
