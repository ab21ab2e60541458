/*
 * Robolectric tests for PasswordActivity's PIN keypad. launch starts the activity with a STATE
 * extra, and type presses keys found by the resource name pw_btn_<char>, with 'x' as the delete
 * key. title, lastMessage and dot read the title, the latest alert's message and a dot's
 * visibility. Tests check the "password" string in the "Sc_Recorder" preferences, the result code,
 * toasts and the static ScTabMain.passwordBoolean. tearDown clears that flag and the AsyncTask
 * shadow's executor.
 */
package com.melmenex.screcorderlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melmenex.screcorderlite.scdb.DBAdqpter;
import com.melmenex.screcorderlite.setting.ScRecorderSetting;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * J12: the PIN keypad (states 1 to 4) and what it stores.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The same preferences file and mode the activity reads and writes.
		prefs = app.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
	}

	@After
	public void tearDown() {
		ScTabMain.passwordBoolean = false;
		ShadowPausedAsyncTask.reset();
	}

	private PasswordActivity launch(int state) {
		return launch(new Intent(app, PasswordActivity.class).putExtra(PasswordActivity.STATE, state));
	}

	private PasswordActivity launch(Intent intent) {
		return Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
	}

	/** Presses the keys; "x" is the delete key. */
	private static void type(PasswordActivity a, String keys) {
		for (char c : keys.toCharArray()) {
			int id = c == 'x' ? R.id.pw_btn_x
					: a.getResources().getIdentifier("pw_btn_" + c, "id", a.getPackageName());
			// performClick returns true only when a click listener is set, so each key must be
			// wired.
			assertTrue(a.findViewById(id).performClick());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(PasswordActivity a) {
		return ((TextView) a.findViewById(R.id.pw_title)).getText().toString();
	}

	private static String lastMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown, which lets a test show that no error appeared.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	private static boolean dot(PasswordActivity a, int i) {
		// Dot i is pw_view_<i>; it is visible once i+1 digits are typed.
		int id = a.getResources().getIdentifier("pw_view_" + i, "id", a.getPackageName());
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void setChangeAndConfirmPinWithLockAndMediaFlagsFollowing() {
		// New PIN (settings open state 2 when none is stored): typed twice, then stored.
		PasswordActivity a = launch(2);
		assertEquals(app.getString(R.string.pw_title_2), title(a));
		type(a, "1234");
		assertEquals(app.getString(R.string.pw_title_3), title(a));
		// Nothing is stored after the first of the two entries.
		assertEquals("", prefs.getString("password", ""));
		type(a, "1234");
		assertEquals("1234", prefs.getString("password", ""));
		assertTrue(a.isFinishing());
		// Result code 102 on success, as also seen for change and unlock.
		assertEquals(102, shadowOf(a).getResultCode());
		assertEquals(app.getString(R.string.stan_pw_meg), ShadowToast.getTextOfLatestToast());

		// Change (state 1): the current PIN, then the new one twice.
		a = launch(1);
		assertEquals(app.getString(R.string.pw_title_1), title(a));
		type(a, "1234");
		assertEquals(app.getString(R.string.pw_title_2), title(a));
		type(a, "5678");
		type(a, "5678");
		assertEquals("5678", prefs.getString("password", ""));
		assertEquals(102, shadowOf(a).getResultCode());
		assertEquals(app.getString(R.string.new_pw_meg), ShadowToast.getTextOfLatestToast());
		// Changing the PIN does not unlock the session.
		assertFalse(ScTabMain.passwordBoolean);

		// Turning the lock off from the settings asks for the PIN (state 4); once confirmed, the
		// lock flag goes off and the recordings are shown to the media store again.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		File rec = new File(app.getFilesDir(), "locked.mp4");
		// The media uri saved with the row; the last content-resolver update is expected to target
		// it.
		Uri media = Uri.parse("content://media/external/audio/media/7");
		DBAdqpter dba = new DBAdqpter(app);
		dba.DBSave(rec, media);
		dba.close();
		// With the lock on, makePasswordSetting asks for the PIN in state 4.
		prefs.edit().putBoolean("password_key", true).commit();
		// AsyncTasks run inline on the calling thread, so their updates are done before the
		// asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ScRecorderSetting setting = Robolectric.buildActivity(ScRecorderSetting.class).setup().get();
		setting.makePasswordSetting();
		ShadowActivity.IntentForResult ask = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(ScRecorderSetting.REQUEST, ask.requestCode);
		assertEquals(4, ask.intent.getIntExtra(PasswordActivity.STATE, -1));
		a = launch(ask.intent);
		assertEquals(app.getString(R.string.pw_title_0), title(a));
		type(a, "5678");
		assertEquals(PasswordActivity.RESULT, shadowOf(a).getResultCode());
		assertTrue(ScTabMain.passwordBoolean);
		// Delivers the PIN screen's result back to the settings activity, as onActivityResult
		// would.
		shadowOf(setting).receiveResult(ask.intent, shadowOf(a).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("password_key", true));
		List<ShadowContentResolver.UpdateStatement> updates = shadowOf(app.getContentResolver()).getUpdateStatements();
		assertEquals(media, updates.get(updates.size() - 1).getUri());
		ContentValues flags = updates.get(updates.size() - 1).getContentValues();
		assertEquals(Integer.valueOf(1), flags.getAsInteger("is_music"));
		// Both media flags are set back to 1 on the recording's uri.
		assertEquals(Integer.valueOf(1), flags.getAsInteger("is_ringtone"));
	}

	/** Wrong PINs: nothing is stored or unlocked, the message tells which step failed, the entry starts again. */
	@Test
	public void wrongOrMismatchedPinsAreRefused() {
		// A stored PIN of 1234, so the entries below are wrong ones.
		prefs.edit().putString("password", "1234").commit();

		PasswordActivity change = launch(1);
		type(change, "4321");
		assertEquals(app.getString(R.string.pw_not_1), lastMessage());
		assertEquals(app.getString(R.string.pw_title_1), title(change));
		// Dot 0 hidden means the entry was cleared for another try.
		assertFalse(dot(change, 0));
		assertFalse(change.isFinishing());

		PasswordActivity confirm = launch(4);
		type(confirm, "0000");
		assertEquals(app.getString(R.string.pw_not_0), lastMessage());
		assertFalse(confirm.isFinishing());
		assertFalse(ScTabMain.passwordBoolean);

		// A second entry that differs from the first keeps asking for the first one.
		PasswordActivity set = launch(2);
		type(set, "1111");
		type(set, "2222");
		// With 1111 then 2222, pw_not_3 is shown, the step stays at confirm, and 1234 is kept
		// until 1111 is typed again.
		assertEquals(app.getString(R.string.pw_not_3), lastMessage());
		assertEquals(app.getString(R.string.pw_title_3), title(set));
		assertEquals("1234", prefs.getString("password", ""));
		type(set, "1111");
		assertEquals("1111", prefs.getString("password", ""));

		// State 0 (the list's lock) with the right PIN unlocks for the session.
		PasswordActivity unlock = launch(0);
		type(unlock, "1111");
		assertTrue(ScTabMain.passwordBoolean);
		assertEquals(102, shadowOf(unlock).getResultCode());
	}

	/** The delete key takes back the last digit and its dot, so the stored PIN lacks it. */
	@Test
	public void deleteKeyDropsTheLastDigit() {
		PasswordActivity a = launch(2);
		// Trace: "12" shows dots 0 and 1; "x" drops to dot 0 only; "345" completes 1345 and moves
		// to confirm with the dots cleared; "1345" then stores it.
		type(a, "12");
		assertTrue(dot(a, 1));
		type(a, "x");
		assertTrue(dot(a, 0));
		assertFalse(dot(a, 1));
		type(a, "345");
		assertEquals(app.getString(R.string.pw_title_3), title(a));
		assertFalse(dot(a, 0));
		type(a, "1345");
		assertEquals("1345", prefs.getString("password", ""));
		// No error alert appeared in the whole sequence.
		assertNull(lastMessage());
	}
}
