/*
 * Drives the recording service end to end under Robolectric, through the recorder tab, through
 * started intents and through a MediaRecorder shadow that fails on request. It checks the shared
 * state each run leaves behind: SoRecorder's static recorder and state, the service's interrupt
 * flag and time string, the stored service key, the database row and the notification. Each test
 * starts from fresh(), sends actions with start() or runServices(), and advances the main looper
 * clock to fire the service's one-second ticks. It then waits in awaitEnd() for the stop, which
 * finishes on another thread. MediaRecorder writes nothing here, so writeRecording() must run
 * after a start to give the stop a file to measure and save.
 */
package com.melmenex.screcorderlite.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvalia.androidlibrary.media.SoRecorder;
import com.galvalia.screcorder.folder.FolderManager;
import com.galvalia.screcorder.folder.FolderManagerActivity;
import com.melmenex.screcorderlite.ListBlankFragment;
import com.melmenex.screcorderlite.MainBlankFragment;
import com.melmenex.screcorderlite.OnStateMain;
import com.melmenex.screcorderlite.PlayerService;
import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.ScTabMain;
import com.melmenex.screcorderlite.scdb.DBAdqpter;
import com.melmenex.screcorderlite.setting.ScRecorderSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScRecorderServiceTest {

	/**
	 * The one service instance that runServices routes intents to; it is null until the first
	 * intent and is replaced once it has stopped itself.
	 */
	static ServiceController<ScRecorderService> svc;

	/** Clears the app's shared statics, gives the device free space and returns the prefs. */
	public static SharedPreferences fresh() {
		// These statics outlive a single test, so every recorder field and screen hook is reset
		// before the next test begins.
		svc = null;
		SoRecorder.sc_recorder = null;
		SoRecorder.recorderState = SoRecorder.RECORDER_STOP;
		ScRecorderService.interrupt = 0;
		ScRecorderService.stringTime = "00:00:00";
		ScTabMain.onStateMain = null;
		ScTabMain.onLoadTime = null;
		ScTabMain.onSendToParent = null;
		MainBlankFragment.onSendToChild = null;
		ListBlankFragment.onSendToChild = null;
		ScRecorderSetting.onStateMain = null;
		FolderManagerActivity.onStateMain = null;
		// 500000 free and available blocks let the recorder's free-space check pass; j4 lowers
		// this to 100000 to reach the storage reserve.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		return RuntimeEnvironment.getApplication().getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Runs the started-service intents as the system would: those for ScRecorderService go to one
	 * running instance (a new one once it stopped itself). Returns the other started intents.
	 */
	public static List<Intent> runServices() {
		List<Intent> others = new ArrayList<>();
		Intent in;
		// Drains the startService queue in order, so intents that the service starts while
		// handling one are also run before this returns.
		while ((in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (!in.getComponent().getClassName().equals(ScRecorderService.class.getName())) {
				others.add(in);
				continue;
			}
			// A service that called stopSelf takes no more commands, so a new controller is built,
			// as the system would create a fresh instance.
			if (svc == null || shadowOf(svc.get()).isStoppedBySelf())
				svc = Robolectric.buildService(ScRecorderService.class, in).create();
			// Every command gets flags 0 and start id 1; idling afterwards runs the work each
			// command posts to the main thread before the next intent is taken.
			svc.withIntent(in).startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return others;
	}

	public static void start(String action) {
		Context c = RuntimeEnvironment.getApplication();
		c.startService(new Intent(c, ScRecorderService.class).setAction(action));
		runServices();
	}

	/** Waits for the recorder's stop thread and its reply on the main thread. */
	public static void awaitEnd() throws InterruptedException {
		// Polls up to 500 times, 10 ms apart, about five seconds; each idle lets the stop thread's
		// reply, posted to the main looper, run and end the service.
		for (int i = 0; i < 500 && !shadowOf(svc.get()).isStoppedBySelf(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(svc.get()).isStoppedBySelf());
	}

	/**
	 * Rows are matched on their _data column; callers only use moveToFirst to learn whether the
	 * save wrote a row.
	 */
	public static Cursor rows(String path) {
		return new DBAdqpter(RuntimeEnvironment.getApplication()).getDB()
				.query("sc_table_list", null, "_data=?", new String[]{path}, null, null, null);
	}

	/** MediaRecorder writes nothing under Robolectric, so the test writes a playable recording. */
	public static File writeRecording() throws Exception {
		// Valid only after a start, since the file comes from the running recorder.
		File f = SoRecorder.sc_recorder.file;
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[1024]);
		}
		// Registers a 3000 ms duration for the path, so the saved row reads _time 3 and _size
		// 1024, as j2 checks.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		return f;
	}

	SharedPreferences sha;
	/**
	 * Each state reported to the tab hook, as "state", or as "state|object" when an object comes
	 * with it.
	 */
	List<String> states = new ArrayList<>();

	@Before
	public void setUp() {
		sha = fresh();
		// Tests read keys they did not write as defaults, so all keys are emptied and only logo is
		// stored, set to off.
		sha.edit().clear().putBoolean("logo", false).commit();
	}

	private void hookStates() {
		ScTabMain.onStateMain = new OnStateMain() {
			public void onStateMain(String state, Object ob) {
				states.add(state + (ob == null ? "" : "|" + ob));
			}
		};
	}

	private void idle(int seconds) {
		// Advancing the clock by whole seconds fires that many of the service's one-second ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void j2_recordFromRecorderTab() throws Exception {
		Activity tab = Robolectric.buildActivity(ScTabMain.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View startBtn = tab.findViewById(R.id.stan_recorder);
		// The button stays disabled from this click until the first tick, as the asserts on either
		// side of idle(1) show.
		startBtn.performClick();
		assertFalse(startBtn.isEnabled());
		// The click only queues the start intent; nothing records until runServices routes it to
		// the service.
		runServices();

		assertEquals(SoRecorder.RECORDER_START, SoRecorder.recorderState);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.recorder_2).getVisibility());
		assertEquals(ScWidget.START_SERVICE, sha.getString(ScWidget.SERVICE_KEY, ""));
		assertEquals(ScRecorderService.SET_INTERRUPT, ScRecorderService.interrupt);
		// Channel 2 is the stereo default; notificationAndRecorderFollowSettings sees 1 once
		// quality is set to 1.
		assertEquals(2, SoRecorder.recorderChannel);
		String folder = FolderManager.getFolderSavePath(tab);
		File file = writeRecording();
		assertEquals(folder, file.getParent());

		idle(1);
		assertEquals("00:00:01", ((TextView) tab.findViewById(R.id.timer_txt)).getText().toString());
		assertTrue(startBtn.isEnabled());
		// With the default limit of 05:00:00 and one second recorded, the remaining time reads
		// 04:59:59.
		assertTrue(((TextView) tab.findViewById(R.id.one_max_time)).getText().toString().endsWith("04:59:59"));
		Notification nt = shadowOf(svc.get()).getLastForegroundNotification();
		assertEquals(tab.getString(R.string.noti_top_title), nt.extras.getString(Notification.EXTRA_TITLE));
		Notification shown = shadowOf(tab.getSystemService(android.app.NotificationManager.class))
				.getNotification(ScRecorderService.service_id);
		assertEquals(tab.getString(R.string.now_recoding) + "  00:00:01",
				shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the notification's content intent reopens the tab activity.
		shown.contentIntent.send();
		assertEquals(ScTabMain.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		tab.findViewById(R.id.re_stop).performClick();
		// The first pass only delivers the stop. The player start comes after the stop thread
		// saves, so the second pass after awaitEnd collects it.
		List<Intent> player = runServices();
		awaitEnd();
		player.addAll(runServices());

		Cursor c = rows(file.getAbsolutePath());
		assertTrue(c.moveToFirst());
		// _string_etc_1 keeps the folder the file was saved into.
		assertEquals(folder, c.getString(c.getColumnIndexOrThrow("_string_etc_1")));
		assertEquals(1024, c.getLong(c.getColumnIndexOrThrow("_size")));
		assertEquals(3, c.getLong(c.getColumnIndexOrThrow("_time")));
		assertTrue(c.getString(c.getColumnIndexOrThrow("_media_uri")).startsWith("content://media/external/audio/media/"));
		assertEquals(1, ((ListView) tab.findViewById(R.id.list)).getAdapter().getCount());
		// player_auto is on by default: the new recording opens in the player.
		assertEquals(PlayerService.class.getName(), player.get(0).getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), player.get(0).getStringExtra(PlayerService.FILE_PATH));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.recorder_1).getVisibility());
		assertEquals("00:00:00", ((TextView) tab.findViewById(R.id.timer_txt)).getText().toString());
		assertEquals(ScWidget.STOP_SERVICE, sha.getString(ScWidget.SERVICE_KEY, ""));
		assertEquals(0, ScRecorderService.interrupt);
		assertTrue(shadowOf(svc.get()).isForegroundStopped());
	}

	@Test
	public void j4_stopsByItselfAtTheLimitAndAtTheStorageReserve() throws Exception {
		hookStates();
		// With a 2-second limit, the recorder still runs after the first tick and is ended by the
		// second.
		sha.edit().putInt("save_time", 2).commit();
		start(ScWidget.START_SERVICE);
		File file = writeRecording();
		idle(1);
		assertEquals(SoRecorder.RECORDER_START, SoRecorder.recorderState);
		idle(1);
		awaitEnd();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sc_recorder_max_meg), ShadowToast.getTextOfLatestToast());
		// After the stop action, the last state carries the saved file's path.
		assertEquals(ScWidget.STOP_SERVICE + "|" + file.getAbsolutePath(), states.get(states.size() - 1));
		assertTrue(rows(file.getAbsolutePath()).moveToFirst());

		// 500 MB reserve, 400 MB free: the recording ends at the first tick, and is saved.
		sha.edit().putInt("save_time", 18000).commit();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 100000, 100000);
		start(ScWidget.START_SERVICE);
		file = writeRecording();
		idle(1);
		awaitEnd();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sc_recorder_max_meg2), ShadowToast.getTextOfLatestToast());
		assertTrue(rows(file.getAbsolutePath()).moveToFirst());
	}

	@Test
	public void eachRecordingGoesToTheSaveFolderSetAtItsStart() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Two folders are set one after the other, which shows the folder is read at each start
		// and not only once.
		File[] folders = {new File(Environment.getExternalStorageDirectory(), "Podcasts"), new File(Environment.getExternalStorageDirectory(), "Lectures")};
		for (File folder : folders) {
			folder.mkdirs();
			FolderManager.setFolderSave(c, folder.getAbsolutePath());
			start(ScWidget.START_SERVICE);
			File file = writeRecording();
			start(ScWidget.STOP_SERVICE);
			awaitEnd();
			assertEquals(folder, file.getParentFile());
			Cursor row = rows(file.getAbsolutePath());
			assertTrue(row.moveToFirst());
			assertEquals(folder.getAbsolutePath(), row.getString(row.getColumnIndexOrThrow("_string_etc_1")));
		}
	}

	@Test
	public void notificationAndRecorderFollowSettings() {
		// Sets icon 2, quality 1 (mono), a custom title and text, and leaves the time out of the
		// text.
		sha.edit().putInt(ScRecorderSetting.NOTIFICATION_ICON_KEY, 2).putInt("quality", 1)
				.putString("noti_title", "T").putString("noti_text", "X").putBoolean("noti_time", false).commit();
		final List<String> closed = new ArrayList<>();
		ScRecorderSetting.onStateMain = new OnStateMain() {
			public void onStateMain(String state, Object ob) {
				closed.add("setting " + state);
			}
		};
		// Both hooks point at one listener, so closed gets one entry from each of the two hooks
		// the start calls.
		FolderManagerActivity.onStateMain = ScRecorderSetting.onStateMain;
		start(ScWidget.START_SERVICE);
		idle(1);

		Notification nt = shadowOf(svc.get()).getLastForegroundNotification();
		// Positions 2-19 of NotiIconDF's list are framework drawables.
		assertEquals(android.R.drawable.ic_btn_speak_now, nt.getSmallIcon().getResId());
		assertEquals("T", nt.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("X", nt.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, SoRecorder.recorderChannel);
		assertEquals(2, closed.size());

		// A second start while recording is ignored.
		SoRecorder before = SoRecorder.sc_recorder;
		File file = before.file;
		start(ScWidget.START_SERVICE);
		assertEquals(file, SoRecorder.sc_recorder.file);
		assertFalse(shadowOf(svc.get()).isStoppedBySelf());
	}

	@Test
	public void cancelLeavesNoFileRowOrWakeLock() throws Exception {
		hookStates();
		start(ScWidget.START_SERVICE);
		File file = writeRecording();
		// The static wake lock is read by reflection so the test can check that the cancel
		// releases it.
		PowerManager.WakeLock lock = ReflectionHelpers.getStaticField(SoRecorder.class, "mWakeLosk");
		assertTrue(lock.isHeld());
		// The recorder asked for again while it records keeps the lock it holds.
		SoRecorder.getSoRecorder(RuntimeEnvironment.getApplication(), file.getParent(), ScRecorderService.class.getName(), 2);
		// Unlike a stop, which saves, cancel removes the file, leaves no row and resets the time
		// string.
		start("cancel");
		awaitEnd();
		assertFalse(lock.isHeld());
		assertFalse(file.exists());
		assertFalse(rows(file.getAbsolutePath()).moveToFirst());
		assertEquals("cancel", states.get(states.size() - 1));
		assertEquals("00:00:00", ScRecorderService.stringTime);
	}

	/** A recorder that fails to start or to be set up, or whose stop finds no valid audio. */
	@Implements(MediaRecorder.class)
	public static class BrokenRecorder extends ShadowMediaRecorder {
		/**
		 * The flags are static so a test can switch a failure on around one start; each test
		 * clears the flag it set, since the values outlive the call.
		 */
		static boolean failStart, failSetup;

		@Implementation
		protected void setAudioSource(int source) {
			if (failSetup)
				throw new RuntimeException("no permission to record");
			super.setAudioSource(source);
		}

		@Implementation
		protected void prepare() {
			if (failStart)
				throw new IllegalStateException("no mic");
			super.prepare();
		}

		@Implementation
		protected void stop() {
			// Every stop fails, so any recording that reaches stop under this shadow is reported
			// as a recording error.
			throw new RuntimeException("stop failed: no valid audio");
		}
	}

	@Test
	@Config(shadows = BrokenRecorder.class)
	public void startAndStopFailuresReportErrors() throws Exception {
		hookStates();
		BrokenRecorder.failStart = true;
		start(ScWidget.START_SERVICE);
		BrokenRecorder.failStart = false;
		// A failed prepare is reported as START_ERROR, with no foreground notification, the
		// service stopped and the key set back to stop.
		assertEquals(ScRecorderService.START_ERROR, states.get(0));
		assertEquals(SoRecorder.RECORDER_STOP, SoRecorder.recorderState);
		assertNull(shadowOf(svc.get()).getLastForegroundNotification());
		assertTrue(shadowOf(svc.get()).isStoppedBySelf());
		assertEquals(ScWidget.STOP_SERVICE, sha.getString(ScWidget.SERVICE_KEY, ""));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sc_recording_error_me), ShadowToast.getTextOfLatestToast());
		// A setup refused by the device ends the same way.
		BrokenRecorder.failSetup = true;
		start(ScWidget.START_SERVICE);
		BrokenRecorder.failSetup = false;
		// Removing the second START_ERROR frees index 1, so the state of the successful start
		// below lands there.
		assertEquals(ScRecorderService.START_ERROR, states.remove(1));
		assertEquals(SoRecorder.RECORDER_STOP, SoRecorder.recorderState);

		start(ScWidget.START_SERVICE);
		assertEquals(ScWidget.START_SERVICE, states.get(1));
		File file = writeRecording();
		start(ScWidget.STOP_SERVICE);
		awaitEnd();
		// The failing stop reports RECORDING_ERROR and writes no row for the file.
		assertEquals(ScRecorderService.RECORDING_ERROR, states.get(2));
		assertFalse(rows(file.getAbsolutePath()).moveToFirst());
		assertEquals(0, ScRecorderService.interrupt);
	}
}
