package com.melmenex.screcorderlite.systembr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;

import com.galvalia.androidlibrary.media.SoRecorder;
import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.appwidget.ScRecorderService;
import com.melmenex.screcorderlite.appwidget.ScRecorderServiceTest;
import com.melmenex.screcorderlite.appwidget.ScWidget;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	Context context = RuntimeEnvironment.getApplication();
	SharedPreferences sha;

	@Before
	public void setUp() {
		sha = ScRecorderServiceTest.fresh();
		sha.edit().clear().commit();
	}

	private void broadcast(Intent in) {
		context.sendBroadcast(in);
		shadowOf(Looper.getMainLooper()).idle();
		ScRecorderServiceTest.runServices();
	}

	/** A GSM SMS-DELIVER PDU in the 7-bit default alphabet (plain ASCII letters map as is). */
	static byte[] deliverPdu(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// no SMSC, SMS-DELIVER, sender +12345678901, PID 0, DCS 0, timestamp
		int[] head = {0x00, 0x04, 0x0B, 0x91, 0x21, 0x43, 0x65, 0x87, 0x09, 0xF1, 0x00, 0x00,
				0x52, 0x10, 0x21, 0x31, 0x54, 0x00, 0x00, text.length()};
		for (int b : head)
			pdu.write(b);
		byte[] packed = new byte[(text.length() * 7 + 7) / 8];
		for (int i = 0, bit = 0; i < text.length(); i++)
			for (int b = 0; b < 7; b++, bit++)
				if ((text.charAt(i) >> b & 1) != 0)
					packed[bit / 8] |= 1 << (bit % 8);
		pdu.write(packed, 0, packed.length);
		return pdu.toByteArray();
	}

	private void sms(String text) {
		Intent in = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		in.putExtra("pdus", new Object[]{deliverPdu(text)});
		in.putExtra("format", "3gpp");
		broadcast(in);
	}

	@Test
	public void j18_smsWordsActOnlyWhenRemoteIsOn() throws Exception {
		sha.edit().putBoolean("sms", true).commit();
		sms("rec"); // no words set yet
		assertEquals(SoRecorder.RECORDER_STOP, SoRecorder.recorderState);
		sha.edit().putBoolean("sms", false).putString("sms_start", "rec").putString("sms_stop", "end").commit();
		sms("rec");
		assertEquals(SoRecorder.RECORDER_STOP, SoRecorder.recorderState);

		sha.edit().putBoolean("sms", true).commit();
		sms("rec");
		assertEquals(SoRecorder.RECORDER_START, SoRecorder.recorderState);
		sms("record");
		sms("rec");
		assertEquals(SoRecorder.RECORDER_START, SoRecorder.recorderState);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		sms("end");
		ScRecorderServiceTest.awaitEnd();
		assertEquals(SoRecorder.RECORDER_STOP, SoRecorder.recorderState);
	}

	private View widgetButton(ShadowAppWidgetManager widgets, int id, int button) {
		return widgets.getViewFor(id).findViewById(button);
	}

	/** The home screen's periodic update, which redraws the widget from the stored state. */
	private void homeUpdate(int id) {
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, ScWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
	}

	@Test
	public void j21_widgetButtonsStartAndStopRecording() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int id = widgets.createWidget(ScWidget.class, R.layout.sc_widget_layout);
		homeUpdate(id);
		widgetButton(widgets, id, R.id.sc_widget_start_btn).performClick();
		ScRecorderServiceTest.runServices();
		assertEquals(SoRecorder.RECORDER_START, SoRecorder.recorderState);
		homeUpdate(id);
		assertEquals(View.INVISIBLE, widgetButton(widgets, id, R.id.sc_widget_start_btn).getVisibility());
		assertEquals(View.VISIBLE, widgetButton(widgets, id, R.id.sc_widget_stop_btn).getVisibility());

		widgetButton(widgets, id, R.id.sc_widget_stop_btn).performClick();
		ScRecorderServiceTest.runServices();
		ScRecorderServiceTest.awaitEnd();
		homeUpdate(id);
		assertEquals(View.VISIBLE, widgetButton(widgets, id, R.id.sc_widget_start_btn).getVisibility());
		assertEquals(View.INVISIBLE, widgetButton(widgets, id, R.id.sc_widget_stop_btn).getVisibility());
	}

	@Test
	public void j22_shutdownStopsWidgetRecording() throws Exception {
		ScRecorderServiceTest.start(ScWidget.START_SERVICE);
		java.io.File file = ScRecorderServiceTest.writeRecording();
		broadcast(new Intent(Intent.ACTION_SHUTDOWN));
		ScRecorderServiceTest.awaitEnd();
		assertEquals(ScWidget.STOP_SERVICE, sha.getString(ScWidget.SERVICE_KEY, ""));
		assertTrue(ScRecorderServiceTest.rows(file.getAbsolutePath()).moveToFirst());
		assertEquals("00:00:00", ScRecorderService.stringTime);
	}
}
