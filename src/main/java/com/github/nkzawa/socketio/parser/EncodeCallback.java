/*
 * Receives the encoded pieces of one packet: the string form first, then any binary buffers.
 */
package com.github.nkzawa.socketio.parser;

public interface EncodeCallback {
    public void onEncoded(Object[] data);
}
