/*
 * Copies a string map into a TreeMap ordered by String.compareTo, so keys sort by UTF-16 code
 * unit: "B" before "a", "10" before "9".
 */
package com.velrenix.app.utils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SortHelper {

    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        // Null yields a new empty map; an empty map is returned as is, not copied.
        if (map == null) {
            return new HashMap<>();
        }

        if (map.isEmpty()) {
            return map;
        }

        Map<String, String> sortMap = new TreeMap<>(new MapKeyComparator());

        sortMap.putAll(map);

        return sortMap;
    }

    static class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String s, String t1) {
            return s.compareTo(t1);
        }
    }

}
