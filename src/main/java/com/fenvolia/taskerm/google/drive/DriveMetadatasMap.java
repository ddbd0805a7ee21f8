/*
 * Map from file id strings to DriveMetadatasV3 values, built on HashMap. The overridden Map
 * methods check argument types first: a key that is not a String, or a value that is not a
 * DriveMetadatasV3, gets false, null or the supplied default instead of a lookup. Arguments of the
 * right type go to the typed helpers, which call the HashMap code through super, so overrides and
 * helpers never call back into each other. put is inherited unchanged.
 */
package com.fenvolia.taskerm.google.drive;

import com.fenvolia.taskerm.google.drive.io.DriveMetadatasV3;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class DriveMetadatasMap extends HashMap {

    /**
     * Returns defaultFiles only when fileId has no entry; an id mapped to null gives null, as
     * HashMap.getOrDefault does.
     */
    public DriveMetadatasV3 fileOrDefault(String fileId, DriveMetadatasV3 defaultFiles) {
        return (DriveMetadatasV3) super.getOrDefault(fileId, defaultFiles);
    }

    public Set entryPairs() {
        return super.entrySet();
    }

    public boolean containsFile(DriveMetadatasV3 files) {
        return super.containsValue(files);
    }

    public boolean hasFileId(String fileId) {
        return super.containsKey(fileId);
    }

    public DriveMetadatasV3 getFile(String fileId) {
        return (DriveMetadatasV3) super.get(fileId);
    }

    public Set fileIds() {
        return super.keySet();
    }

    /**
     * Removes the entry only if fileId maps to a value equal to files, and returns whether it did.
     */
    public boolean removeFile(String fileId, DriveMetadatasV3 files) {
        return super.remove(fileId, files);
    }

    public DriveMetadatasV3 removeById(String fileId) {
        return (DriveMetadatasV3) super.remove(fileId);
    }

    public Collection files() {
        return super.values();
    }

    @Override
    public final boolean containsKey(Object key) {
        // A non-String key answers false without a lookup, so containsKey(42) is false.
        if (key instanceof String) {
            return hasFileId((String) key);
        }
        return false;
    }

    @Override
    public final boolean containsValue(Object value) {
        if (value instanceof DriveMetadatasV3) {
            return containsFile((DriveMetadatasV3) value);
        }
        return false;
    }

    public int count() {
        return super.size();
    }

    /**
     * Returns HashMap's live entry view, so removing through it changes this map.
     */
    @Override
    public final Set<Map.Entry<String, DriveMetadatasV3>> entrySet() {
        return entryPairs();
    }

    @Override
    public final Object get(Object key) {
        if (key instanceof String) {
            return getFile((String) key);
        }
        return null;
    }

    /**
     * With a String key the default is cast to DriveMetadatasV3, so on that path it must be that
     * type or null; with any other key the default is returned as is.
     */
    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        if (key instanceof String) {
            return fileOrDefault((String) key, (DriveMetadatasV3) defaultValue);
        }
        return defaultValue;
    }

    @Override
    public final Set<String> keySet() {
        return fileIds();
    }

    @Override
    public final Object remove(Object key) {
        if (key instanceof String) {
            return removeById((String) key);
        }
        return null;
    }

    @Override
    public final boolean remove(Object key, Object value) {
        // The key must be a String and the value a DriveMetadatasV3; otherwise nothing is removed
        // and the result is false.
        if (key instanceof String) {
            if (value instanceof DriveMetadatasV3) {
                return removeFile((String) key, (DriveMetadatasV3) value);
            }
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    @Override
    public final Collection<DriveMetadatasV3> values() {
        return files();
    }
}
