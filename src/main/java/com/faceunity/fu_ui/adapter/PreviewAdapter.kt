package com.faceunity.fu_ui.adapter

import androidx.recyclerview.widget.RecyclerView

/** The adapter of the preview's watermark list, which the hosting screen provides. */
abstract class PreviewAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>()
