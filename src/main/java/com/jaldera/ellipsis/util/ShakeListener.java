/*
 * Detects shakes from the accelerometer. The constructor registers the listener at once, and each
 * reading that comes at least 70 ms after the last accepted one is compared with it; onShake fires
 * when the change per millisecond, scaled by 10000, reaches 3000. The callback can be set after
 * construction, and readings taken before then are measured but not reported. stop unregisters the
 * listener and start registers it again.
 */
package com.jaldera.ellipsis.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：监听加速度传感器，手机晃动足够快时回调 onShake。创建时即开始监听，stop 停止
 */
public class ShakeListener implements SensorEventListener {

	/** 两次检测的最短间隔（毫秒） */
	private static final int UPDATE_INTERVAL = 70;
	/** 晃动速度的阈值 */
	private static final int SPEED_THRESHOLD = 3000;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * Last accepted reading. All values start at zero and lastUpdateTime starts at 0, so the first
	 * interval spans the whole clock value and the first reading can never count as a shake.
	 */
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		// Readings closer together than this are dropped without updating the stored values, so
		// the next delta spans the whole gap since the last accepted reading.
		if (interval < UPDATE_INTERVAL)
			return;
		lastUpdateTime = now;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// Example: a change of (3, 4, 0) over 100 ms gives 5 / 100 * 10000 = 500, which is below
		// the threshold. At the shortest allowed gap of 70 ms, a change of magnitude about 21 is
		// needed to reach 3000.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
