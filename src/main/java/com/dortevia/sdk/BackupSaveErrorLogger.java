/*
 * Error callback for a cache action: a non-null error is logged with Logger.error and its
 * exception, and a null error logs nothing.
 */
package com.dortevia.sdk;

import com.dortevia.sdk.utils.Logger;

class BackupSaveErrorLogger implements ErrorCallback {

    final CacheManager manager;

    BackupSaveErrorLogger(CacheManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(Exception e) {
        if (e != null) {
            Logger.error(StringDecoder.decrypt(""), e);
        }
    }
}
