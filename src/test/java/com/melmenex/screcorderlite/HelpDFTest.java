/*
 * Robolectric tests that open HelpDF from the options menus of ScRecorderSetting, ScTabMain and
 * FolderManagerActivity. start builds each activity and waits out any dialog that setup showed. It
 * records the controller so that clearHooks can tear it down and null the static hooks both
 * activities expose. openHelp inflates the activity's own menu into a RoboMenu, selects the help
 * item and returns the fragment found by its tag. The settings test walks the dialog's view tree
 * and checks each listed help string by reflection.
 */
package com.melmenex.screcorderlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvalia.screcorder.folder.FolderManagerActivity;
import com.melmenex.screcorderlite.setting.ScRecorderSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J19: the help item of the menus opens HelpDF, which shows every help text. */
@RunWith(RobolectricTestRunner.class)
public class HelpDFTest {

	/**
	 * Each entry names a pair of string resources, sc_help_<entry>_title and sc_help_<entry>_ex,
	 * spelled as in the resources.
	 */
	private static final String[] TOPICS = {"widget", "noti", "bg", "pw", "quality", "logo", "ntime",
			"otime", "stime", "ptime", "mtime", "send", "selete", "new", "update", "no", "player", "error", "pro"};

	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	private <T extends Activity> T start(Class<T> c) throws InterruptedException {
		// Taken before setup so the wait below only covers a dialog this activity showed.
		Dialog before = ShadowDialog.getLatestDialog();
		ActivityController<T> ac = Robolectric.buildActivity(c).setup();
		started.add(ac);
		// ScTabMain scans its folder behind a progress dialog: let that finish first.
		Dialog d = ShadowDialog.getLatestDialog();
		// Stops at once when no new dialog appeared; otherwise it idles up to 250 passes of 20 ms
		// (5 s) while that dialog shows.
		for (int i = 0; i < 250 && d != before && d.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return ac.get();
	}

	@After
	public void clearHooks() {
		// Every activity a test started is torn down, including several in one test.
		for (ActivityController<?> ac : started) ac.pause().stop().destroy();
		ScRecorderSetting.onLocaleChange = null;
		ScRecorderSetting.onStateMain = null;
		ScRecorderSetting.onSendToParent = null;
		FolderManagerActivity.onSendToParent = null;
		FolderManagerActivity.onStateMain = null;
		FolderManagerActivity.ACTIVITY_LIFE = false;
	}

	/** Picks the help item of the activity's own options menu; returns the dialog it shows. */
	private HelpDF openHelp(Activity a) {
		// RoboMenu lets onCreateOptionsMenu inflate the real menu without an action bar.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(R.id.help_settings));
		shadowOf(Looper.getMainLooper()).idle();
		HelpDF df = (HelpDF) a.getFragmentManager().findFragmentByTag("help_df_tag");
		assertTrue(df.getDialog().isShowing());
		return df;
	}

	/**
	 * Depth-first collection; a Button's label is collected too, since Button extends TextView.
	 */
	private static void texts(View v, List<String> out) {
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	@Test
	public void settingsHelpShowsEveryTextAndCloses() throws Exception {
		ScRecorderSetting a = start(ScRecorderSetting.class);
		HelpDF df = openHelp(a);

		List<String> shown = new ArrayList<String>();
		texts(df.getView(), shown);
		for (String t : TOPICS) {
			for (String part : new String[]{"_title", "_ex"}) {
				// getField throws NoSuchFieldException when a resource is absent, which fails the
				// test.
				int id = R.string.class.getField("sc_help_" + t + part).getInt(null);
				String s = a.getString(id);
				// An empty resource string fails, so a blank help text can't pass by matching an
				// empty view.
				assertTrue("missing " + t + part, s.length() > 0 && shown.contains(s));
			}
		}

		// Help asked for again replaces the one that is open.
		HelpDF again = openHelp(a);
		// The first dialog must have been removed when the second was added under the same tag.
		assertFalse(df.isAdded());
		again.getView().findViewById(R.id.close_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(again.isAdded());
		assertNull(a.getFragmentManager().findFragmentByTag("help_df_tag"));
	}

	@Test
	public void mainAndFolderMenusOpenHelp() throws Exception {
		for (Class<? extends Activity> c : new Class[]{ScTabMain.class, FolderManagerActivity.class}) {
			Activity a = start(c);
			HelpDF df = openHelp(a);
			// The dialog's title view is looked up with android.R.id.title.
			assertEquals(a.getString(R.string.sc_help_title),
					((TextView) df.getDialog().findViewById(android.R.id.title)).getText().toString());
		}
	}
}
