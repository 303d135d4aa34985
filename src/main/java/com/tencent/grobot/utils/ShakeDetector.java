/*
 * Registers itself as the accelerometer listener on start and unregisters on stop. Each reading is
 * scaled to g. A reading whose magnitude passes the threshold fires the listener, unless the last
 * firing was within the interval. lastShakeTime is the only state kept between readings.
 */
package com.tencent.grobot.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the device is shaken: an acceleration above 2.5 g, at most once a
 * second, while started.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_G = 2.5f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    public interface OnShakeListener {
        void onShake();
    }

    private final SensorManager sensorManager;
    private OnShakeListener listener;
    /**
     * Starts at 0, so the first strong reading always fires.
     */
    private long lastShakeTime;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device without an accelerometer, no shake is ever reported.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // Gravity is included, so a device at rest reads about 1 g; for example, (20, 15, 10) m/s²
        // gives about (2.04, 1.53, 1.02) g, a magnitude of 2.75, which is above 2.5. The gap since
        // the last firing must exceed 1000 ms strictly.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD_G && now - lastShakeTime > SHAKE_INTERVAL_MS) {
            // Updated even when no listener is set, so the rate limit still holds.
            lastShakeTime = now;
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
