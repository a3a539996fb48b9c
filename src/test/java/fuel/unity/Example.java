/*
 * Walks through the plug-in end to end under Robolectric. It launches the host, feeds one
 * accelerometer reading and one magnetic-field reading to FY_Sensors2, prints each block of its
 * output and stops it. It then opens the web-view wrapper and prints the URL it loaded.
 */
package fuel.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import fuel.fy_libraries.fy_sensors.FY_Sensors2;
import fuel.fy_libraries.fy_system.FY_System_WebViewWrapper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The start of this plug-in here: Robolectric is the device and this class does the host's part,
 * as a Unity game's scripts would. Run: mvn -q test -Dtest=Example -Durl=https://example.com/
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run () {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		Activity activity = UnityPlayer.currentActivity;

		FY_Sensors2.initialize();
		ShadowSensorManager device = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magneticField = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		device.addSensor(accelerometer);
		device.addSensor(magneticField);
		// Both sensors are registered with the shadow manager before start is called.
		FY_Sensors2.start(activity);
		// A device tilted about x, with gravity split between y and z, about 9.81 in total.
		device.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0, 4.9f, 8.5f}).build(), accelerometer);
		device.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magneticField)
				.setValues(new float[] {15, 20, -40}).build(), magneticField);

		// Twenty-eight floats: seven blocks of four.
		float[] data = new float[28];
		FY_Sensors2.getData(data);
		String[] blocks = {"gravity", "gyroscope", "linear acceleration", "accelerometer", "magnetic field",
				"derived orientation", "legacy orientation"};
		for (int i = 0; i < blocks.length; i++) {
			// Block i spans indices 4i to 4i+3; for i = 5, derived orientation, that is 20 to 23.
			System.out.println(blocks[i] + ": " + Arrays.toString(Arrays.copyOfRange(data, 4 * i, 4 * i + 4)));
		}
		FY_Sensors2.stop();

		// The URL comes from the url system property, as in the run line above, with a default
		// when it is unset.
		FY_System_WebViewWrapper.show(activity, System.getProperty("url", "https://example.com/"), true, null);
		// show only starts an intent, so the wrapper activity is built from that intent here.
		FY_System_WebViewWrapper browser = Robolectric.buildActivity(FY_System_WebViewWrapper.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("browser loaded: " + shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
	}
}
