package com.dortevia.sdk;

import com.dortevia.sdk.utils.Logger;

class ObjectSaveErrorLogger implements ErrorHandler {

    final com.dortevia.sdk.CacheManager manager;

    ObjectSaveErrorLogger(com.dortevia.sdk.CacheManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(Exception e) {
        if (e != null) {
            Logger.error(DorteviaCodeExperimentListener.StringDecoder.decrypt(""), e);
        }
    }
}
