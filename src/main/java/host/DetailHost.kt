package host

/** An activity hosting a detail screen (GalleryDetailActivity). */
interface DetailHost
