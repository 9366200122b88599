package com.dortevia.sdk;

import com.dortevia.sdk.utils.Logger;

class ClearErrorLogger implements ErrorCallback {

    final com.dortevia.sdk.CacheManager manager;

    ClearErrorLogger(com.dortevia.sdk.CacheManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(Exception e) {
        if (e != null) {
            Logger.error(StringDecoder.decrypt(""), e);
        }
    }
}
