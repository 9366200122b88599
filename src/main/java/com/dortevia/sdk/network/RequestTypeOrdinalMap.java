/*
 * Maps each RequestType ordinal to a case number for switches over that enum: SECONDARY is 1,
 * ALTERNATE is 2, ALTERNATE_PATH is 3, and any other constant stays 0.
 */
package com.dortevia.sdk.network;

class RequestTypeOrdinalMap {

    static final int[] $SwitchMap$com$dortevia$sdk$network$RequestType = new int[RequestType.values().length];

    static {
        // Catching NoSuchFieldError lets the class still load if one of these constants is absent
        // from the RequestType present at run time.
        try {
            $SwitchMap$com$dortevia$sdk$network$RequestType[RequestType.SECONDARY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dortevia$sdk$network$RequestType[RequestType.ALTERNATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dortevia$sdk$network$RequestType[RequestType.ALTERNATE_PATH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
