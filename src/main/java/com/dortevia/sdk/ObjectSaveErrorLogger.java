/*
 * Error callback for the write task that CacheManager.saveJsonObject starts; it logs a non-null
 * exception and ignores null, which means success.
 */
package com.dortevia.sdk;

import com.dortevia.sdk.utils.Logger;

class ObjectSaveErrorLogger implements ErrorCallback {

    final CacheManager manager;

    ObjectSaveErrorLogger(CacheManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(Exception e) {
        if (e != null) {
            Logger.error(StringDecoder.decrypt(""), e);
        }
    }
}
