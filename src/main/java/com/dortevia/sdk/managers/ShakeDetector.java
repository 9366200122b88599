/*
 * Turns accelerometer readings into shake callbacks. init gets the sensor manager and default
 * accelerometer and registers this object for readings. Each reading has a per-axis gravity
 * estimate removed, and the largest remaining axis value counts as strong movement at 5 or more.
 * Four strong readings within 500 ms of the first fire the listener and restart the count.
 */
package com.dortevia.sdk.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dortevia.sdk.utils.Logger;

public class ShakeDetector implements SensorEventListener {

    private ShakeListener listener;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Starts at zero and moves 20% toward each new reading, so the first readings count mostly as
     * motion.
     */
    private float[] gravity = new float[3];
    private int shakeCount;
    private long lastShakeTime;

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before registerListener or unregisterListener, which use the sensor manager set
     * here.
     */
    public void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(StringCipher.decrypt(""));
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        registerListener();
    }

    public void registerListener() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterListener() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float force = computeShakeForce(event);
        if (force >= 5) {
            if (shakeCount == 0) {
                shakeCount ++;
                lastShakeTime = System.currentTimeMillis();
            } else {
                // The window runs from the first counted reading, not the latest: strong readings
                // at 0, 200, 400 and 450 ms reach 4 and fire, while one at 600 ms starts a fresh
                // count of 1.
                if ((System.currentTimeMillis() - lastShakeTime) >= 500) { //have to reset shake count
                    resetShakeCount();
                    shakeCount++;
                } else {
                    shakeCount++;
                    Logger.debug(StringCipher.decrypt("") + shakeCount);
                    if (shakeCount >= 4) {
                        if (listener != null)
                            listener.onShake();
                        resetShakeCount();
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private float computeShakeForce(SensorEvent event) {
        gravity[0] = lowPassFilter(event.values[0], 0);
        gravity[1] = lowPassFilter(event.values[1], 1);
        gravity[2] = lowPassFilter(event.values[2], 2);
        final float x = event.values[0] - gravity[0];
        final float y = event.values[1] - gravity[1];
        final float z = event.values[2] - gravity[2];
        // Compares signed values, so only a positive deviation on some axis can reach the
        // threshold.
        return Math.max(Math.max(x, y), z);
    }

    private float lowPassFilter(float current, int position) {
        return (0.8f * gravity[position]) + ((1 - 0.8f) * current);
    }

    private void resetShakeCount() {
        shakeCount = 0;
        lastShakeTime = System.currentTimeMillis();
    }
}
