/*
 * Video item carrying an optional feature label, copyable from an existing video.
 */
package com.fenvaro.photos.gallery.data.bean

class FeaturedVideoItem : VideoItem {

    constructor(id: Int) : super(id)

    constructor(video: VideoItem) : super(video)

    var featureLabel: String? = null
}
