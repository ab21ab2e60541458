/*
 * Drives the main screen under Robolectric through shared static helpers that other tests can
 * reuse. Files are written into the default save folder or another one, and the activity is
 * launched with the logo off. The test then waits for the scan's progress dialog to close by
 * sleeping and draining the main looper, so posts from background threads can run. Rows are read
 * straight from the sc_table_list table, filtered by folder path, and compared with the list view.
 * Services the activity asks for are only recorded by Robolectric, so each test builds them by
 * hand from the recorded intent. clean runs before each test to reset recorder, password and
 * listener statics that another test may have left set.
 */
package com.melmenex.screcorderlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvalia.androidlibrary.media.SoRecorder;
import com.galvalia.screcorder.folder.FolderManager;
import com.melmenex.screcorderlite.appwidget.ScRecorderService;
import com.melmenex.screcorderlite.scdb.DBAdqpter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The main screen: start and return scans, cancel of a recording, PIN unlock, player failure. */
@RunWith(RobolectricTestRunner.class)
public class ScTabMainTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The default save folder, which the main screen lists at start. */
	static File folder() {
		// The path sits under the external storage root that clean registers free space for;
		// mkdirs does nothing when the folder already exists, so repeated calls are harmless.
		File f = new File(Environment.getExternalStorageDirectory(), "ScRecorder/AudioFile");
		f.mkdirs();
		return f;
	}

	/** An .mp4 file dated sec; a playable one gets a media entry so its row keeps that date. */
	static File mp4(File dir, String name, long sec, boolean playable) throws Exception {
		File f = new File(dir, name);
		// The 64 bytes are written before the date is set, because writing would move the
		// last-modified time again.
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[64]);
		}
		// setLastModified takes milliseconds, so a sec of 2000 becomes 2,000,000 ms.
		f.setLastModified(sec * 1000);
		// The media entry gives a 3000 ms duration and no preparation delay; an unplayable file
		// gets no entry, so the shadow player cannot load it.
		if (playable)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		return f;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background threads finish and their posts run. */
	static void await(BooleanSupplier done) throws Exception {
		// Polls up to 1000 times at 10 ms, about ten seconds in all, draining the main looper each
		// round; the final assert fails the test if the condition never came true.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Set by each launch to the controller of the activity it built.
	 */
	static ActivityController<ScTabMain> controller;

	/** Starts the main screen (logo off) and waits for its folder scan. */
	static ScTabMain launch() throws Exception {
		// commit writes the flag before setup reads it; with the logo on, the main screen starts
		// the logo activity first.
		app().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS).edit().putBoolean("logo", false).commit();
		controller = Robolectric.buildActivity(ScTabMain.class).setup();
		ScTabMain a = controller.get();
		// Right after setup the latest dialog is the scan's progress dialog.
		awaitDialogGone();
		return a;
	}

	static void awaitDialogGone() throws Exception {
		// The dialog is captured once, so the wait ends when this dialog closes, whatever opens
		// later.
		final Dialog d = ShadowDialog.getLatestDialog();
		await(() -> !d.isShowing());
	}

	static ListView showList(ScTabMain a) {
		// Tab 1 is the list tab; idle lets its fragment come up so R.id.list exists, and
		// populateItems makes the shadow list build its rows so counts and item clicks work.
		a.getActionBar().selectTab(a.getActionBar().getTabAt(1));
		idle();
		ListView list = (ListView) a.findViewById(R.id.list);
		shadowOf(list).populateItems();
		return list;
	}

	/** Display names of the DB rows of dir, newest first. */
	static List<String> rows(File dir) {
		DBAdqpter dba = new DBAdqpter(app());
		// The folder path is stored in _string_etc_1; ordering by date_added descending puts b.mp4
		// (2000 s) before a.mp4 (1000 s).
		Cursor c = dba.getDB().query("sc_table_list", null, "_string_etc_1=?", new String[]{dir.getAbsolutePath()}, null, null, "date_added desc");
		List<String> names = new ArrayList<String>();
		while (c.moveToNext())
			names.add(c.getString(c.getColumnIndex("_display_name")));
		c.close();
		dba.close();
		return names;
	}

	@Before
	public void reset() {
		clean();
	}

	/** Puts back the statics the tests touch and gives the phone free space. */
	static void clean() {
		ScTabMain.passwordBoolean = false;
		ListBlankFragment.onSendToChild = null;
		MainBlankFragment.onSendToChild = null;
		SoRecorder.recorderState = SoRecorder.RECORDER_STOP;
		SoRecorder.sc_recorder = null;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
	}

	@Test
	public void startAndReturnScansMatchRowsToFolderFiles() throws Exception {
		File dir = folder();
		mp4(dir, "a.mp4", 1000, true);
		mp4(dir, "b.mp4", 2000, true);
		new File(dir, "note.txt").createNewFile();
		// A row for gone.mp4, which has no file; the start scan must drop it, just as it must skip
		// note.txt.
		DBAdqpter dba = new DBAdqpter(app());
		dba.DBSave(new File(dir, "gone.mp4"), null);
		dba.close();

		ScTabMain a = launch();
		assertEquals(List.of("b.mp4", "a.mp4"), rows(dir));
		assertEquals(2, showList(a).getCount());

		// The folder manager leaves another folder listed; its return scans that folder.
		shadowOf(a).clickMenuItem(R.id.folder_menu);
		// The folder manager is started for a result; its intent is kept so the test can answer it
		// with result code 103.
		Intent fm = shadowOf(a).getNextStartedActivityForResult().intent;
		File other = new File(Environment.getExternalStorageDirectory(), "Other");
		other.mkdirs();
		mp4(other, "x.mp4", 3000, true);
		// The other folder is stored as the listed one before the result arrives, so the return
		// scan works on it.
		FolderManager.setFolderList(other.getAbsolutePath());
		shadowOf(a).receiveResult(fm, 103, null);
		awaitDialogGone();
		assertEquals(List.of("x.mp4"), rows(other));
		assertEquals(other.getAbsolutePath(), ((TextView) a.findViewById(R.id.list_text)).getText().toString());
		assertEquals(1, ((ListView) a.findViewById(R.id.list)).getCount());
	}

	@Test
	public void cancelConfirmedDeletesTheRecording() throws Exception {
		ScTabMain a = launch();
		// The record button only asks for ScRecorderService; running that intent here is what
		// moves the recorder state to started.
		a.findViewById(R.id.stan_recorder).performClick();
		Intent start = shadowOf(a).getNextStartedService();
		ServiceController<ScRecorderService> service = Robolectric.buildService(ScRecorderService.class, start).create().startCommand(0, 1);
		idle();
		assertEquals(SoRecorder.RECORDER_START, SoRecorder.recorderState);
		// createNewFile returning true shows nothing existed at that path yet; making the file
		// gives the cancel something to delete.
		File file = SoRecorder.sc_recorder.file;
		assertTrue(file.createNewFile());
		assertEquals(View.VISIBLE, a.findViewById(R.id.recorder_2).getVisibility());

		a.findViewById(R.id.re_cancel).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.sc_recorder_alert_dialog_stop_me), shadowOf(ask).getMessage().toString());
		// The positive button sends the cancel intent, delivered by hand as start id 2; the stop
		// state may arrive after background work, hence the polling.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent cancel = shadowOf(a).getNextStartedService();
		assertEquals("cancel", cancel.getAction());
		service.withIntent(cancel).startCommand(0, 2);
		await(() -> SoRecorder.recorderState.equals(SoRecorder.RECORDER_STOP));

		assertFalse(file.exists());
		assertTrue(rows(file.getParentFile()).isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.recorder_1).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.recorder_2).getVisibility());
	}

	static Menu menu(ScTabMain a) {
		// onCreateOptionsMenu then onPrepareOptionsMenu, the framework's order, so the visibility
		// set for the lock state applies to the inflated items.
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		return m;
	}

	@Test
	public void keypadUnlocksListOnlyWithTheRightPin() throws Exception {
		// With password_key on and a stored PIN of 1234, the list starts disabled and select_menu
		// hidden.
		app().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean("password_key", true).putString("password", "1234").commit();
		ScTabMain a = launch();
		ListView list = showList(a);
		assertFalse(list.isEnabled());
		assertFalse(menu(a).findItem(R.id.select_menu).isVisible());

		// Four digits make a full entry; 5678 does not match, so the pw_not_0 dialog shows and the
		// flag stays false.
		for (int id : new int[]{R.id.pw_btn_5, R.id.pw_btn_6, R.id.pw_btn_7, R.id.pw_btn_8})
			a.findViewById(id).performClick();
		AlertDialog wrong = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.pw_not_0), shadowOf(wrong).getMessage().toString());
		assertFalse(ScTabMain.passwordBoolean);

		for (int id : new int[]{R.id.pw_btn_1, R.id.pw_btn_2, R.id.pw_btn_3, R.id.pw_btn_4})
			a.findViewById(id).performClick();
		// The looper runs two seconds ahead so that posts delayed after the right PIN also run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(ScTabMain.passwordBoolean);
		// Once unlocked the keypad is gone from the layout, so findViewById returns null.
		assertNull(a.findViewById(R.id.pw_btn_1));
		assertTrue(list.isEnabled());
		assertTrue(menu(a).findItem(R.id.select_menu).isVisible());
	}

	@Test
	public void playerLoadFailureEnablesTheListAgain() throws Exception {
		mp4(folder(), "bad.mp4", 1000, false);
		ScTabMain a = launch();
		ListView list = showList(a);
		// Clicking the only row disables the list and asks for PlayerService; the list is enabled
		// again only after the service has failed to load bad.mp4.
		shadowOf(list).performItemClick(0);
		assertFalse(list.isEnabled());
		Intent play = shadowOf(a).getNextStartedService();
		assertEquals(PlayerService.START, play.getAction());
		Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
		await(() -> list.isEnabled());
		assertEquals(a.getString(R.string.file_load_fail_meg), ShadowToast.getTextOfLatestToast());
	}
}
