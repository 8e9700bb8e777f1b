package com.fenvaro.photos.gallery.home

/** The file manager's home: the same tabs as the camera's (LibCameraHomeFragment). */
class LibFileManagerHomeFragment : LibCameraHomeFragment()
