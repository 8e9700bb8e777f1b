package state

/** The position the detail screens show (-1 once the viewer is gone). */
object DetailState {
    private var currentPosition = -1

    @JvmStatic
    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }
}
