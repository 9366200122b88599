package com.dortevia.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * Writes a JSON value's text to a file in the cache dir, in the form that
 * {@link CacheManager#readCacheFile} reads, and reports the outcome to its handler.
 */
class CacheWriteTask {

    final String text;
    final String fileName;
    final File dir;
    final ErrorCallback handler;

    CacheWriteTask(Object json, String fileName, File dir, ErrorCallback handler) {
        // A null value is written as a null object, not as the text "null".
        this.text = json == null ? null : json.toString();
        this.fileName = fileName;
        this.dir = dir;
        this.handler = handler;
    }

    void execute() {
        // Overwrites any existing file. Errors opening or writing, such as a missing dir, reach
        // the handler instead of propagating.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName)))) {
            out.writeObject(text);
            handler.onComplete(null);
        } catch (Exception e) {
            handler.onComplete(e);
        }
    }
}
