/*
 * Collects device motion readings through static state that must be used in order: initialize,
 * then start, then getData as often as needed, then stop. start registers gravity, linear
 * acceleration and gyroscope listeners, and adds legacy orientation, accelerometer and magnetic
 * field only as fallbacks when preferred sensors are missing. Each listener copies its latest
 * three values into a shared array. getData packs flags and values into one caller buffer, derives
 * orientation from accelerometer and magnetic field when both exist, and adjusts axes on devices
 * whose natural orientation is landscape.
 */
package fuel.fy_libraries.fy_sensors;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FY_Sensors2 {

	/**
	 * Null until start and again after stop; registerListener and stop dereference it, so both
	 * need start to have run.
	 */
	private static SensorManager sensorManager;
	/**
	 * Holds each listener whose sensor was found, so stop can unregister them; initialize creates
	 * it, so initialize must precede start.
	 */
	private static List<SensorEventListener> listeners;

	/**
	 * Scratch buffers reused by getData: a 3x3 matrix from getRotationMatrix and the three angles
	 * getOrientation derives from it.
	 */
	private static float[] rotation = new float[9];
	private static float[] orientation = new float[3];
	
	/**
	 * Each flag records whether registration succeeded, not whether an event has arrived; until
	 * one does, its values stay at the zeros initialize set.
	 */
	private static boolean hasGravity;
	private static float[] gravityValues;
	
	private static boolean hasGyroscope;
	private static float[] gyroscopeValues;
	
	private static boolean hasLinearAcceleration;
	private static float[] linearAccelerationValues;
	
	private static boolean hasAccelerometer;
	private static float[] accelerometerValues;
	
	private static boolean hasMagneticField;
	private static float[] magneticFieldValues;
	
	private static boolean hasLegacyOrientation;
	private static float[] legacyOrientationValues;
	
	private static boolean compensateForOrientation;

	/**
	 * Resets everything without unregistering, so live listeners would be lost unless stop runs
	 * first.
	 */
	public static void initialize () {
		sensorManager = null;

		hasGravity = false;
		hasGyroscope = false;
		hasLinearAcceleration = false;
		hasAccelerometer = false;
		hasMagneticField = false;
		hasLegacyOrientation = false;
		
		listeners = new ArrayList<SensorEventListener>();

		gravityValues = new float[3];
		gyroscopeValues = new float[3];
		linearAccelerationValues = new float[3];
		accelerometerValues = new float[3];
		magneticFieldValues = new float[3];
		legacyOrientationValues = new float[3];

		compensateForOrientation = false;
	}

	public static boolean isStarted () {
		return sensorManager != null;
	}

	public static void start (final Activity activity) {

		compensateForOrientation = !isNaturallyPortrait(activity);

		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

		hasGravity = registerListener(Sensor.TYPE_GRAVITY, 
				new SensorEventListener() {
					@Override public void onAccuracyChanged (Sensor sensor, int accuracy) {}

					@Override public void onSensorChanged (SensorEvent event) {
						System.arraycopy(event.values, 0, gravityValues, 0, 3);
					}
				});
		
		hasLinearAcceleration = registerListener(Sensor.TYPE_LINEAR_ACCELERATION, 
				new SensorEventListener() {
					@Override public void onAccuracyChanged (Sensor sensor, int accuracy) {}

					@Override public void onSensorChanged (SensorEvent event) {
						System.arraycopy(event.values, 0, linearAccelerationValues, 0, 3);
					}
				});
		
		hasGyroscope = registerListener(Sensor.TYPE_GYROSCOPE, 
				new SensorEventListener() {
					@Override public void onAccuracyChanged (Sensor sensor, int accuracy) {}

					@Override public void onSensorChanged (SensorEvent event) {
						System.arraycopy(event.values, 0, gyroscopeValues, 0, 3);
					}
				});
		
		//	If no gyro found, try legacy orientation sensor
		if (!hasGyroscope) {
			hasLegacyOrientation = registerListener(Sensor.TYPE_ORIENTATION, 
					new SensorEventListener() {
						@Override public void onAccuracyChanged (Sensor sensor, int accuracy) {}

						@Override public void onSensorChanged (SensorEvent event) {
							System.arraycopy(event.values, 0, legacyOrientationValues, 0, 3);
						}
					});
		}
		
		// With gravity and a gyroscope both present, no accelerometer is requested, and the
		// accelerometer, magnetic field and derived orientation flags in getData stay 0.
		if (!hasGravity || (!hasGyroscope && !hasLegacyOrientation)) {
			hasAccelerometer = registerListener(Sensor.TYPE_ACCELEROMETER, 
					new SensorEventListener() {
						@Override public void onAccuracyChanged (Sensor sensor, int accuracy) {}

						@Override public void onSensorChanged (SensorEvent event) {
							System.arraycopy(event.values, 0, accelerometerValues, 0, 3);
						}
					});
		}
		
		// The magnetic field exists only to pair with the accelerometer for derived orientation,
		// when no rotation source was found.
		if (!hasGyroscope && !hasLegacyOrientation && hasAccelerometer) {
			hasMagneticField = registerListener(Sensor.TYPE_MAGNETIC_FIELD, 
					new SensorEventListener() {
						@Override public void onAccuracyChanged (Sensor sensor, int accuracy) {}

						@Override public void onSensorChanged (SensorEvent event) {
							System.arraycopy(event.values, 0, magneticFieldValues, 0, 3);
						}
					});
		}
	}

	public static void stop () {
		for (SensorEventListener listener : listeners) {
			sensorManager.unregisterListener(listener);
		}

		listeners.clear();
		sensorManager = null;
	}

	/**
	 * Needs at least 28 slots, filled as seven blocks of a 1 or 0 flag plus three values: 0
	 * gravity, 4 gyroscope, 8 linear acceleration, 12 accelerometer, 16 magnetic field, 20 derived
	 * orientation, 24 legacy orientation.
	 */
	public static void getData (float[] data) {
		data[0] = hasGravity ? 1.0f : 0;
		System.arraycopy(gravityValues, 0, data, 1, 3);
		
		data[4] = hasGyroscope ? 1.0f : 0;
		System.arraycopy(gyroscopeValues, 0, data, 5, 3);
		
		data[8] = hasLinearAcceleration ? 1.0f : 0;
		System.arraycopy(linearAccelerationValues, 0, data, 9, 3);
		
		data[12] = hasAccelerometer ? 1.0f : 0;
		System.arraycopy(accelerometerValues, 0, data, 13, 3);
		
		data[16] = hasMagneticField ? 1.0f : 0;
		System.arraycopy(magneticFieldValues, 0, data, 17, 3);
		
		// If getRotationMatrix fails, the flag at 20 is 0 and slots 21 to 23 keep whatever the
		// caller left there.
		boolean hasDerivedOrientation = hasAccelerometer && hasMagneticField;
		if (hasDerivedOrientation) {
			hasDerivedOrientation &= SensorManager.getRotationMatrix(rotation, null, accelerometerValues, magneticFieldValues);
		}

		data[20] = hasDerivedOrientation ? 1.0f : 0;
		if (hasDerivedOrientation) {
			SensorManager.getOrientation(rotation, orientation);
			data[21] = orientation[0];
			data[22] = orientation[1];
			data[23] = orientation[2];
		}
		
		data[24] = hasLegacyOrientation ? 1.0f : 0;
		System.arraycopy(legacyOrientationValues, 0, data, 25, 3);
		
		// Swaps gyroscope x and y, and the first two derived orientation values.
		if (compensateForOrientation) {
			//Compensate for orientation
			float tmp = data[5];
			data[5] = data[6];
			data[6] = tmp;
			
			tmp = data[21];
			data[21] = data[22];
			data[22] = tmp;
		}
		
		// Cleared after every read, so a call with no new event since the last reports zeros here,
		// while other sensors keep their last values.
		Arrays.fill(gyroscopeValues, 0);
		Arrays.fill(linearAccelerationValues, 0);
	}

	/**
	 * Returns false when no default sensor of that type exists; a found sensor's listener is
	 * stored before registering, so stop unregisters it even if registration failed.
	 */
	private static boolean registerListener (int type, SensorEventListener listener) {
		boolean success = false;

		Sensor sensor = sensorManager.getDefaultSensor(type);
		if (sensor == null) {
			success = false;
		} else {
			listeners.add(listener);
			success = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
		}

		return success;
	}

	/**
	 * Example: ROTATION_0 with a landscape configuration, or ROTATION_90 with a portrait one,
	 * returns false; any other combination returns true.
	 */
	private static boolean isNaturallyPortrait (Activity activity) {
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Configuration config = activity.getResources().getConfiguration();
		int rotation = windowManager.getDefaultDisplay().getRotation();
		return !(((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT));
	}
	
}
