package com.dortevia.sdk.network;

class NetworkKindOrdinalMap {

    static final int[] $SwitchMap$com$dortevia$sdk$network$NetworkKind = new int[NetworkKind.values().length];

    static {
        try {
            $SwitchMap$com$dortevia$sdk$network$NetworkKind[NetworkKind.FIRST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dortevia$sdk$network$NetworkKind[NetworkKind.THIRD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dortevia$sdk$network$NetworkKind[NetworkKind.FOURTH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
