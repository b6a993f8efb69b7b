/*
 * Stand-in for the category list adapter library (not served): a RecyclerView adapter of items,
 * each of which names its layout and binds its view.
 */
package items

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ItemAdapter : RecyclerView.Adapter<ItemAdapter.Holder>() {

    abstract class Item {
        abstract fun getLayout(): Int

        abstract fun bind(view: View)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val items = ArrayList<Item>()

    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun add(item: Item) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].getLayout()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = items[position].bind(holder.itemView)
}
