/*
 * Holds one typed camera setting whose key, title, icon, enable flag, persistence flag and default
 * value come from XML attributes. Reads and writes go through a PreferenceDataStore: one set with
 * setPreferenceDataStore, or else the shared store from PreferenceStores. Data is stored under the
 * persist key, which is the alias from setTrueKey when one is set. setValue keeps the value in
 * memory and writes it through the persist method chosen by its runtime type. getValue in this
 * class falls back to the default on its first call and reads nothing from the store.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.PreferenceDataStore;

import com.fenvaro.lib.cameracompat.CameraStyleable;

import java.util.Set;

import keys.KeyResolver;

public class CameraPreference<T> {
    private final String mKey;
    private final String mTitle;

    /**
     * Filled from mDefaultValue on the first getValue after construction or reloadValue, unless
     * setValue came first; mLoaded tracks whether mValue holds a value.
     */
    protected T mValue;
    private boolean mEnable;
    private int mSingleIconId;
    private final Context mContext;
    private boolean mPersistent = false;
    private PreferenceDataStore mPreferenceDataStore;
    private boolean mIsAliasKey;
    /**
     * When set through setTrueKey, this replaces mKey as the storage key, so two preferences can
     * share one stored value.
     */
    private String mTrueKey;
    protected boolean mLoaded = false;
    protected final T mDefaultValue;

    public String getKey() {
        return mKey;
    }

    /**
     * @return The key of the preference that should be used when persisting this preference. This is
     * usually the key, but can be overridden if you have something more complex.
     */
    protected String getPersistKey() {
        // mIsAliasKey is true only after setTrueKey got a non-empty key, so the null check only
        // guards an alias cleared by direct field use.
        if (mIsAliasKey) {
            return mTrueKey == null ? getKey() : mTrueKey;
        } else {
            return getKey();
        }
    }

    /**
     * All getPersisted methods follow one pattern: the caller's default comes back when
     * persistence is off or no store is found, and otherwise the store is read under the persist
     * key.
     */
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }

        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            return dataStore.getBoolean(getPersistKey(), defaultReturnValue);
        }

        return defaultReturnValue;
    }

    protected float getPersistedFloat(float defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }

        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            return dataStore.getFloat(getPersistKey(), defaultReturnValue);
        }

        return defaultReturnValue;
    }

    protected int getPersistedInt(int defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }

        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            return dataStore.getInt(getPersistKey(), defaultReturnValue);
        }

        return defaultReturnValue;
    }

    protected long getPersistedLong(long defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }

        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            return dataStore.getLong(getPersistKey(), defaultReturnValue);
        }

        return defaultReturnValue;
    }

    protected String getPersistedString(String defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }

        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            return dataStore.getString(getPersistKey(), defaultReturnValue);
        }

        return defaultReturnValue;
    }

    public Set<String> getPersistedStringSet(Set<String> defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }

        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            return dataStore.getStringSet(getPersistKey(), defaultReturnValue);
        }

        return defaultReturnValue;
    }

    public PreferenceDataStore getPreferenceDataStore() {
        if (mPreferenceDataStore != null) {
            return mPreferenceDataStore;
        }
        // Looked up again on every call, so a store set later or a null passed to
        // setPreferenceDataStore takes effect at once.
        return PreferenceStores.getDataStore(mContext);
    }

    public int getSingleIcon() {
        return mSingleIconId;
    }

    public String getTitle() {
        return mTitle;
    }

    public T getValue() {
        // Only the default is loaded here; setValue sets mLoaded, so a value it set is kept.
        if (!mLoaded) {
            mValue = mDefaultValue;
            mLoaded = true;
        }
        return mValue;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public boolean isPersistent() {
        return mPersistent;
    }

    /**
     * Called from the constructor before subclass fields are set, so an override must read only
     * the TypedArray; the base returns null, so mDefaultValue is null unless this is overridden.
     */
    protected T onGetDefaultValue(TypedArray a, int index) {
        return null;
    }

    protected boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }

        // Reading with !value as the default makes a missing key differ from value, so the write
        // still happens; a matching stored value skips the write but still returns true.
        if (value == getPersistedBoolean(!value)) {
            return true;
        }

        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            dataStore.putBoolean(getPersistKey(), value);
        }

        return true;
    }

    protected boolean persistFloat(float value) {
        if (!shouldPersist()) {
            return false;
        }

        // NaN equals nothing, so a missing key always counts as changed, and a NaN value is
        // written every time.
        if (value == getPersistedFloat(Float.NaN)) {
            return true;
        }

        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            dataStore.putFloat(getPersistKey(), value);
        }

        return true;
    }

    protected boolean persistInt(int value) {
        if (!shouldPersist()) {
            return false;
        }

        // ~value always differs from value (5 gives -6), so a missing key can never look equal to
        // the value.
        if (value == getPersistedInt(~value)) {
            return true;
        }

        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            dataStore.putInt(getPersistKey(), value);
        }

        return true;
    }

    protected boolean persistLong(long value) {
        if (!shouldPersist()) {
            return false;
        }

        if (value == getPersistedLong(~value)) {
            return true;
        }

        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            dataStore.putLong(getPersistKey(), value);
        }

        return true;
    }

    protected boolean persistString(String value) {
        if (!shouldPersist()) {
            return false;
        }

        // TextUtils.equals treats two nulls as equal, so a null value with no stored string writes
        // nothing and returns true.
        if (TextUtils.equals(value, getPersistedString(null))) {
            return true;
        }

        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            dataStore.putString(getPersistKey(), value);
        }

        return true;
    }

    public boolean persistStringSet(Set<String> values) {
        if (!shouldPersist()) {
            return false;
        }
        // values must be non-null because equals is called on it; a null from the store just
        // counts as changed.
        if (values.equals(getPersistedStringSet(null))) {
            return true;
        }
        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            dataStore.putStringSet(getPersistKey(), values);
        }
        return true;
    }

    protected void refreshAfterDataStoreChanged() {
    }

    public void reloadValue() {
        // Marks the value unloaded, so the next getValue puts the default back in mValue unless
        // setValue comes first.
        mLoaded = false;
    }

    public void setPersistent(boolean persistent) {
        mPersistent = persistent;
    }

    public void setPreferenceDataStore(PreferenceDataStore dataStore) {
        mPreferenceDataStore = dataStore;
        refreshAfterDataStoreChanged();
    }

    public void setTrueKey(String key) {
        mTrueKey = key;
        // An empty or null key turns aliasing off, and the plain key is used again.
        mIsAliasKey = !TextUtils.isEmpty(key);
    }

    /**
     * Dispatch is by runtime type, so a null value, or a type not listed here, is kept only in
     * memory; any Set is treated as Set<String> without a check.
     */
    public void setValue(T value) {
        mValue = value;
        mLoaded = true;

        if (mValue instanceof Boolean) {
            persistBoolean((boolean) mValue);
        } else if (mValue instanceof Integer) {
            persistInt((int) mValue);
        } else if (mValue instanceof Float) {
            persistFloat((float) mValue);
        } else if (mValue instanceof Long) {
            persistLong((long) mValue);
        } else if (mValue instanceof String) {
            persistString((String) mValue);
        } else if (mValue instanceof Set) {
            persistStringSet((Set<String>) mValue);
        }
    }

    protected boolean shouldPersist() {
        return isPersistent();
    }

    @SuppressWarnings("unchecked")
    public CameraPreference(Context context, AttributeSet attrs) {
        this.mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, CameraStyleable.CameraPreference);

        this.mKey = KeyResolver.resolve(a.getString(CameraStyleable.CameraPreference_key));
        this.mTitle = a.getString(CameraStyleable.CameraPreference_title);
        this.mSingleIconId = a.getResourceId(CameraStyleable.CameraPreference_singleIcon, 0);
        // When the attribute is absent, persistence defaults to true, which replaces the field's
        // initial false.
        this.mPersistent = a.getBoolean(CameraStyleable.CameraPreference_persistent, true);
        this.mDefaultValue = onGetDefaultValue(a, CameraStyleable.CameraPreference_defaultValue);
        this.mEnable = a.getBoolean(CameraStyleable.CameraPreference_enable,true);
        // Every attribute is read before recycle, because the TypedArray must not be used after
        // it.
        a.recycle();
    }
}
