/*
 * Tests FY_Sensors2 against Robolectric's sensor manager: each test launches the host, registers
 * shadow sensors of chosen types, starts the library, pushes events and reads its 28-float output.
 * That output is seven blocks of four floats (gravity, gyroscope, linear acceleration,
 * accelerometer, magnetic field, derived orientation, legacy orientation), each opening with a
 * flag the tests expect as 1 when the library uses that block and 0 otherwise.
 */
package fuel.fy_libraries.fy_sensors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import fuel.unity.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class FY_Sensors2Test {

	/**
	 * Expected angle, in radians, of the derived orientation in the flat-device cases.
	 */
	private static final float HALF_PI = (float) (Math.PI / 2);

	private ShadowSensorManager device;
	/**
	 * Reused by every read and sized for the seven blocks.
	 */
	private final float[] data = new float[28];

	@Before
	public void launch () {
		// Setting up the activity fills UnityPlayer.currentActivity, which every later call reads.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		device = shadowOf((SensorManager) UnityPlayer.currentActivity.getSystemService(Context.SENSOR_SERVICE));
	}

	private Sensor[] start (int... types) {
		Sensor[] sensors = new Sensor[types.length];
		for (int i = 0; i < types.length; i++) {
			sensors[i] = ShadowSensor.newInstance(types[i]);
			device.addSensor(sensors[i]);
		}
		// Sensors are added to the shadow manager before start is called.
		FY_Sensors2.initialize();
		FY_Sensors2.start(UnityPlayer.currentActivity);
		return sensors;
	}

	private void send (Sensor sensor, float... values) {
		device.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
	}

	/**
	 * Each call runs getData again, so two reads in a row are two separate reads.
	 */
	private float[] read (int from, int to) {
		FY_Sensors2.getData(data);
		return Arrays.copyOfRange(data, from, to);
	}

	@Test
	public void startPicksItsSources () {
		start(Sensor.TYPE_GRAVITY, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LINEAR_ACCELERATION,
				Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
		FY_Sensors2.getData(data);
		assertArrayEquals(new float[] {1, 1, 1, 0, 0, 0, 0},
				new float[] {data[0], data[4], data[8], data[12], data[16], data[20], data[24]}, 0);
		// Five sensors are present, but start registers listeners for only three of them.
		assertEquals(3, device.getListeners().size());
	}

	@Test
	public void withoutGyroscopeTheLegacyOrientationIsRead () {
		Sensor[] sensors = start(Sensor.TYPE_GRAVITY, Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER);
		send(sensors[1], 90, -10, 5);

		// Legacy block: the flag, then the event's three values unchanged; the gyroscope and
		// accelerometer flags stay 0.
		assertArrayEquals(new float[] {1, 90, -10, 5}, read(24, 28), 0);
		assertEquals(0, data[4], 0);
		assertEquals(0, data[12], 0);
	}

	@Test
	public void withOnlyAccelerometerAndMagneticFieldOrientationIsDerived () {
		Sensor[] sensors = start(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
		// Lying flat, the field's horizontal part along x: the top points west.
		send(sensors[0], 0, 0, 9.81f);
		send(sensors[1], 20, 0, -40);

		// Expected: the accelerometer block, the magnetic-field block, then derived orientation
		// with -π/2 in its first angle slot and 0 in the other two.
		assertArrayEquals(new float[] {1, 0, 0, 9.81f, 1, 20, 0, -40, 1, -HALF_PI, 0, 0}, read(12, 24), 1e-5f);
	}

	@Test
	public void getDataClearsGyroscopeAndLinearAccelerationAfterEachRead () {
		Sensor[] sensors = start(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ACCELEROMETER);
		send(sensors[0], 1, 2, 3);
		send(sensors[1], 4, 5, 6);
		send(sensors[2], 7, 8, 9);

		assertArrayEquals(new float[] {1, 1, 2, 3, 1, 4, 5, 6, 1, 7, 8, 9}, read(4, 16), 0);
		// The second read finds gyroscope and linear acceleration zeroed with their flags kept,
		// while the accelerometer still holds 7, 8, 9.
		assertArrayEquals(new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1, 7, 8, 9}, read(4, 16), 0);
	}

	@Test
	@Config(qualifiers = "land")
	public void aLandscapeNaturalDeviceSwapsItsAxes () {
		WindowManager windowManager = (WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
		// Landscape resources with rotation 0 describe a device whose natural orientation is
		// landscape.
		shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_0);

		Sensor[] sensors = start(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
		send(sensors[0], 0, 0, 9.81f);
		send(sensors[1], 20, 0, -40);
		// Same input as the portrait case, but -π/2 now lands in the second angle slot.
		assertArrayEquals(new float[] {1, 0, -HALF_PI, 0}, read(20, 24), 1e-5f);
		FY_Sensors2.stop();

		Sensor gyroscope = start(Sensor.TYPE_GYROSCOPE)[0];
		send(gyroscope, 1, 2, 3);
		// Gyroscope 1, 2, 3 reads back as 2, 1, 3: x and y are swapped.
		assertArrayEquals(new float[] {1, 2, 1, 3}, read(4, 8), 0);
	}

	@Test
	public void stopUnregistersEveryListener () {
		start(Sensor.TYPE_GRAVITY, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ACCELEROMETER);
		assertTrue(FY_Sensors2.isStarted());

		FY_Sensors2.stop();

		assertFalse(FY_Sensors2.isStarted());
		assertTrue(device.getListeners().isEmpty());
	}
}
