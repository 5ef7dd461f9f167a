/*
 * Resolves the launcher entry, builds that activity and prints the text of its visible text views,
 * depth first through the view tree. The optional press property clicks one contents button and
 * prints the screen it starts in the same way.
 */
package com.galberel.strmekolesnice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher entry and prints the
 * screen. With -Dpress=N it presses contents_buttonN and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		// The class comes from the launcher entry's name, so whatever activity the manifest marks
		// as launcher is built.
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		print(screen);
		String press = System.getProperty("press");
		if (press != null) {
			// The property is parsed as an int, so a value that is not a number throws
			// NumberFormatException. Assumes that the contents_button ids are consecutive.
			screen.findViewById(R.id.contents_button0 + Integer.parseInt(press)).performClick();
			Intent next = shadowOf(screen).getNextStartedActivity();
			print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Buttons are TextViews too, so their labels print. Children are visited even when their group
	 * is hidden, and each child is checked only on its own visibility.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
