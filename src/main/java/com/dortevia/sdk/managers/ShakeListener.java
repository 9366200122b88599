/*
 * Called once each time the shake detector counts a complete shake.
 */
package com.dortevia.sdk.managers;

public interface ShakeListener {
    void onShake();
}
