/*
 * Watches the accelerometer and calls the registered listener whenever the total acceleration
 * reaches twice Earth gravity. The constructor already calls start, so listening begins at
 * creation, and readings that arrive before setOnShakeListener are dropped by the null check. The
 * started flag makes start and stop safe to repeat, and it becomes true only when registerListener
 * reports success.
 */
package com.pelrimex.common.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：创建即开始监听，加速度超过阈值时回调（在 UI 线程）。start/stop 可重复调用。
 */
public class ShakeListener implements SensorEventListener {

	/** 摇动回调 */
	public interface OnShakeListener {
		void onShake();
	}

	// 加速度达到重力加速度的倍数即视为摇动
	private static final float SHAKE_THRESHOLD = 2.0f;

	private Context context;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean started = false;

	public ShakeListener(Context c) {
		this.context = c;
		start();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.onShakeListener = listener;
	}

	/** 开始监听加速度传感器 */
	public void start() {
		if (started) {
			return;
		}
		// The manager is looked up again on every start; if it or the accelerometer is missing,
		// started stays false and stop does nothing.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// 不指定 Handler 时回调在主线程
			started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** 停止监听 */
	public void stop() {
		if (started) {
			sensorManager.unregisterListener(this);
			started = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The vector length is divided by gravity, so a phone at rest reads about 1.0; a reading
		// of (15, 10, 5) gives sqrt(350), about 18.7, which is 1.9g and just under the threshold.
		double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (force >= SHAKE_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
