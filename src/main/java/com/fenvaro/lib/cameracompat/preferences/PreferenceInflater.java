package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.preference.PreferenceDataStore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds camera settings from XML: each tag names a class of this package (PreferenceGroup,
 * ListPreference...), children of a group are added to it, and each setting reads and writes
 * the given store.
 */
public class PreferenceInflater {
    private final Context context;

    public PreferenceInflater(Context context) {
        this.context = context;
    }

    public CameraPreference inflate(int resId, PreferenceDataStore store) {
        CameraPreference root = null;
        Deque<PreferenceGroup> groups = new ArrayDeque<>();
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    CameraPreference pref = create(parser.getName(), attrs);
                    pref.setPreferenceDataStore(store);
                    if (groups.isEmpty()) {
                        root = pref;
                    } else {
                        groups.peek().addChild(pref);
                    }
                    if (pref instanceof PreferenceGroup) {
                        groups.push((PreferenceGroup) pref);
                    }
                } else if (event == XmlPullParser.END_TAG && !groups.isEmpty()
                        && (parser.getName().equals(groups.peek().getClass().getSimpleName())
                        || parser.getName().equals(groups.peek().getClass().getName()))) {
                    groups.pop();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Bad camera settings XML", e);
        }
        return root;
    }

    private CameraPreference create(String tag, AttributeSet attrs) {
        String name = tag.contains(".") ? tag : PreferenceInflater.class.getPackage().getName() + "." + tag;
        try {
            return (CameraPreference) Class.forName(name).getConstructor(Context.class, AttributeSet.class)
                    .newInstance(context, attrs);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No camera setting type " + tag, e);
        }
    }
}
