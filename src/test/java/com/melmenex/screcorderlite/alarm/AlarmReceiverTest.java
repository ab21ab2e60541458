/*
 * Sets a daily alarm for 7:30 through the main screen's alarm dialog and checks what the shadow
 * AlarmManager holds: an RTC wake-up alarm repeating each day, with its next trigger within the
 * coming day at 7:30 local time. Firing it and running the started services must start a
 * recording. A second fire while recording, and a direct broadcast after the alarm is switched
 * off, must each start no service. Preferences and service running come from
 * ScRecorderServiceTest's helpers.
 */
package com.melmenex.screcorderlite.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TimePicker;

import com.galvalia.androidlibrary.media.SoRecorder;
import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.ScTabMain;
import com.melmenex.screcorderlite.appwidget.ScRecorderServiceTest;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	@Test
	public void j6_dailyAlarmStartsRecording() {
		// After clear only logo false remains, so the main screen opens without the logo activity
		// and with no alarm set.
		SharedPreferences sha = ScRecorderServiceTest.fresh();
		sha.edit().clear().putBoolean("logo", false).commit();
		Activity tab = Robolectric.buildActivity(ScTabMain.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		tab.findViewById(R.id.alarm_icon_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment df = (DialogFragment) tab.getFragmentManager().findFragmentByTag("alarm_df");
		TimePicker time = (TimePicker) df.getView().findViewById(R.id.alarm_timepicker);
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		df.getView().findViewById(R.id.alarm_yes).performClick();

		ShadowAlarmManager am = shadowOf((AlarmManager) tab.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The trigger must lie ahead of now but at most a day away, so a 7:30 already past today
		// falls on tomorrow.
		long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(String.valueOf(wait), wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));

		am.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		ScRecorderServiceTest.runServices();
		assertEquals(SoRecorder.RECORDER_START, SoRecorder.recorderState);

		// While recording, or with the alarm off, its broadcast starts nothing.
		am.fireAlarm(am.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// The recorder is still started from the first fire, so this fire must record no service
		// start.
		assertNull(shadowOf(tab.getApplication()).getNextStartedService());
		// Stopping the state by hand isolates the last check: with no recording running, only the
		// alarm being off keeps the broadcast from starting anything.
		SoRecorder.recorderState = SoRecorder.RECORDER_STOP;
		df.getView().findViewById(R.id.alarm_no).performClick();
		assertTrue(am.getScheduledAlarms().isEmpty());
		// No alarm is left to fire, so the broadcast is sent directly with the start_alarm extra.
		tab.sendBroadcast(new Intent(tab, AlarmReceiver.class).putExtra("start_alarm", "start"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(tab.getApplication()).getNextStartedService());
	}
}
