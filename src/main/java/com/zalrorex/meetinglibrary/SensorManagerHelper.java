/*
 * Detects shaking from the default accelerometer and reports it both to a listener and through a
 * static flag. The constructor registers the listener at once, so readings keep arriving until
 * stop is called. Each accepted reading is compared with the previous accepted one, and the change
 * per elapsed millisecond decides whether it counts as a shake.
 */
package com.zalrorex.meetinglibrary;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorManagerHelper implements SensorEventListener {
    /**
     * Set to 1 by a reading that counts as a shake, and set back to 0 by the next accepted reading
     * that does not.
     */
    public static int SensorKey=0;
    private SensorManager sensorManager;
    private Sensor sensor;
    private Context context;

    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private final int SPEED_THRESHOLD = 400;// 这个值可以调整来控制晃动的灵敏程度
    private final int UPDATE_INTERVAL_TIME = 30;// 这里表示每过多少毫秒，做一次检测

    private OnShakeListener onShakeListener;

    public SensorManagerHelper(Context context) {
        this.context = context;
        start();
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    // 释放资源
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastUpdateTime;
        // A reading that comes less than 30 ms after the last accepted one is dropped, and the
        // stored axes are not updated for it.
        if (timeInterval < UPDATE_INTERVAL_TIME){
            return;}
        lastUpdateTime = currentTime;

        // 传感器信息改变时执行该方法
        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;
        double speed = Math.sqrt( deltaX * deltaX +deltaY * deltaY +deltaZ * deltaZ);
        // Example: a change of 1.2 across the three axes over 30 ms gives 1.2 / 30 * 10000 = 400,
        // which just meets the threshold. The first reading is compared with zeros over the whole
        // time since the epoch, so its speed stays far below the threshold.
        speed=speed/timeInterval*10000;
        if (speed>=SPEED_THRESHOLD){
            SensorKey=1;
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }else {
            SensorKey=0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        public void onShake();
    }
}
