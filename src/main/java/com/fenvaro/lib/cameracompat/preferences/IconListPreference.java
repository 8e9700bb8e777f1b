/*
 * Adds up to four optional arrays of icon resource ids to a ListPreference, read from XML
 * attributes when it is built. Each attribute names an array resource, and loadIconIds turns it
 * into an int array. An absent attribute leaves that array null.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fenvaro.lib.cameracompat.CameraStyleable;

public class IconListPreference extends ListPreference {
    private int[] firstIconIds, secondIconIds, thirdIconIds, fourthIconIds;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                CameraStyleable.IconListPreference);
        // Load up to four icon id arrays.
        int iconResourceId1;
        iconResourceId1 = a.getResourceId(CameraStyleable.IconListPreference_firstIcons, 0);
        Resources r = context.getResources();
        firstIconIds = loadIconIds(r, iconResourceId1);
        int iconResourceId2;
        iconResourceId2 = a.getResourceId(CameraStyleable.IconListPreference_secondIcons, 0);
        secondIconIds = loadIconIds(r, iconResourceId2);
        int iconResourceId3;
        iconResourceId3 = a.getResourceId(CameraStyleable.IconListPreference_thirdIcons, 0);
        thirdIconIds = loadIconIds(r, iconResourceId3);
        int iconResourceId4;
        iconResourceId4 = a.getResourceId(CameraStyleable.IconListPreference_fourthIcons, 0);
        fourthIconIds = loadIconIds(r, iconResourceId4);
        a.recycle();
    }

    private int[] loadIconIds(Resources r, int iconResourceId) {
        // A resource id of 0 means the attribute was not given, so null is returned instead of an
        // empty array.
        if (iconResourceId == 0) {
            return null;
        }
        TypedArray a = r.obtainTypedArray(iconResourceId);
        // The array has the same length as the resource array, and any item without a resource id
        // stays 0.
        int[] iconIds = new int[a.length()];
        for (int i = 0; i < iconIds.length; i++) {
            iconIds[i] = a.getResourceId(i, 0);
        }
        a.recycle();
        return iconIds;
    }

}
