/*
 * Flattens a string map into one array that alternates keys and values, a form an intent extra can
 * carry.
 */
package net.ixletro.android.taskerm;

import java.util.Map;

/**
 * Maps flattened for intent extras.
 */
public class MapUtils {

    /** Keys and values in turn, {key1, value1, key2, value2, ...}, or null for an empty map. */
    public static String[] toArray(Map<String, String> map) {
        if ((map == null) || map.isEmpty())
            return null;
        // The array is twice the map's size, so {a=1, b=2} gives four elements; pairs follow the
        // map's iteration order.
        String[] result = new String[map.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            result[i++] = entry.getKey();
            result[i++] = entry.getValue();
        }
        return result;
    }
}
