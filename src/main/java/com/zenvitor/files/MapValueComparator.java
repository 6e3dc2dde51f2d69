package com.zenvitor.files;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders maps by the value under one key, ascending. Values that both parse as numbers (such as
 * a distance "1.25") are compared as numbers, others as text; a missing value sorts last.
 */
public class MapValueComparator implements Comparator<Map<String, String>> {

    private final String key;

    public MapValueComparator(String key) {
        this.key = key;
    }

    @Override
    public int compare(Map<String, String> first, Map<String, String> second) {
        String a = first.get(key);
        String b = second.get(key);
        if (a == null || b == null) {
            // A missing value sorts after any present one. Two missing values are equal.
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        try {
            // Values are trimmed so that " 1.25" parses. Numbers order numerically, so "9" comes
            // before "10", while as text "10" would come first.
            return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
        } catch (NumberFormatException e) {
            // If either value is not a number, both are compared as text.
            return a.compareTo(b);
        }
    }
}
