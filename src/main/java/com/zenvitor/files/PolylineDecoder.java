package com.zenvitor.files;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a route's encoded polyline (the "points" of an overview_polyline) into map
 * coordinates. Each coordinate is a delta from the previous one, stored as 5-bit chunks offset
 * by 63, with 1e5 precision.
 */
public class PolylineDecoder {

    public List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        // A null input gives an empty list.
        if (encoded == null) {
            return points;
        }
        int index = 0;
        int length = encoded.length();
        int lat = 0;
        int lng = 0;
        // Values come in lat/lng pairs. A truncated value ends decoding and keeps the points
        // already read.
        while (index < length) {
            int[] next = readValue(encoded, index);
            if (next == null) {
                break;
            }
            lat += next[0];
            index = next[1];
            next = readValue(encoded, index);
            if (next == null) {
                break;
            }
            lng += next[0];
            index = next[1];
            // The running sums are in units of 1e-5 degrees, so 2102770 becomes 21.0277.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /**
     * Reads one signed value starting at index; returns {value, next index}, or null when the
     * text ends in the middle of a value.
     */
    private static int[] readValue(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int b;
        do {
            if (index >= encoded.length()) {
                return null;
            }
            // Bit 0x20 of a chunk means more chunks follow. The low five bits are appended, least
            // significant first.
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        // An odd result is negative. For example, 3 gives ~1 = -2, and 4 gives 2.
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}
