/*
 * A list-valued camera preference whose stored string is meant to be one of its entry values. The
 * constructor reads entries, values, icons, summaries and defaults from styled attributes. The
 * default can be a single value or a referenced array of candidates. getValue reads the persisted
 * string once, passing the first default that appears among the entry values as the fallback.
 * setValue checks the new value with findIndex and swaps an unknown value for that same matching
 * default before persisting it.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.fenvaro.lib.cameracompat.PreferenceAttrs;

import util.StringUtils;

public class ListPreference extends CameraPreference<String> {
    private final CharSequence[] defaultValues;
    private CharSequence[] entries;
    private CharSequence[] entryIcons;
    private CharSequence[] entryValues;
    private CharSequence[] summaries;
    private CharSequence[] entryCopy;
    private CharSequence[] valueCopy;
    private int count;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, PreferenceAttrs.attrs, 0, 0);
        TypedValue defaultTv = a.peekValue(PreferenceAttrs.defaultValueAttr);
        // A missing default, or one that is not a resource reference, becomes a one-element
        // candidate list holding mDefaultValue as set by the superclass. A referenced array
        // supplies several candidates instead.
        if(defaultTv==null || defaultTv.type != TypedValue.TYPE_REFERENCE){
            defaultValues = new CharSequence[1];
            defaultValues[0] = mDefaultValue;
            Log.d("ListPreference",this.getKey()+" mDefaultValue:"+(String)mDefaultValue);
        }else {
            defaultValues = a.getTextArray(PreferenceAttrs.defaultValueAttr);
        }
        setEntries(a.getTextArray(PreferenceAttrs.entriesAttr));
        setEntryValues(a.getTextArray(PreferenceAttrs.entryValuesAttr));
        // The copies hold the same array references as entryValues and entries right after
        // loading. count starts as the number of entries.
        valueCopy = entryValues;
        entryCopy = entries;
        count = entryCopy.length;
        setEntryIcons(a.getTextArray(PreferenceAttrs.entryIconsAttr));
        setSummaries(a.getTextArray(PreferenceAttrs.summariesAttr));
        a.recycle();
    }

    // First default value that is also one of the entry values
    private String getMatchingValue() {
        // Defaults are tried in their own order, so the first default wins, not the first entry.
        // With defaults {"4:3","16:9"} and values {"16:9","4:3"}, the result is "4:3". The result
        // is null when no default matches, which includes an empty value list.
        for (int i = 0; i < defaultValues.length; i++) {
            for (int j = 0; j < entryValues.length; j++) {
                if (entryValues[j].equals(defaultValues[i]))
                    return defaultValues[i].toString();
            }
        }
        return null;
    }

    public int findIndex(String value) {
        for(int i = 0; i < this.entryValues.length; ++i) {
            if(StringUtils.equal(this.entryValues[i], value)) {
                return i;
            }
        }

        // -1 means the value is not among the entry values. updateValue relies on this negative
        // result.
        return -1;
    }

    @Override
    public String getValue() {
        // The persisted value is read only on the first call. After that, mValue is returned as
        // last set by updateValue.
        if(!this.mLoaded) {
            this.mValue = this.getPersistedString(this.getMatchingValue());
            this.mLoaded = true;
        }

        return this.mValue;
    }

    @Override
    protected String onGetDefaultValue(TypedArray defaultValues, int attributeSet) {
        return defaultValues != null?defaultValues.getString(attributeSet):null;
    }

    public void setSummaries(CharSequence[] summaries) {
        // A null array is replaced by an empty one, so the loops in findIndex and getMatchingValue
        // never meet a null array.
        if(summaries == null) {
            summaries = new CharSequence[0];
        }

        this.summaries = summaries;
    }

    public void setEntries(CharSequence[] entries) {
        if(entries == null) {
            entries = new CharSequence[0];
        }

        this.entries = entries;
        // count follows the entry array every time entries are replaced.
        this.count = this.entries.length;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        if(entryValues == null) {
            entryValues = new CharSequence[0];
        }

        this.entryValues = entryValues;
    }

    public void setEntryIcons(CharSequence[] entryIcons) {
        if(entryIcons == null) {
            entryIcons = new CharSequence[0];
        }

        this.entryIcons = entryIcons;
    }

    @Override
    public void setValue(String value) {
        this.updateValue(value, true);
    }

    public void updateValue(String v, boolean doCheck) {
        // With doCheck false the value is persisted unchecked. With doCheck true, an unknown value
        // is replaced by the matching default, which may itself be null.
        if(doCheck && this.findIndex(v) < 0) {
            v = this.getMatchingValue();
        }
        this.mValue = v;
        this.persistString(v);
    }
}
