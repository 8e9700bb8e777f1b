/*
 * Hosts the photo editor canvas: it measures itself to fit the available space, lays out an
 * attached editor holder and crop controller view at that size, draws through the holder, and
 * routes touches either to a layer or to the holder's touch, scale and gesture detectors. Callers
 * supply source and crop rectangles through setCropRects or setRatio, which request a layout.
 * onMeasure then computes editorWidth and editorHeight from the editor type and aspect, and
 * onLayout pushes that size to the editor and, when the crop rectangle is not in use, to the
 * controller view. While scaling is true, measuring, layout and rectangle updates are skipped, so
 * the current size stays frozen. setEditor and setLayerOverEditor resize their targets at once
 * only after the first layout.
 */
package com.fenvaro.lib.photos.editor.widget;

import animation.CropAnimationHolder;
import layer.CropAnimator;
import core.EditorLayer;
import layer.ImageConverter;
import layer.LayerStack;
import layer.Ratio;
import types.EditorType;
import types.EditorTypeListener;
import crop.CropState;
import edit.EditResult;
import androidx.core.util.Pair;
import editor.CropEditor;
import callback.CropViewCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class EditorView extends View implements CropAnimator, EditorTypeListener {
   /**
    * Largest bitmap height the drawing canvas accepts, recorded on each onDraw; stays 0 until the
    * first draw.
    */
   public int maxHeight;
   public int maxWidth;
   /**
    * Last ratio passed to setRatio, kept only so getRatio can return it.
    */
   public Ratio ratio;
   /**
    * Width-to-height ratio used by onMeasure. 0 means unset, and Poster and Splicing then fall
    * back to 1; Free forces 2/3, and the default branch overwrites it with the rectangle's aspect.
    */
   public float cropRadio;
   /**
    * Fallback height for onMeasure when the height spec leaves no room after the margins.
    */
   public int screenHeight;
   public int editorHeight;
   public int editorWidth;
   public CropViewCallback layerOverEditor;
   public EditorType typeOfEditor;
   /**
    * Inset applied on each side, so twice its value is subtracted from both spec sizes.
    */
   public int margin;
   /**
    * Becomes true on the first onLayout that scaling does not skip; until then, setEditor and
    * setLayerOverEditor only store their argument and leave resizing to onLayout.
    */
   public boolean laidOut;
   /**
    * True only for EditorType.Single; together with canScale it decides whether an unselected
    * current layer receives touches.
    */
   public boolean singleMode;
   public boolean exchangeMode;
   public boolean canScale;
   public boolean cutoutFixed;
   /**
    * While true, onMeasure, onLayout, setCropRects and setRatio return early, keeping the last
    * size and rectangles.
    */
   public boolean scaling;
   public final RectF sourceRect;
   public final RectF cropRect;
   public final RectF viewRect;
   /**
    * Picks whether cropRect or sourceRect supplies the aspect in onMeasure, and stops onLayout
    * from resizing the controller view.
    */
   public boolean useCropRect;
   public CropAnimationHolder editor;
   public final VelocityTracker velocityTracker;

   public EditorView(Context context) {
      this(context, null);
   }

   public EditorView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.margin = 5;
      this.cropRadio = 0.0F;
      this.useCropRect = false;
      // Each rectangle is built as its own copy of the default, so the later set calls on these
      // fields leave CropState.DEFAULT_RECT unchanged.
      RectF initialRect = CropState.DEFAULT_RECT;
      this.sourceRect = new RectF(initialRect);
      this.cropRect = new RectF(initialRect);
      this.viewRect = new RectF(initialRect);
      this.singleMode = false;
      this.canScale = true;
      this.scaling = false;
      this.cutoutFixed = false;
      this.exchangeMode = false;
      this.screenHeight = 0;
      // Replaces the 5 assigned above with the pixel size of the dimension resource.
      this.margin = this.getResources().getDimensionPixelSize(R.dimen.editor_view_margin);
      this.velocityTracker = VelocityTracker.obtain();
   }

   @Override
   public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      // While scaling, the editor and controller keep their previous layout.
      if (this.scaling) {
         return;
      }
      if (!this.laidOut) {
         this.laidOut = true;
      }

      RectF viewRect = this.viewRect;
      // Uses the size computed in onMeasure from the origin, not the left, top, right and bottom
      // arguments.
      viewRect.set(0.0F, 0.0F, (float)this.editorWidth, (float)this.editorHeight);
      CropAnimationHolder editor = this.editor;
      if (editor != null) {
         editor.updateLayout(viewRect, this.sourceRect, this.cropRect, this.useCropRect);
      }

      if (!this.useCropRect) {
         CropViewCallback layerOverEditor = this.layerOverEditor;
         if (layerOverEditor != null) {
            float width = (float)this.editorWidth;
            float height = (float)this.editorHeight;
            // The callback must be a CropControllerView; any other implementation fails here with
            // ClassCastException.
            CropControllerView controllerView = (CropControllerView)layerOverEditor;
            RectF imageRect = controllerView.imageRect;
            imageRect.set(0.0F, 0.0F, width, height);
            controllerView.cropState.setBounds(imageRect);
            controllerView.updateMatrices();
            controllerView.invalidate();
         }
      }
   }

   // Fits the editor into the available space according to the editor type and aspect ratio.
   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      if (this.scaling) {
         return;
      }
      // Example: a 1080 px spec width with a 20 px margin leaves 1040 px.
      int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
      int padding = this.margin * 2;
      int availableWidth = widthSize - padding;
      int availableHeight = View.MeasureSpec.getSize(heightMeasureSpec) - padding;
      // A zero or negative height falls back to screenHeight and then to the width, which gives a
      // square area.
      if (availableHeight <= 0) {
         availableHeight = this.screenHeight;
         if (availableHeight <= 0) {
            availableHeight = availableWidth;
         }
      }

      float width;
      float height;
      if (this.useCropRect) {
         RectF rect = this.cropRect;
         width = rect.width();
         height = rect.height();
      } else {
         RectF rect = this.sourceRect;
         width = rect.width();
         height = rect.height();
      }

      // This is 0 only when the chosen rectangle has zero width; that case reaches the last
      // branch.
      float aspect = width / height;
      EditorType type = this.typeOfEditor;
      // Free keeps a fixed 2:3 portrait box. Example with 1040x1500 available: width 1040 gives
      // height 1560, which exceeds 1500, so height 1500 and width 1000.
      if (type == EditorType.Free) {
         this.cropRadio = 0.6666667F;
         if (availableWidth <= availableHeight) {
            this.editorWidth = availableWidth;
            if ((this.editorHeight = (int)((float)availableWidth * 1.5F)) > availableHeight) {
               this.editorHeight = availableHeight;
               this.editorWidth = (int)((float)availableHeight * 0.6666667F);
            }
         } else {
            this.editorHeight = availableHeight;
            if ((this.editorWidth = (int)((float)availableHeight * 0.6666667F)) >= availableWidth) {
               this.editorWidth = availableWidth;
               this.editorHeight = (int)((float)availableWidth * 0.6666667F);
            }
         }
      } else if (type == EditorType.Poster) {
         if (this.cropRadio == 0.0F) {
            this.cropRadio = 1.0F;
         }

         if (availableWidth < availableHeight) {
            this.editorWidth = availableWidth;
            float radio = this.cropRadio;
            if ((this.editorHeight = (int)((float)availableWidth / radio)) >= availableHeight) {
               this.editorHeight = availableHeight;
               this.editorWidth = (int)((float)availableHeight * radio);
            }
         } else {
            // Fill the height, then shrink to the width if needed.
            this.editorHeight = availableHeight;
            float radio = this.cropRadio;
            if ((this.editorWidth = (int)((float)availableHeight * radio)) >= availableWidth) {
               this.editorWidth = availableWidth;
               this.editorHeight = (int)((float)availableWidth / radio);
            }
         }
      } else if (type == EditorType.Splicing) {
         if (this.cropRadio == 0.0F) {
            this.cropRadio = 1.0F;
         }

         this.editorWidth = availableWidth;
         float radio = this.cropRadio;
         int fittedHeight = this.editorHeight = (int)((float)availableWidth / radio);
         if (this.exchangeMode && fittedHeight >= availableHeight) {
            this.editorHeight = availableHeight;
            this.editorWidth = (int)((float)availableHeight * radio);
         }
      } else if (type == EditorType.Cutout) {
         if (!this.cutoutFixed) {
            float radio = this.cropRadio;
            if (radio > 1.0F) {
               this.editorWidth = availableWidth;
               if ((this.editorHeight = (int)((float)availableWidth / radio)) > availableHeight) {
                  this.editorHeight = availableHeight;
                  this.editorWidth = (int)((float)availableHeight * radio);
               }
            } else if (radio == 1.0F) {
               if (availableWidth >= availableHeight) {
                  this.editorWidth = availableHeight;
                  this.editorHeight = availableHeight;
               } else {
                  this.editorWidth = availableWidth;
                  this.editorHeight = availableWidth;
               }
            } else {
               this.editorHeight = availableHeight;
               if ((this.editorWidth = (int)((float)availableHeight * radio)) > availableWidth) {
                  this.editorWidth = availableWidth;
                  this.editorHeight = (int)((float)availableWidth / radio);
               }
            }
         }
      } else if (aspect != 0.0F) {
         this.cropRadio = aspect;
         if (aspect > 1.0F) {
            this.editorWidth = availableWidth;
            if ((this.editorHeight = (int)((float)availableWidth / aspect)) > availableHeight) {
               this.editorHeight = availableHeight;
               this.editorWidth = (int)((float)availableHeight * aspect);
            }
         } else if (aspect == 1.0F) {
            if (availableWidth >= availableHeight) {
               this.editorWidth = availableHeight;
               this.editorHeight = availableHeight;
            } else {
               this.editorWidth = availableWidth;
               this.editorHeight = availableWidth;
            }
         } else {
            this.editorHeight = availableHeight;
            if ((this.editorWidth = (int)((float)availableHeight * aspect)) > availableWidth) {
               this.editorWidth = availableWidth;
               this.editorHeight = (int)((float)availableWidth / aspect);
            }
         }
      } else {
         this.editorWidth = availableWidth;
         this.editorHeight = availableHeight;
      }

      // The measured size ignores the spec mode, and onLayout reads the same fields.
      this.setMeasuredDimension(this.editorWidth, this.editorHeight);
   }

   // Layer state 8 marks the selected layer, 0 an unselected one.
   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      CropAnimationHolder editor = this.editor;
      boolean anySelected = false;
      if (editor != null) {
         boolean singleMode = this.singleMode;
         boolean canScale = this.canScale;
         LayerStack stack = editor.layerStack;
         // Each event starts from the stack's current selection.
         editor.currentLayer = stack.selectedLayer;
         int actionMasked = event.getActionMasked();
         ArrayList layers = stack.layers;
         boolean handled = true;
         // Action 0 is ACTION_DOWN, so the selection can only change when a gesture starts.
         if (actionMasked == 0) {
            editor.hasSelectedLayer = false;
            if (!editor.whiteBalanceMode) {
               EditorLayer current = editor.currentLayer;
               // The selected layer keeps the touch if it accepts the down. Otherwise the layers
               // are hit-tested from the top (last index) down, the first one whose onDown accepts
               // wins, and the previous layer is reset to state 0.
               if (current == null || current.getState() != 8 || !editor.currentLayer.onDown(event)) {
                  int size = layers.size();
                  if (editor.layerSelectable) {
                     for (int index = size - 1; index >= 0; --index) {
                        EditorLayer layer = stack.get(index);
                        if (layer.onDown(event)) {
                           EditorLayer previous = editor.currentLayer;
                           if (previous != null) {
                              previous.setState(0);
                           }

                           editor.currentLayer = layer;
                           stack.select(index);
                           editor.currentLayer = stack.selectedLayer;
                           editor.currentLayer.setState(8);
                           break;
                        }
                     }
                  }
               }
            }
         }

         // Checks every layer in the stack, not only the current one.
         if (editor.currentLayer != null) {
            Iterator iterator = layers.iterator();
            while (iterator.hasNext()) {
               if (((EditorLayer)iterator.next()).getState() == 8) {
                  anySelected = true;
                  break;
               }
            }
         }

         editor.hasSelectedLayer = anySelected;
         // In white balance mode touches always target stack index 1.
         if (editor.whiteBalanceMode) {
            stack.select(1);
            editor.currentLayer = stack.selectedLayer;
         }

         // Uses getAction, so only the release of the last pointer calls onUp, not a pointer-up of
         // an extra finger.
         if (editor.currentLayer != null && event.getAction() == MotionEvent.ACTION_UP && !editor.whiteBalanceMode) {
            editor.currentLayer.onUp(event);
         }

         EditorLayer current = editor.currentLayer;
         if (current != null && !current.isLocked()) {
            // If no layer is selected in single mode with scaling allowed, handled stays true and
            // the event is consumed without being passed on.
            if (editor.hasSelectedLayer || !singleMode || !canScale) {
               handled = editor.whiteBalanceMode ? editor.currentLayer.onWhiteBalanceTouch(event) : editor.currentLayer.onTouchEvent(event);
            }
         } else {
            // With no current layer, or a locked one, the touch handler and scale detector see
            // every event, and the gesture detector runs only when no scale or rotation is active
            // and white balance mode is off.
            editor.touchHandler.handleTouch(event);
            editor.scaleDetector.onTouchEvent(event);
            if (!editor.scaleActive && !editor.rotateActive && !editor.whiteBalanceMode) {
               handled = editor.gestureDetector.onTouchEvent(event);
            } else if ((editor.hasSelectedLayer || !singleMode || !canScale) && editor.whiteBalanceMode) {
               EditorLayer layer = editor.currentLayer;
               if (layer != null) {
                  handled = layer.onWhiteBalanceTouch(event);
               }
            }
         }

         return handled;
      } else {
         // Without an editor, false on ACTION_DOWN means Android sends the rest of that gesture
         // elsewhere.
         return false;
      }
   }

   public Bitmap getFinalBitmap() {
      return null;
   }

   public float getCropRadio() {
      return this.cropRadio;
   }

   public int getEditorHeight() {
      return this.editorHeight;
   }

   public int getEditorWidth() {
      return this.editorWidth;
   }

   public int getMaxHeight() {
      return this.maxHeight;
   }

   public int getMaxWidth() {
      return this.maxWidth;
   }

   public Ratio getRatio() {
      return this.ratio;
   }

   @Override
   public final void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
   }

   @Override
   public final boolean onCheckIsTextEditor() {
      return true;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      if (canvas != null) {
         // These limits are available only from a live canvas, which is why they are read here and
         // served by getMaxWidth and getMaxHeight.
         this.maxHeight = canvas.getMaximumBitmapHeight();
         this.maxWidth = canvas.getMaximumBitmapWidth();
      }

      CropAnimationHolder editor = this.editor;
      if (editor != null) {
         editor.draw(canvas);
      }
   }

   @Override
   public final void onDetachedFromWindow() {
      VelocityTracker tracker = this.velocityTracker;
      if (tracker != null) {
         // Returns the tracker to the system pool when the view leaves the window.
         tracker.recycle();
      }

      super.onDetachedFromWindow();
   }

   @Override
   public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
      if (4 == keyCode) {
         event.getAction();
      }

      return super.onKeyPreIme(keyCode, event);
   }

   @Override
   public final void refresh() {
      // postInvalidate lets this be called from threads other than the UI thread.
      this.postInvalidate();
   }

   public void setCanScale(boolean canScale) {
      this.canScale = canScale;
   }

   @Override
   public final void setCropRects(RectF source, RectF crop, boolean useCropRect) {
      // Ignored while scaling. The values are copied, so callers can reuse their rectangles, and
      // requestLayout runs onMeasure and onLayout with them.
      if (!this.scaling) {
         this.sourceRect.set(source);
         this.cropRect.set(crop);
         this.useCropRect = useCropRect;
         this.requestLayout();
      }
   }

   // Rescales the layers when the view size differs from the editor's last bounds.
   public void setEditor(CropAnimationHolder editor) {
      if (this.laidOut && editor != null) {
         float width = (float)this.getWidth();
         float height = (float)this.getHeight();
         boolean useCropRect = this.useCropRect;
         CropEditor cropEditor = (CropEditor)editor;
         RectF lastBounds = cropEditor.lastBounds;
         // Nothing is done when the stored bounds already equal the current view size.
         if (lastBounds.left != 0.0F || lastBounds.top != 0.0F || lastBounds.right != width || lastBounds.bottom != height) {
            Matrix matrix;
            // A fresh editor has no previous bounds to scale from, so its layers receive a null
            // matrix.
            if (!cropEditor.boundsInitialized && !cropEditor.boundsChanged) {
               matrix = null;
            } else {
               cropEditor.boundsChanged = false;
               // The old bounds are scaled to the new size about their center, then shifted by
               // half the size difference. Example: old 1000x1000 and new 800x600 scale by 0.8 and
               // 0.6 about (500, 500), then translate by (-100, -200).
               float oldWidth = cropEditor.boundsRight - cropEditor.boundsLeft;
               float oldHeight = cropEditor.boundsBottom - cropEditor.boundsTop;
               float newWidth = width - 0.0F;
               float newHeight = height - 0.0F;
               matrix = new Matrix();
               matrix.setScale(newWidth / oldWidth, newHeight / oldHeight, (cropEditor.boundsRight + cropEditor.boundsLeft) / 2.0F, (cropEditor.boundsBottom + cropEditor.boundsTop) / 2.0F);
               matrix.postTranslate((float)Math.round(newWidth / 2.0F - oldWidth / 2.0F), (float)Math.round(newHeight / 2.0F - oldHeight / 2.0F));
            }

            ArrayList layers = cropEditor.layerStack.layers;
            Iterator iterator = layers.iterator();

            while (iterator.hasNext()) {
               EditorLayer layer = (EditorLayer)iterator.next();
               // Only layers whose applyBounds returns true report their edit result, and only
               // when an activity is attached.
               if (layer.applyBounds(width, height, matrix, useCropRect)) {
                  EditResult result = layer.getEditResult();
                  PhotoEditorActivity activity = cropEditor.activity;
                  if (activity != null) {
                     activity.applyEditResult(result);
                  }
               }
            }

            cropEditor.boundsLeft = 0.0F;
            cropEditor.boundsRight = width;
            cropEditor.boundsTop = 0.0F;
            cropEditor.boundsBottom = height;
            cropEditor.boundsInitialized = true;
            // The stored bounds match the view size, so a later call at the same size is skipped.
            lastBounds.set(0.0F, 0.0F, width, height);
         }
      }

      this.editor = editor;
   }

   public void setExchangeMode(boolean exchangeMode) {
      this.exchangeMode = exchangeMode;
      // Splicing's height cap depends on this flag, so the size is recomputed.
      this.requestLayout();
   }

   public void setLayerOverEditor(CropViewCallback layerOverEditor) {
      // Works like the resize in onLayout, but uses the current view size and does not check
      // useCropRect.
      if (this.laidOut && layerOverEditor != null) {
         float width = (float)this.getWidth();
         float height = (float)this.getHeight();
         CropControllerView controllerView = (CropControllerView)layerOverEditor;
         RectF imageRect = controllerView.imageRect;
         imageRect.set(0.0F, 0.0F, width, height);
         controllerView.cropState.setBounds(imageRect);
         controllerView.updateMatrices();
         controllerView.invalidate();
      }

      this.layerOverEditor = layerOverEditor;
   }

   @Override
   public final void setRatio(int index, Ratio ratio) {
      if (!this.scaling) {
         this.ratio = ratio;
         // The converted size serves as both source and crop rectangle with useCropRect false, so
         // for types using the image aspect, onMeasure takes its width-to-height ratio. The index
         // argument is not read.
         Pair<Integer, Integer> size = ImageConverter.P1024.convert(ratio);
         RectF rect = new RectF(0.0F, 0.0F, (float)size.first.intValue(), (float)size.second.intValue());
         this.setCropRects(rect, rect, false);
      }
   }

   public void setRadio(float cropRadio) {
      this.cropRadio = cropRadio;
      this.requestLayout();
   }

   public void setScaling(boolean scaling) {
      // No layout is requested; the size is recomputed on the next measure after this is turned
      // off.
      this.scaling = scaling;
   }

   public void setScreenHeight(int screenHeight) {
      this.screenHeight = screenHeight;
   }

   public void setTypeOfEditor(EditorType typeOfEditor) {
      this.typeOfEditor = typeOfEditor;
      // No layout is requested here; the new type takes effect on the next measure.
      if (typeOfEditor == EditorType.Single) {
         this.singleMode = true;
      } else {
         this.singleMode = false;
      }
   }

   public void setWBalanceMode(boolean enabled) {
      CropAnimationHolder editor = this.editor;
      if (editor != null) {
         editor.whiteBalanceMode = enabled;
         LayerStack stack = editor.layerStack;
         int lastIndex = stack.layers.size() - 1;

         // The loop stops at index 1, so layer 0 keeps its state. Layers get state 4 in white
         // balance mode and 0 when it ends.
         for (int index = lastIndex; index > 0; --index) {
            EditorLayer layer = stack.get(index);
            if (enabled) {
               layer.setState(4);
            } else {
               layer.setState(0);
            }
         }

         if (!enabled) {
            // Leaving white balance mode selects the topmost layer again.
            stack.select(lastIndex);
         }

         this.editor.invalidateLayers();
      }
   }
}
