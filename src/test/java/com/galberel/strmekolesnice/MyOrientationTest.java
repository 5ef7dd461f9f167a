package com.galberel.strmekolesnice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.galberel.strmekolesnice.position.MyOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** One test, since MyOrientation keeps its sensor values in static fields. */
@RunWith(RobolectricTestRunner.class)
public class MyOrientationTest {
	private ShadowSensorManager sensors;

	private void send(int type, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
				.setValues(values).setTimestamp(1).build());
	}

	private static int[] normal() {
		return new int[] { MyOrientation.getHeading(), MyOrientation.getPitch(), MyOrientation.getRoll() };
	}

	private static int[] xy() {
		return new int[] { MyOrientation.getXYHeading(), MyOrientation.getXYPitch(), MyOrientation.getXYRoll() };
	}

	@Test
	public void gettersGiveTheAveragedAndCorrectedOrientation() {
		Context app = RuntimeEnvironment.getApplication();
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION })
			sensors.addSensor(ShadowSensor.newInstance(type));
		MyOrientation.initSensorManager(app);
		MyOrientation.registerSensorListener();

		// Nothing changes until all three sensors have reported
		send(Sensor.TYPE_ORIENTATION, 300, 10, 20);
		send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f); // lying flat
		assertArrayEquals(new int[3], normal());
		assertArrayEquals(new int[3], xy());

		// The top of the device points east: heading 90, averaged over ten samples that start at 0
		send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
		send(Sensor.TYPE_ORIENTATION, 300, 10, 20);
		assertArrayEquals(new int[] { 9, 0, 0 }, normal());
		// Heading 300 + 90 wraps to 30, roll 20 becomes -110
		assertArrayEquals(new int[] { 3, 1, -11 }, xy());
		send(Sensor.TYPE_ORIENTATION, 300, 10, 20);
		assertArrayEquals(new int[] { 18, 0, 0 }, normal());
		assertArrayEquals(new int[] { 6, 2, -22 }, xy());

		// Near north the values come back raw: heading 355 on both
		float north = (float) Math.toRadians(5);
		send(Sensor.TYPE_MAGNETIC_FIELD, 20 * (float) Math.sin(north), 20 * (float) Math.cos(north), -40);
		send(Sensor.TYPE_ORIENTATION, 265, 10, 20);
		assertEquals(355, normal()[0], 1); // truncated from a float
		assertArrayEquals(new int[] { 0, 0 }, new int[] { normal()[1], normal()[2] });
		assertArrayEquals(new int[] { 355, 10, -110 }, xy());
	}
}
