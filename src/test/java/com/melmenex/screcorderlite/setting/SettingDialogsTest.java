/*
 * Opens the setting dialogs from ScRecorderSetting, changes their choices through their views,
 * then starts ScRecorderService or ScTabMain to see the stored keys take effect. Each dialog is
 * found under ScRecorderSetting.WIDGET_DF_TAG after a click and an idle. record() builds and
 * starts the service directly rather than through the started-service queue. end() drives a stop
 * or cancel and waits on SoRecorder's static state, which tearDown resets for the next test.
 */
package com.melmenex.screcorderlite.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvalia.androidlibrary.media.SoRecorder;
import com.melmenex.screcorderlite.PlayerService;
import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.ScTabMain;
import com.melmenex.screcorderlite.appwidget.ScRecorderService;
import com.melmenex.screcorderlite.appwidget.ScWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The setting dialogs (NotiIconDF, NotiMessageDF, RadioSetDF, SmsDF), opened from the settings
 * screen as a user does, and what their choices change in recording, start and playback.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingDialogsTest {
	private Context app;
	private SharedPreferences sha;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The prefs are not cleared here, so values a test writes stay in place for its later
		// steps.
		sha = app.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		// Gives enough free blocks for the recorder's storage check to let a start go ahead.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
	}

	@After
	public void tearDown() {
		// The recorder's statics and the screen hooks live past a test, so they are reset after
		// each one.
		SoRecorder.recorderState = SoRecorder.RECORDER_STOP;
		SoRecorder.sc_recorder = null;
		ScRecorderService.interrupt = 0;
		ScRecorderService.stringTime = "00:00:00";
		ScTabMain.onStateMain = null;
		ScRecorderSetting.onStateMain = null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ScRecorderSetting settings() {
		return Robolectric.buildActivity(ScRecorderSetting.class).setup().get();
	}

	/** Clicks a settings button and returns the view of the dialog it shows. */
	private static View open(Activity setting, int button) {
		// The dialog appears only after its fragment transaction runs, which needs the idle below.
		setting.findViewById(button).performClick();
		idle();
		DialogFragment df = (DialogFragment) setting.getFragmentManager()
				.findFragmentByTag(ScRecorderSetting.WIDGET_DF_TAG);
		return df.getView();
	}

	private static void click(View dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	private ScRecorderService record() {
		Intent in = new Intent(app, ScRecorderService.class).setAction(ScWidget.START_SERVICE);
		// Uses flags 0 and start id 1; the idle lets the start's posted work run before the state
		// is checked.
		ScRecorderService s = Robolectric.buildService(ScRecorderService.class, in).create().startCommand(0, 1).get();
		idle();
		assertEquals(SoRecorder.RECORDER_START, SoRecorder.recorderState);
		return s;
	}

	/** Stop or cancel through the service, then wait for SoRecorder's stop thread to report. */
	private static void end(ScRecorderService s, String action) throws Exception {
		// A second command to the same instance, with start id 2; the bare action intent needs no
		// component because it goes straight to onStartCommand.
		s.onStartCommand(new Intent(action), 0, 2);
		// Up to 300 waits of 10 ms, since the stop thread sets the state off the main thread.
		for (int i = 0; i < 300 && !SoRecorder.recorderState.equals(SoRecorder.RECORDER_STOP); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(SoRecorder.RECORDER_STOP, SoRecorder.recorderState);
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	// J15: icon, title, text and time setting reach the recording notification.
	@Test
	public void notificationFollowsIconTextAndTimeSettings() throws Exception {
		ScRecorderSetting setting = settings();
		View v = open(setting, R.id.noti_make_btn);
		ListView list = (ListView) v.findViewById(R.id.no_list);
		// Every row finds its icon: 2-19 in the framework, the others in the app.
		ListAdapter rows = list.getAdapter();
		// There are 28 icon rows; each row's drawable is checked, with its ICONS entry as the
		// failure message.
		assertEquals(28, rows.getCount());
		for (int i = 0; i < rows.getCount(); i++)
			assertNotNull(NotiIconDF.ICONS[i], ((ImageView) rows.getView(i, null, list)
					.findViewById(R.id.widget_selete_icon)).getDrawable());
		// Row 5 stores 5 under NOTIFICATION_ICON_KEY, and its name replaces the selected label.
		list.performItemClick(null, 5, 5);
		assertEquals(5, sha.getInt(ScRecorderSetting.NOTIFICATION_ICON_KEY, 0));
		assertEquals(app.getString(R.string.top_icon_setting_5),
				((TextView) v.findViewById(R.id.no_selete_name_txt)).getText().toString());
		click(v, R.id.widget_aidlog_close_btn);

		v = open(setting, R.id.noti_message_make_btn);
		EditText title = (EditText) v.findViewById(R.id.alert_title);
		// With nothing stored, the title field starts from the default title string.
		assertEquals(app.getString(R.string.noti_top_title), title.getText().toString());
		title.setText("Meeting");
		((EditText) v.findViewById(R.id.alert_contents)).setText("Room 4");
		click(v, R.id.alert_save_btn);

		ScRecorderService s = record();
		Notification n = shadowOf(s).getLastForegroundNotification();
		// Icon 5 lies in the framework range 2 to 19.
		assertEquals(android.R.drawable.presence_audio_busy, n.getSmallIcon().getResId());
		assertEquals("Meeting", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The time shows by default.
		assertEquals("Room 4  00:00:00", text(n));
		// Cancel ends the run without saving, so nothing from it reaches the second recording.
		end(s, "cancel");

		setting = settings();
		list = (ListView) open(setting, R.id.noti_make_btn).findViewById(R.id.no_list);
		// Row 20 is past the framework range and maps to an app drawable.
		list.performItemClick(null, 20, 20);
		click(open(setting, R.id.noti_time_btn), R.id.time_no);
		assertFalse(sha.getBoolean("noti_time", true));

		s = record();
		n = shadowOf(s).getLastForegroundNotification();
		assertEquals(R.drawable.noti_icon_talk, n.getSmallIcon().getResId());
		// With noti_time off, the text has no time after it.
		assertEquals("Room 4", text(n));
		end(s, "cancel");
	}

	// J16: logo off, mono and auto-play off, each through RadioSetDF, change the next start,
	// the recorder's channels and what follows a recording.
	@Test
	public void logoQualityAndAutoPlayFollowRadioSettings() throws Exception {
		ScRecorderSetting setting = settings();
		click(open(setting, R.id.logo_alert), R.id.logo_no);
		click(open(setting, R.id.recorder_quality), R.id.among_radio);
		click(open(setting, R.id.player_auto_txt), R.id.player_auto_no);
		assertFalse(sha.getBoolean(ScRecorderSetting.LOGO, true));
		// among_radio stores quality 1, which the recorder reads as one channel.
		assertEquals(1, sha.getInt(ScRecorderSetting.QUALITY, 2));
		assertFalse(sha.getBoolean(ScRecorderSetting.PLAYER_AUTO, true));

		ScTabMain main = Robolectric.buildActivity(ScTabMain.class).setup().get();
		// Waits up to three seconds for the start dialog to close, then checks that the tab
		// started no other activity.
		for (int i = 0; i < 300 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertNull(shadowOf(main).getNextStartedActivity());

		ScRecorderService s = record();
		assertEquals(1, SoRecorder.recorderChannel);
		end(s, ScWidget.STOP_SERVICE);
		assertEquals(app.getString(R.string.sc_recorder_done_me), ShadowToast.getTextOfLatestToast());
		// With auto-play off, no PlayerService is started after the save.
		for (Intent in; (in = shadowOf(main).getNextStartedService()) != null; )
			assertNotEquals(PlayerService.class.getName(), in.getComponent().getClassName());
	}

	// RadioSetDF shows the stored choice (yes / stereo when none) and writes nothing just by
	// showing it.
	@Test
	public void radioDialogShowsStoredChoiceWithoutWriting() {
		sha.edit().putInt(ScRecorderSetting.QUALITY, 1).commit();
		ScRecorderSetting setting = settings();
		View v = open(setting, R.id.recorder_quality);
		// The stored quality 1 selects among_radio; time and auto-play, with nothing stored,
		// select yes.
		assertEquals(R.id.among_radio, ((RadioGroup) v.findViewById(R.id.quality_radiogroup)).getCheckedRadioButtonId());
		v = open(setting, R.id.noti_time_btn);
		assertEquals(R.id.time_yes, ((RadioGroup) v.findViewById(R.id.time_radiogroup)).getCheckedRadioButtonId());
		v = open(setting, R.id.player_auto_txt);
		assertEquals(R.id.player_auto_yes, ((RadioGroup) v.findViewById(R.id.player_auto_g)).getCheckedRadioButtonId());
		// Showing the dialogs writes no keys.
		assertFalse(sha.contains("noti_time"));
		assertFalse(sha.contains(ScRecorderSetting.PLAYER_AUTO));
	}

	// J18 (settings part): SmsDF stores the switch and both words; turning it on stores the words
	// shown even when they were never edited, so the receiver has words to match.
	@Test
	public void smsDialogStoresSwitchAndWords() {
		View v = open(settings(), R.id.sms_txt);
		// With nothing stored, the switch shows off and no words are saved.
		assertEquals(R.id.no_radio, ((RadioGroup) v.findViewById(R.id.sms_g)).getCheckedRadioButtonId());
		assertFalse(sha.contains(ScRecorderSetting.SMS_START));
		click(v, R.id.yes_radio);
		assertTrue(sha.getBoolean(ScRecorderSetting.SMS, false));
		assertEquals(app.getString(R.string.sms_start), sha.getString(ScRecorderSetting.SMS_START, null));
		assertEquals(app.getString(R.string.sms_stop), sha.getString(ScRecorderSetting.SMS_STOP, null));

		((EditText) v.findViewById(R.id.sms_start)).setText("go");
		((EditText) v.findViewById(R.id.sms_stop)).setText("halt");
		// Switching off still saves the edited words.
		click(v, R.id.no_radio);
		assertFalse(sha.getBoolean(ScRecorderSetting.SMS, true));
		assertEquals("go", sha.getString(ScRecorderSetting.SMS_START, null));
		assertEquals("halt", sha.getString(ScRecorderSetting.SMS_STOP, null));
	}
}
