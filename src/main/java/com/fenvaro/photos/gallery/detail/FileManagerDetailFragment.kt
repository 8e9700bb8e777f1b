package com.fenvaro.photos.gallery.detail

/** The file manager's Uri detail (LibFileManagerDetailActivity): the same as the camera's. */
class FileManagerDetailFragment : CameraDetailFragment()
