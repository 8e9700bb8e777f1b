package scale

/**
 * A pinch on a grid (ScaleRecyclerView): spreading the fingers gives each item more room (spanAdd, fewer
 * columns), pinching them together less (spanReduce, more columns).
 */
interface ScaleListener {
    fun spanAdd()
    fun spanReduce()
}
