/*
 * Robolectric tests for LocaleDF in the settings screen. pick opens the picker from the language
 * button, clicks one row and idles the main looper. The tests check the row index stored as
 * "locale" in the "Sc_Recorder" preferences, the JVM default Locale, the application resources'
 * locale, the shown name and the emptied cache. The first test then fakes a fresh start by
 * resetting to English and creating LogoActivity. restore puts the default Locale back and nulls
 * the static hooks of ScRecorderSetting.
 */
package com.melmenex.screcorderlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenex.screcorderlite.setting.LocaleDF;
import com.melmenex.screcorderlite.setting.ScRecorderSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Locale;

/** J17: the language picked in LocaleDF is stored, applied at once and again on each start. */
@RunWith(RobolectricTestRunner.class)
public class LocaleTest {

	/**
	 * Locale.setDefault is JVM-wide, so the starting value is kept and restored after each test.
	 */
	private Locale before;
	private ActivityController<ScRecorderSetting> controller;
	private ScRecorderSetting setting;

	@Before
	public void openSettings() {
		before = Locale.getDefault();
		controller = Robolectric.buildActivity(ScRecorderSetting.class).setup();
		setting = controller.get();
	}

	@After
	public void restore() {
		controller.pause().stop().destroy();
		ScRecorderSetting.onLocaleChange = null;
		ScRecorderSetting.onStateMain = null;
		ScRecorderSetting.onSendToParent = null;
		Locale.setDefault(before);
	}

	/** Opens the picker from the settings' language button and picks row `index`. */
	private LocaleDF pick(int index) {
		setting.findViewById(R.id.language_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picker is added under WIDGET_DF_TAG.
		LocaleDF df = (LocaleDF) setting.getFragmentManager().findFragmentByTag(ScRecorderSetting.WIDGET_DF_TAG);
		ListView list = (ListView) df.getView().findViewById(R.id.no_list);
		// The row view, position and id are all taken from index.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		shadowOf(Looper.getMainLooper()).idle();
		return df;
	}

	private SharedPreferences prefs() {
		return setting.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
	}

	private static Locale localeOf(Resources r) {
		// The first locale in the configuration's list is the one checked.
		return r.getConfiguration().getLocales().get(0);
	}

	@Test
	public void pickedLanguageIsStoredAppliedAndRestoredOnStart() throws Exception {
		// A file inside a subfolder shows that the whole cache content goes while the cache folder
		// itself stays.
		File junk = new File(setting.getCacheDir(), "sub/old.tmp");
		junk.getParentFile().mkdirs();
		assertTrue(junk.createNewFile());

		LocaleDF df = pick(1); // "ko"

		// The stored value is the picked row's index, not a language code.
		assertEquals(1, prefs().getInt("locale", -1));
		assertEquals("ko", Locale.getDefault().getLanguage());
		assertEquals("ko", localeOf(setting.getApplicationContext().getResources()).getLanguage());
		assertEquals(LocaleDF.LOCALE_STRING[1],
				((TextView) df.getView().findViewById(R.id.no_selete_name_txt)).getText().toString());
		// The settings screen is rebuilt for the new language, and the cache is emptied.
		assertTrue(setting.getCacheDir().isDirectory());
		assertEquals(0, setting.getCacheDir().list().length);

		// Next start: the default is back to English until an activity of the app is created.
		Locale.setDefault(Locale.ENGLISH);
		Resources appRes = setting.getApplicationContext().getResources();
		// The app's resources are switched back to English through a copy of their configuration,
		// as a new process would start.
		Configuration en = new Configuration(appRes.getConfiguration());
		en.setLocale(Locale.ENGLISH);
		appRes.updateConfiguration(en, appRes.getDisplayMetrics());

		// create() alone is enough for the stored language to be applied again.
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).create().get();
		assertEquals("ko", Locale.getDefault().getLanguage());
		assertEquals("ko", localeOf(logo.getResources()).getLanguage());
	}

	@Test
	public void regionCodeCarriesItsCountry() {
		pick(10); // "zh-TW"
		assertEquals(10, prefs().getInt("locale", -1));
		// Locale.equals compares language and country, so row 10 must give both zh and TW.
		assertEquals(new Locale("zh", "TW"), Locale.getDefault());
		assertEquals("TW", localeOf(setting.getApplicationContext().getResources()).getCountry());
	}
}
