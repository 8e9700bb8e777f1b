/*
 * Holds one effect's identity, type, root path, face limit and download and selection state, and
 * derives file paths from them. Per-language descriptions live in a map and pass to and from bytes
 * through loadDescriptions and serializeDescriptions, which share a byte cache that addDescription
 * clears. getDescriptionFor picks a text by language, falling back to the device default.
 * getResource builds an EffectResource from the effect file path once and reuses it. The bean is
 * parcelable, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package beauty.camera.sticker.remote.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import effect.EffectResource;
import util.PathUtils;

/**
 * A bean class that stores effect info.
 */
public class EffectBean implements Parcelable {

    /**
     * Keeps the given bytes as the cache that serializeDescriptions returns and rebuilds the map
     * from them. Unreadable bytes leave the map null but the bytes still cached. Null input clears
     * the cache and leaves any existing map as it was.
     */
    public void loadDescriptions(byte[] serialized) {

        serializedDescriptions = serialized;
        if (serializedDescriptions == null)
            return;

        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(serializedDescriptions);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            descriptions = (HashMap<String, String>)objectInputStream.readObject();
        }
        catch (ClassNotFoundException | IOException e) {
            // The error is swallowed; callers just see no map, so getDescriptionFor returns null.
            descriptions = null;
        }
        finally {
            // Close errors are ignored, since the read has already finished or failed by this
            // point.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                }
                catch (IOException e) {}
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                }
                catch (IOException e) {}
            }
        }
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setLocal(boolean local) {
        this.isLocal = local;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    /**
     * Adds a description for a specific locale.
     * @param localeLanguage an ISO codes for language.
     * @param description the description
     */
    public void addDescription(final String localeLanguage, final String description) {
        // The map is created on the first add, and a repeated language replaces its earlier text.
        if (descriptions == null) {
            descriptions = new HashMap<>();
        }
        descriptions.put(localeLanguage, description);
        // Drops the byte cache so the next serializeDescriptions writes the updated map.
        serializedDescriptions = null;
    }

    public String getDescription() {
        return getDescriptionFor(Locale.getDefault());
    }

    /**
     * Tries the locale's language code, then the default locale's. For example, with {en=Hi}, a
     * French locale and an English default, fr misses and en yields Hi. A null locale goes
     * straight to the fallback, and the result is null with no map or no match.
     */
    public String getDescriptionFor(final Locale locale) {
        String desc = null;
        if (descriptions != null) {
            if (locale != null) {
                desc = descriptions.get(locale.getLanguage());
            }
            // If no description in locale
            if (desc == null) {
                desc = descriptions.get(Locale.getDefault().getLanguage());
            }
        }
        return desc;
    }

    public byte[] serializeDescriptions() {
        // Cached bytes, including those from loadDescriptions, are returned as they are.
        // addDescription clears them, so entries added later are written on the next call. With
        // no map and no cache, this returns null.
        if ((serializedDescriptions != null) || (descriptions == null)) {
            return serializedDescriptions;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(descriptions);
            serializedDescriptions = byteArrayOutputStream.toByteArray();
        }
        catch (IOException e) {
            // Nothing is cached on a write error, so a later call tries again.
            return null;
        }
        finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                }
                catch (IOException e) {}
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                }
                catch (IOException e) {}
            }
        }
        return serializedDescriptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only the name. A bean with a null name equals nothing, not even itself,
        // and hashCode matches by giving 0 for it.
        if (obj instanceof EffectBean) {
            if (name != null) {
                return name.equals(((EffectBean) obj).getName());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    public EffectResource getResource() {
        // Built once and reused. Every input is a final field, so the cached resource stays in
        // step with the bean.
        if (resource == null) {
            resource = new EffectResource(name, 0, getEffectFilePath(), maxFaces, typeId, 0);
        }
        return resource;
    }

    public String getIconName() {
        return iconName;
    }

    public String getIconPath() {
        // Local effects point into the app assets under Local. Others go through PathUtils with
        // arCamera/effects/ and typeName/iconName.
        return isLocal ? "file:///android_asset/Local/" + iconName
                : PathUtils.resolve("arCamera/effects/",
                typeName + File.separator + iconName);
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public String getEffectDirectory() {
        // Gives rootPath/effect/typeName, e.g. /sd/ar with typeName faces gives
        // /sd/ar/effect/faces. A null rootPath makes the StringBuilder constructor throw
        // NullPointerException.
        return new StringBuilder(rootPath).append('/').append("effect")
                .append('/').append(typeName).toString();
    }

    public String getEffectFilePath() {
        // Adds the effect name to the directory, e.g. /sd/ar/effect/faces/cat for name cat;
        // getResource and exists2 use this path.
        return new StringBuilder(rootPath).append('/').append("effect")
                .append('/').append(typeName).append('/').append(name).toString();
    }

    public String getRootPath() {
        return rootPath;
    }

    public int getMaxFaces() {
        return maxFaces;
    }

    public String getModelPath() {
        // Same directory with fileName in place of name. fileName starts null, so before
        // setFileName the path ends in "null".
        return new StringBuilder(rootPath).append('/').append("effect")
                .append('/').append(typeName).append('/').append(fileName).toString();
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileRelativePath() {
        // typeName/fileName without the root, e.g. faces/model.bin.
        return new StringBuilder(typeName).append('/').append(fileName).toString();
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getCategoryPath() {
        // typeName/name without the root, e.g. faces/cat.
        return new StringBuilder(typeName).append('/').append(name).toString();
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public String toString() {
        // Prints type, name and icon, then each description as [language,text] in map iteration
        // order; null fields print as "null".
        StringBuilder text = new StringBuilder(EffectBean.class.getName());
        text.append(':');
        text.append("TypeId=").append(typeId);
        text.append(';').append('\n');
        text.append("TypeName=").append(typeName);
        text.append(';').append('\n');
        text.append("Name=").append(name);
        text.append(';').append('\n');
        text.append("IconName=").append(iconName);
        text.append(';').append('\n');
        if (descriptions != null) {
            text.append("Description=");
            for (Map.Entry<String, String> desc : descriptions.entrySet()) {
                text.append("[")
                        .append(desc.getKey())
                        .append(',')
                        .append(desc.getValue())
                        .append(']');
            }
            text.append('\n');
        }
        return text.toString();
    }

    public String getMusicName() {
        return musicName;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean hasDownloads() {
        // Only a positive downloadStatus counts; zero and negatives do not.
        return downloadStatus > 0;
    }

    public boolean exists2() {
        // Needs the effect file, and for typeId 8 also the file at getModelPath.
        boolean rv = new File(getEffectFilePath()).exists();
        if (typeId == 8) rv &= (new File(getModelPath())).exists();
        return rv;
    }

    // The entity constructor
    public EffectBean(
            final int typeId,
            final String typeName,
            final String name,
            final String iconName,
            final String rootPath,
            final int maxFaces) {
        // Sets only the final fields. version starts at 1, selected and isLocal at false, and the
        // rest keep Java defaults until their setters run.
        this.typeId = typeId;
        this.typeName = typeName;
        this.name = name;
        this.iconName = iconName;
        this.rootPath = rootPath;
        this.maxFaces = maxFaces;
    }

    private final String name;

    private final String iconName;

    public boolean enabled;

    private boolean selected = false;

    private final int typeId;

    /**
     * Cache for getResource.
     */
    private EffectResource resource;

    private final String typeName;

    private int version = 1;

    private Locale locale;

    private boolean isLocal = false;

    private String fileName = null;

    private int state;

    private int downloadStatus;

    private String downloadUrl;

    /**
     * Language code to description text; null until addDescription or a successful
     * loadDescriptions.
     */
    private Map<String, String> descriptions;

    /**
     * Bytes of the map as last loaded or written; null means serializeDescriptions must rebuild
     * them.
     */
    private byte[] serializedDescriptions;

    private final int maxFaces;

    private String musicName;

    private final String rootPath;

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and each 1/0 int says whether
     * the optional value after it exists. enabled, locale, isLocal, state, downloadStatus,
     * downloadUrl, resource and the byte cache aren't in the parcel, so the copy keeps defaults
     * for them.
     */
    protected EffectBean(Parcel in) {
        this.typeId = in.readInt();
        this.maxFaces = in.readInt();
        this.typeName = in.readString();
        this.name = in.readString();
        this.iconName = in.readString();
        if (in.readInt() != 0) {
            musicName = in.readString();
        }
        boolean b = (in.readInt() == 1);
        if (b) {
            fileName = in.readString();
        }
        this.rootPath = in.readString();
        selected = in.readInt() == 1;
        this.version = in.readInt();
        b = (in.readInt() == 1);
        if (b) {
            this.descriptions = new HashMap<>();
            // Entries go into the new HashMap, using HashMap's class loader to read the values.
            in.readMap(this.descriptions, HashMap.class.getClassLoader());
        }
    }

    /**
     * Android uses CREATOR to rebuild single beans and arrays of beans from a Parcel.
     */
    public static final Creator<EffectBean> CREATOR = new Creator<EffectBean>() {
        @Override
        public EffectBean createFromParcel(Parcel in) {
            return new EffectBean(in);
        }

        @Override
        public EffectBean[] newArray(int size) {
            return new EffectBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel's format; any change must be mirrored in the Parcel
        // constructor.
        dest.writeInt(this.typeId);
        dest.writeInt(this.maxFaces);
        dest.writeString(this.typeName);
        dest.writeString(this.name);
        dest.writeString(this.iconName);
        // The presence flag lets the reader tell a missing string apart from the field that
        // follows.
        dest.writeInt(musicName != null ? 1 : 0);
        if (musicName != null) {
            dest.writeString(musicName);
        }

        boolean b = (fileName != null);
        dest.writeInt(b ? 1 : 0);
        if (b) {
            dest.writeString(this.fileName);
        }
        // rootPath has no flag because writeString can carry null.
        dest.writeString(this.rootPath);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(version);
        b = (descriptions != null);
        dest.writeInt(b ? 1 : 0);
        if (b) {
            dest.writeMap(this.descriptions);
        }
    }
}
