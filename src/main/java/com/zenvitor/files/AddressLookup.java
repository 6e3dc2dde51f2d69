package com.zenvitor.files;

/**
 * Holder of the callback through which address lookups (geocoding by name or by coordinates)
 * hand back their result.
 */
public final class AddressLookup {

    /**
     * No instances: the class only scopes LocationResultListener. requestTag and requestExtra come
     * back exactly as the caller gave them, so a caller can tell which of its lookups a result
     * answers.
     */
    private AddressLookup() {
    }

    /**
     * The result of one lookup.
     */
    public interface LocationResultListener {
        /**
         * @param address         the formatted address
         * @param latitude        the latitude of the place
         * @param longitude       the longitude of the place
         * @param originalResponse the raw reply of the lookup, or "" when there is none
         * @param state           the state (province) name
         * @param country         the country name, or null when unknown
         * @param requestTag      the tag the caller gave the request
         * @param requestExtra    the object the caller gave the request
         */
        void onLocationResult(String address, double latitude, double longitude, String originalResponse,
                              String state, String country, String requestTag, Object requestExtra);
    }
}
