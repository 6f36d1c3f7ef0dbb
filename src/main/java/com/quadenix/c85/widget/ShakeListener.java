/*
 * Listens to the default accelerometer between start and stop and compares each reading with the
 * previous one. When the summed change on the three axes passes the threshold and the last
 * reported shake is at least MIN_INTERVAL old, it calls the shake callback.
 */
package com.quadenix.c85.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇监听: reports a shake when the acceleration changes by more than SHAKE_THRESHOLD between
 * two readings, at most once per MIN_INTERVAL. Readings arrive on the main thread.
 */
public class ShakeListener implements SensorEventListener {
	private static final float SHAKE_THRESHOLD = 15;// m/s², |dx|+|dy|+|dz|
	private static final long MIN_INTERVAL = 1000;// 两次摇动的最小间隔(毫秒)

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * False until the first reading after start, so no change is measured against a reading taken
	 * before a stop.
	 */
	private boolean hasLast;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastShakeTime;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/** 开始监听 */
	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			hasLast = false;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** 停止监听; calling it twice is harmless. */
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (hasLast) {
			// Example: from (0, 9.8, 0) to (10, 0, 8) the sum is 10 + 9.8 + 8 = 27.8, above 15.
			float delta = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
			long now = SystemClock.elapsedRealtime();// 不受改系统时间影响
			if (delta > SHAKE_THRESHOLD && now - lastShakeTime >= MIN_INTERVAL) {
				lastShakeTime = now;
				if (onShakeListener != null) {
					onShakeListener.onShake();
				}
			}
		}
		// Every reading becomes the reference for the next one, whether it counted as a shake or
		// not.
		lastX = x;
		lastY = y;
		lastZ = z;
		hasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
