package select

/** The select bar's buttons (SelectTopView): cancel, select all, unselect all. */
interface SelectCallback {
    fun onCancelSelect()
    fun onSelectAll()
    fun onUnselectAll()
}
