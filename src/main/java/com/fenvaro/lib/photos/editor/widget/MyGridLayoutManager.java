/*
 * A GridLayoutManager whose child layout pass catches IndexOutOfBoundsException and prints its
 * stack trace instead of letting it propagate.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyGridLayoutManager extends GridLayoutManager {
   public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
   }

   @Override
   public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
      try {
         // If this throws, the layout pass ends partway through.
         super.onLayoutChildren(recycler, state);
      } catch (IndexOutOfBoundsException e) {
         e.printStackTrace();
      }
   }
}
