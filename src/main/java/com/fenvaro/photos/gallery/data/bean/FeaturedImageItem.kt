/*
 * Image item carrying an optional feature label, copyable from an existing image.
 */
package com.fenvaro.photos.gallery.data.bean

class FeaturedImageItem : ImageItem {

    constructor(id: Int) : super(id)

    constructor(image: ImageItem) : super(image)

    var featureLabel: String? = null
}
