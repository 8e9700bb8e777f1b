package E5

/**
 * The owner of a GalleryVideoView that hears of its measured size: a detail page (DetailPageFragment),
 * which passes it on to its detail screen.
 */
interface LayoutChangedListener
