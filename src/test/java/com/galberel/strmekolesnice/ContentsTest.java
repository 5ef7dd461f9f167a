/*
 * Robolectric tests of the contents screen. launch() resolves the launcher entry through the
 * package manager and builds Contents with that intent. The tests check the nine button labels,
 * that chapter button 4 opens Intro and button 8 opens PickATour, that Intro without extras shows
 * the introduction, and that the menu opens About and dials the SOS number.
 */
package com.galberel.strmekolesnice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.galberel.strmekolesnice.singles.About;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentsTest {

	static Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.galberel.strmekolesnice");
		// The first launcher match is used; with no match, get(0) throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		// Contents is named outright; the intent only carries the resolved launcher component.
		return Robolectric.buildActivity(Contents.class,
				main.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
	}

	@Test
	public void launcherOpensContentsWithNineLabelledButtons() {
		Activity contents = launch();
		int[] labels = { R.string.contents_label_0, R.string.contents_label_1, R.string.contents_label_2,
				R.string.contents_label_3, R.string.contents_label_4, R.string.contents_label_5,
				R.string.contents_label_6, R.string.contents_label_7, R.string.contents_label_8 };
		// Assumes that the ids contents_button0 to contents_button8 are consecutive, so button0 +
		// i reaches button i.
		for (int i = 0; i < 9; i++)
			assertEquals(contents.getString(labels[i]),
					((Button) contents.findViewById(R.id.contents_button0 + i)).getText().toString());
	}

	@Test
	public void chapterButtonOpensItsChapter() {
		Activity contents = launch();
		contents.findViewById(R.id.contents_button4).performClick();
		Intent next = shadowOf(contents).getNextStartedActivity();
		assertEquals(Intro.class.getName(), next.getComponent().getClassName());
		// Intro is built from the very intent the button started, so its extras pick the chapter
		// that starts with "Nature".
		Intro intro = Robolectric.buildActivity(Intro.class, next).setup().get();
		assertTrue(((TextView) intro.findViewById(R.id.intro_tv)).getText().toString().startsWith("Nature"));

		contents.findViewById(R.id.contents_button8).performClick();
		assertEquals(PickATour.class.getName(), shadowOf(contents).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void introWithoutChapterShowsTheIntroduction() {
		// With no intent, Intro falls back to the introduction text.
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		assertTrue(((TextView) intro.findViewById(R.id.intro_tv)).getText().toString().startsWith("Introduction"));
	}

	@Test
	public void menuOpensAboutAndDialsSos() {
		Activity contents = launch();
		shadowOf(contents).clickMenuItem(R.id.menu_about);
		Intent about = shadowOf(contents).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		About screen = Robolectric.buildActivity(About.class, about).setup().get();
		// The version line holds the version resource, which here contains "1.0".
		assertTrue(((TextView) screen.findViewById(R.id.about_version)).getText().toString().contains("1.0"));
		assertEquals(screen.getString(R.string.web_page), ((TextView) screen.findViewById(R.id.about_web_page)).getText().toString());

		shadowOf(contents).clickMenuItem(R.id.menu_sos_call);
		Intent dial = shadowOf(contents).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse(contents.getString(R.string.sos_call_number)), dial.getData());
		// The dial URI must use the tel scheme.
		assertEquals("tel", dial.getData().getScheme());
	}
}
