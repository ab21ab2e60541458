package com.melmenex.screcorderlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * J11: the player dialog over PlayerService, opened from the main screen as the list does
 * (onSendToParent(2, "sc_player", path)), with a 10-second recording.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private Application app;
	private SharedPreferences prefs;
	private ActivityController<ScTabMain> tab;
	private ServiceController<PlayerService> service;
	private Intent startIntent;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		prefs = app.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		prefs.edit().putBoolean("logo", false).commit();
		tab = Robolectric.buildActivity(ScTabMain.class).setup();
		// The start scan runs on its own thread behind a progress dialog.
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	@After
	public void tearDown() {
		if (service != null && PlayerService.scP != null)
			service.destroy();
		PlayerService.onTimerKListener = null;
		ScPlayerDF.onSendToPlayerDF = null;
		tab.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the player for a new recording the way the main screen does and returns its dialog. */
	private Dialog open(String name, boolean loads) throws Exception {
		File file = new File(app.getFilesDir(), name);
		file.createNewFile();
		String path = file.getAbsolutePath();
		if (loads)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
		else
			ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
		ScTabMain.onSendToParent.onSendToParent(2, "sc_player", path);
		startIntent = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(PlayerService.class, startIntent).create().startCommand(0, 1);
		PlayerService.scP.getThread().join(5000);
		idle();
		ScPlayerDF df = (ScPlayerDF) tab.get().getFragmentManager().findFragmentByTag("player_df");
		return df == null ? null : df.getDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void click(Dialog d, int id) {
		assertTrue(d.findViewById(id).performClick());
		idle();
	}

	private static boolean shown(Dialog d, int id) {
		return d.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void near(int expected, int actual) {
		assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 100);
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(PlayerService.service_id);
	}

	@Test
	public void playerPlaysPausesStopsSeeksJumpsRepeatsAndCloses() throws Exception {
		Dialog d = open("rec01.mp4", true);
		assertEquals(PlayerService.START, startIntent.getAction());
		assertTrue(startIntent.getStringExtra(PlayerService.FILE_PATH).endsWith("rec01.mp4"));
		assertTrue(startIntent.getBooleanExtra(PlayerService.START_PLAY, false));
		assertEquals(2, startIntent.getIntExtra(PlayerService.PAGE_NO, -1));
		assertTrue(d.isShowing());
		assertEquals("rec01", text(d, R.id.title_name));
		assertEquals("00:00:10", text(d, R.id.end_time));
		MediaPlayer mp = PlayerService.scP.getmPlayer();
		assertTrue(mp.isPlaying());
		assertTrue(shown(d, R.id.player_pause_btn));
		assertFalse(shown(d, R.id.player_start_btn));

		// Playing: the time label and the notification follow.
		idleFor(2100);
		assertEquals("00:00:02", text(d, R.id.start_time));
		assertEquals("00:00:02", shadowOf(notification()).getContentTitle().toString());
		assertEquals("00:00:10", shadowOf(notification()).getContentText().toString());

		// Pause holds the position; play goes on from it.
		click(d, R.id.player_pause_btn);
		assertFalse(mp.isPlaying());
		assertTrue(shown(d, R.id.player_start_btn));
		int at = mp.getCurrentPosition();
		idleFor(1000);
		assertEquals(at, mp.getCurrentPosition());
		click(d, R.id.player_start_btn);
		assertTrue(mp.isPlaying());
		assertTrue(shown(d, R.id.player_pause_btn));

		// +3 s, then -3 s (while playing, each click and redraw moves the clock a frame).
		click(d, R.id.player_next_btn);
		near(at + 3000, mp.getCurrentPosition());
		click(d, R.id.player_prev_btn);
		near(at, mp.getCurrentPosition());

		// Dragging the bar pauses, and playback goes on from where it is let go.
		SeekBar bar = (SeekBar) d.findViewById(R.id.sc_seek);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		assertFalse(mp.isPlaying());
		bar.setProgress(6000);
		drag.onStopTrackingTouch(bar);
		idle();
		assertTrue(mp.isPlaying());
		near(6000, mp.getCurrentPosition());
		assertEquals("00:00:06", text(d, R.id.start_time));

		// Stop rewinds to the start and shows the play button.
		click(d, R.id.player_stop_btn);
		assertFalse(mp.isPlaying());
		assertEquals(0, mp.getCurrentPosition());
		assertEquals(0, bar.getProgress());
		assertTrue(shown(d, R.id.player_start_btn));
		assertFalse(shown(d, R.id.player_stop_btn));

		// Repeat on and off, stored for the player.
		click(d, R.id.replayer_off);
		assertTrue(prefs.getBoolean(ScPlayerDF.REPLAY, false));
		assertTrue(shown(d, R.id.replayer_on));
		assertFalse(shown(d, R.id.replayer_off));
		click(d, R.id.replayer_on);
		assertFalse(prefs.getBoolean(ScPlayerDF.REPLAY, true));
		assertTrue(shown(d, R.id.replayer_off));

		// Close: the dialog goes and the service is told to stop, which ends the player and its
		// notification.
		click(d, R.id.player_close_btn);
		assertFalse(d.isShowing());
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals(PlayerService.STOP, stop.getAction());
		service.withIntent(stop).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertNull(PlayerService.scP);
		assertNull(notification());
	}

	/** At the end, repeat on plays again from the start; repeat off stops with the bar full. */
	@Test
	public void endOfPlaybackRepeatsOnlyWhenRepeatIsOn() throws Exception {
		prefs.edit().putBoolean(ScPlayerDF.REPLAY, true).commit();
		Dialog d = open("rec02.mp4", true);
		assertTrue(shown(d, R.id.replayer_on));
		MediaPlayer mp = PlayerService.scP.getmPlayer();
		idleFor(10500);
		assertTrue(mp.isPlaying());
		assertTrue(mp.getCurrentPosition() < 1000);
		assertTrue(shown(d, R.id.player_pause_btn));

		click(d, R.id.replayer_on);
		idleFor(10000);
		assertFalse(mp.isPlaying());
		assertTrue(shown(d, R.id.player_start_btn));
		SeekBar bar = (SeekBar) d.findViewById(R.id.sc_seek);
		assertEquals(bar.getMax(), bar.getProgress());
	}

	/** The jumps keep inside the recording: none back within the first 3 s, none past the end. */
	@Test
	public void jumpsStayInsideTheRecordingAndBackKeyCloses() throws Exception {
		Dialog d = open("rec03.mp4", true);
		MediaPlayer mp = PlayerService.scP.getmPlayer();
		click(d, R.id.player_pause_btn);
		idleFor(100);
		int at = mp.getCurrentPosition();
		assertTrue(at < 3001);
		click(d, R.id.player_prev_btn);
		assertEquals(at, mp.getCurrentPosition());
		for (int i = 0; i < 4; i++)
			click(d, R.id.player_next_btn);
		// 0 -> 3000 -> 6000 -> 9000; a fourth jump would pass the end.
		assertEquals(at + 9000, mp.getCurrentPosition());

		// Back (the dialog cannot be cancelled otherwise) closes and stops like the close button.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(d.isShowing());
		assertEquals(PlayerService.STOP, shadowOf(app).getNextStartedService().getAction());
	}

	/** A stop with no start before it ends quietly; a start for another file ends the first player. */
	@Test
	public void stopWithoutStartAndASecondStartEachEndCleanly() throws Exception {
		Robolectric.buildService(PlayerService.class, new Intent(app, PlayerService.class).setAction(PlayerService.STOP))
				.create().startCommand(0, 1).destroy();
		open("rec04.mp4", true);
		MediaPlayer first = PlayerService.scP.getmPlayer();
		File next = new File(app.getFilesDir(), "rec05.mp4");
		next.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		service.withIntent(new Intent(startIntent).putExtra(PlayerService.FILE_PATH, next.getAbsolutePath())).startCommand(0, 2);
		PlayerService.scP.getThread().join(5000);
		idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(PlayerService.scP.getmPlayer().isPlaying());
	}

	/** A kill while the file loads is no load failure, and the load releases the player; a player made from a File plays to its end. */
	@Test
	public void killDuringLoadAndEndOfAFileBuiltPlayer() throws Exception {
		File f = new File(app.getFilesDir(), "rec06.mp4");
		f.createNewFile();
		CountDownLatch inLoad = new CountDownLatch(1), goOn = new CountDownLatch(1);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			inLoad.countDown();
			try {
				goOn.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return new ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		ScPlayer p = new ScPlayer(f.getAbsolutePath(), true, app);
		boolean[] failed = { false };
		p.setOnLoadComplrtionListener((ok, id, thread) -> failed[0] |= !ok);
		p.loadSound(true);
		assertTrue(inLoad.await(5, TimeUnit.SECONDS));
		p.soundKill();
		goOn.countDown();
		p.getThread().join(5000);
		idle();
		assertFalse(failed[0]);
		assertNull(p.getmPlayer());

		ScPlayer fromFile = new ScPlayer(f, true);
		assertEquals(-2, fromFile.loadSound(false));
		fromFile.start();
		shadowOf(fromFile.getmPlayer()).invokeCompletionListener();
		assertEquals(ScPlayer.SOUND_PREPARE, fromFile.getSoundState());
	}

	/** A file the player cannot open shows no dialog, tells so and ends the service. */
	@Test
	public void unreadableFileShowsToastAndStopsService() throws Exception {
		assertNull(open("broken.mp4", false));
		assertEquals(app.getString(R.string.file_load_fail_meg), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertNotNull(PlayerService.scP);
		service.destroy();
	}
}
