/*
 * Preference category that inflates a custom layout and, each time it is bound, writes its title
 * into that layout's android.R.id.title TextView in dark gray.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import beauty.camera.sticker.photoeditor.R;

public class ContactsPreferenceCategory extends PreferenceCategory {

  public ContactsPreferenceCategory(Context context, AttributeSet attrs) {
    super(context, attrs);
    /* 使用自定义的分类布局 */
    this.setLayoutResource(R.layout.item_mycategory);
  }


  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    CharSequence categoryTitle = this.getTitle();
    // Without a title, the row stays as the superclass bound it.
    if (categoryTitle == null) {
      return;
    }
    /* 获取显示categoryTitle的TextView */
    TextView tvCategoryTitle = (TextView) holder.itemView
        .findViewById(android.R.id.title);
    /* 设置字体颜色为深灰色 */
    if (tvCategoryTitle != null) {
      // The colour is set on every bind because recycled item views can keep whatever state a
      // previous bind left on them.
      tvCategoryTitle.setTextColor(Color.parseColor("#6c6c6c"));
      tvCategoryTitle.setText(categoryTitle);
    }

  }
}
