package com.faceunity.fu_ui.widget.camera

/** The screen that shows a PreView of its last shot. */
interface OnPreViewListener
