/*
 * Holds an ordered list of child preferences and searches it by key, depth-first in insertion
 * order, so the first match wins. A nested group is checked against the key itself before its
 * children are searched. reloadValue passes to every direct child, and nested groups pass it on to
 * their own children.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A group of {@link CameraPreference CameraPreferences}.
 */
public class PreferenceGroup extends CameraPreference {
    // The list of preferences of in this group.
    private ArrayList<CameraPreference> list;

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.list = new ArrayList<CameraPreference>();
        // A group only carries children, so it stores no value of its own.
        setPersistent(false);
    }

    public void addChild(CameraPreference pref) {
        list.add(pref);
    }

    public CameraPreference findPreference(String key) {
        for (CameraPreference i : list) {
            if (i instanceof ListPreference) {
                ListPreference pref = (ListPreference) i;
                if (pref.getKey().equals(key)) return pref;
            } else if (i instanceof PreferenceGroup) {
                PreferenceGroup group = (PreferenceGroup) i;
                // only if the key matches we will return the group
                if (group.getKey().equals(key)) return group;
                // A match inside a nested group may be any preference type.
                CameraPreference pref = group.findPreference(key);
                if (pref != null) return pref;
            } else if (i instanceof CameraPreference) {
                if (i.getKey().equals(key)) {
                    return i;
                }
            }
        }
        // Null when no child at any depth has the key.
        return null;
    }

    public CameraPreference get(int index) {
        // The index counts direct children only; an out-of-range index throws
        // IndexOutOfBoundsException.
        return list.get(index);
    }

    @Override
    public void reloadValue() {
        for (CameraPreference i : list) {
            i.reloadValue();
        }
    }

    public void removePreference(int index) {
        list.remove(index);
    }

    public int size() {
        return list.size();
    }

    public void removePreference(String key) {
        CameraPreference preference = findPreference(key);
        if (preference != null) {
            list.remove(preference);
        }
    }

    public void removePreference(CameraPreference preference) {
        // Removes the first equal entry among direct children; a preference not in the list is
        // ignored.
        list.remove(preference);
    }
}
