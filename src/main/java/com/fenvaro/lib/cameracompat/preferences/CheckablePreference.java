/*
 * Boolean camera preference whose value is read lazily from persisted storage, falling back to the
 * default, and copied into the checked flag after data-store changes.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class CheckablePreference extends CameraPreference<Boolean> {


    boolean checked = false;

    public CheckablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected Boolean onGetDefaultValue(TypedArray a, int index) {
        // A missing attribute array yields false.
        if (a != null) {
            return a.getBoolean(index, false);
        }
        return false;
    }


    @Override
    protected void refreshAfterDataStoreChanged() {
        checked = getValue();
    }


    @Override
    public Boolean getValue() {
        // Storage is read only on the first call; later calls return the cached value while
        // mLoaded stays true.
        if (!mLoaded) {
            mValue = getPersistedBoolean(mDefaultValue);
            mLoaded = true;
        }
        return mValue;
    }


}
