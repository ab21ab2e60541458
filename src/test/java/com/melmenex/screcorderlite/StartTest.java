/*
 * Builds the activity the manifest names as launcher, runs it through setup on a phone given free
 * storage, and checks what it shows: the main screen with two tabs, the logo activity started on
 * top, and both recorder time labels filled. The decor view is then drawn into an ARGB bitmap and
 * written out as a PNG.
 */
package com.melmenex.screcorderlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app as its host does: the manifest's launcher activity, on a phone with free space.
 * Saves what the screen shows to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsBothTabsAndRecorderTimes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		// getLaunchIntentForPackage resolves the MAIN and LAUNCHER entry of the manifest; loading
		// that class by name means a wrong launcher fails the class check rather than being
		// bypassed.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(ScTabMain.class, main);
		assertEquals(2, activity.getActionBar().getTabCount());
		assertEquals(activity.getString(R.string.title_section2), activity.getActionBar().getTabAt(1).getText());
		// The logo is on by default, so it opens over the main screen.
		assertEquals(LogoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// For max_time only the presence of the margin_time label is checked, not the time it
		// shows.
		String margin = ((TextView) activity.findViewById(R.id.max_time)).getText().toString();
		String one = ((TextView) activity.findViewById(R.id.one_max_time)).getText().toString();
		assertTrue(margin, margin.contains(activity.getString(R.string.margin_time)));
		assertTrue(one, one.endsWith("05:00:00"));

		View root = activity.getWindow().getDecorView();
		// setup has laid out the decor view, so its width and height size the bitmap; for PNG the
		// quality value of 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
