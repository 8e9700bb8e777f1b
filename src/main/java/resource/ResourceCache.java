package resource;

import android.net.Uri;

import buffer.BitmapCache;
import buffer.Buffer;
import buffer.BufferResource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The buffers of the most recently used images, up to the capacity. An image pushed out keeps its
 * buffers only as weak references, which the service releases at its end if they are still about.
 */
public class ResourceCache {
    public final LinkedHashMap<Uri, BufferResource> resources;
    public final ArrayList<WeakReference<Buffer>> bufferReferences = new ArrayList<>();
    public final BitmapCache bitmapCache = new BitmapCache();

    public ResourceCache(int capacity) {
        this.resources = new LinkedHashMap<Uri, BufferResource>(capacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Uri, BufferResource> eldest) {
                if (size() <= capacity) {
                    return false;
                }
                for (Buffer buffer : eldest.getValue().buffers) {
                    bufferReferences.add(new WeakReference<>(buffer));
                }
                return true;
            }
        };
    }

    public synchronized BufferResource obtain(Uri uri) {
        BufferResource resource = this.resources.get(uri);
        if (resource == null) {
            resource = new BufferResource(String.valueOf(uri), this.bitmapCache);
            this.resources.put(uri, resource);
        }
        return resource;
    }
}
