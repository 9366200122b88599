package com.dortevia.sdk.network;

/**
 * The server environment that the network client sends its requests to.
 */
public enum RequestType {
    /**
     * RequestTypeOrdinalMap maps only SECONDARY, ALTERNATE and ALTERNATE_PATH; the others map to
     * 0.
     */
    DEFAULT,
    PRIMARY,
    SECONDARY,
    ALTERNATE,
    ALTERNATE_PATH,
    FALLBACK
}
