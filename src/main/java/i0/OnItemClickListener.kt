package i0

interface OnItemClickListener {
    fun onItemClick(position: Int)
}
