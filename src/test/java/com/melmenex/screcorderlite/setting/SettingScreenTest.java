/*
 * Runs the settings screen and its dialogs as a user would: seek bars are dragged, step buttons
 * pressed, links and picker intents checked, and an image returned through a test content
 * provider. The tests read back what each action stores in the shared prefs and what the screen or
 * the recorder tab then shows. The time bar's progress is the limit in seconds less 10. The
 * storage bar's progress is the reserve in MB less 100, so stored values differ from bar positions
 * throughout.
 */
package com.melmenex.screcorderlite.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.ScTabMain;
import com.melmenex.screcorderlite.appwidget.ScWidget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, its timer, widget-icon, own-image and example-image dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

	private Context context;
	private SharedPreferences sha;

	/** The gallery: answers any query with one row whose _data is {@link #path}, and serves its bytes. */
	public static class PickedImages extends ContentProvider {
		/**
		 * The path that query reports and openFile opens; the test sets it before each result, and
		 * sets it null for a row without a file.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		/**
		 * The last cursor handed out, kept so the test can see whether the screen closed it.
		 */
		static MatrixCursor last;

		/** With no path the row has no _data column. */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The column name depends on the path, so a null path leaves the row without _data.
			last = new MatrixCursor(new String[] { path == null ? "title" : "_data" });
			last.addRow(new Object[] { path });
			return last;
		}
		@Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
			// Opens the file at path read-only; this fails if the file does not exist.
			return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri u) { return "image/png"; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		sha = context.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ScRecorderSetting settings() {
		ScRecorderSetting a = Robolectric.buildActivity(ScRecorderSetting.class).setup().get();
		idle();
		return a;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void drag(SeekBar bar, int progress) {
		// setProgress alone does not call onStopTrackingTouch, where the screen stores the value,
		// so the listener is called directly.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private static int drawableOf(View image) {
		// Returns the resource id the shadow recorded for the drawable, so images can be compared
		// by resource.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void timerDialogFromRecorderTabStoresLimitAndTabShowsIt() {
		ScTabMain main = Robolectric.buildActivity(ScTabMain.class).setup().get();
		idle();
		main.findViewById(R.id.timer_icon_1).performClick();
		idle();
		View v = ((TimerDF) main.getFragmentManager().findFragmentByTag("timer_df")).getView();
		SeekBar bar = v.findViewById(R.id.save_time_seek);
		// The default limit of 18000 seconds sits at progress 17990.
		assertEquals(17990, bar.getProgress());
		// At the top of the bar the steps store nothing past the limit.
		drag(bar, 35935);
		// Progress 35935 stored 35945; the +60 step would give 36005, past the 36000 limit, so the
		// value stays.
		v.findViewById(R.id.end_save_time_next).performClick();
		assertEquals(35945, sha.getInt("save_time", 0));
		// Progress 35990 stores 36000, the top, and the +1 step leaves it there.
		drag(bar, 35990);
		v.findViewById(R.id.end_save_time_next2).performClick();
		assertEquals(36000, sha.getInt("save_time", 0));

		drag(bar, 3590);
		// Progress 3590 stores 3600 as soon as the drag ends; next adds 60 to reach 3660, and
		// prev2 takes 1 off to reach 3659, shown as 01:00:59.
		assertEquals(3600, sha.getInt("save_time", 0));
		v.findViewById(R.id.end_save_time_next).performClick();
		assertEquals(3660, sha.getInt("save_time", 0));
		v.findViewById(R.id.start_save_time_prev2).performClick();
		assertEquals(3659, sha.getInt("save_time", 0));
		assertTrue(text(v, R.id.save_time_view).endsWith("01:00:59"));

		v.findViewById(R.id.close_btn).performClick();
		idle();
		// The tab shows the new limit once the dialog has closed.
		assertTrue(text(main.getWindow().getDecorView(), R.id.one_max_time).endsWith(" : 01:00:59"));
	}

	@Test
	public void settingsBarsStoreAndShowStorageTimeAndVersion() {
		ScRecorderSetting a = settings();
		View root = a.getWindow().getDecorView();
		// The version line is the app name followed by the version string.
		assertEquals(a.getString(R.string.app_name_en) + " Version 1.0", text(root, R.id.setting_version));

		SeekBar storage = a.findViewById(R.id.storage_seek);
		// Progress 400 shows a reserve of 500 MB; dragging to 200 stores 300.
		assertEquals(400, storage.getProgress());
		assertTrue(text(root, R.id.storage_view).contains(" : 500MB\n"));
		drag(storage, 200);
		assertEquals(300, sha.getInt(ScRecorderSetting.STORAGE, 0));
		assertTrue(text(root, R.id.storage_view).contains(" : 300MB\n"));

		SeekBar time = a.findViewById(R.id.save_time_seek);
		// 36000 seconds less 10, so the bar's top matches the limit.
		assertEquals(35990, time.getMax());
		assertTrue(text(root, R.id.save_time_view).endsWith(" : 05:00:00"));
		// From 18000, next adds 60 and next2 adds 1, giving 18061; prev then takes 60 off, giving
		// 18001.
		a.findViewById(R.id.end_save_time_next).performClick();
		a.findViewById(R.id.end_save_time_next2).performClick();
		assertEquals(18061, sha.getInt(ScRecorderSetting.SAVE_TIME, 0));
		a.findViewById(R.id.start_save_time_prev).performClick();
		assertEquals(18001, sha.getInt(ScRecorderSetting.SAVE_TIME, 0));
		drag(time, 35935);
		a.findViewById(R.id.end_save_time_next).performClick();
		assertEquals(35945, sha.getInt(ScRecorderSetting.SAVE_TIME, 0));
		drag(time, 35990);
		a.findViewById(R.id.end_save_time_next2).performClick();
		assertEquals(36000, sha.getInt(ScRecorderSetting.SAVE_TIME, 0));
		drag(time, 0);
		// Progress 0 stores MIN_TIME, shown as 00:00:10.
		assertEquals(ScRecorderSetting.MIN_TIME, sha.getInt(ScRecorderSetting.SAVE_TIME, 0));
		assertTrue(text(root, R.id.save_time_view).endsWith(" : 00:00:10"));
		// At progress 0 the step down stores nothing.
		a.findViewById(R.id.start_save_time_prev2).performClick();
		assertEquals(ScRecorderSetting.MIN_TIME, sha.getInt(ScRecorderSetting.SAVE_TIME, 0));
	}

	@Test
	public void settingsLinksStartStoreMailAndBlogIntents() {
		ScRecorderSetting a = settings();
		ShadowActivity sa = shadowOf(a);
		a.findViewById(R.id.app_recom).performClick();
		Intent store = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.melmenex.screcorderlite"), store.getData());
		a.findViewById(R.id.update_go).performClick();
		// The update link opens the same store page as the recommendation link.
		assertEquals(store.getData(), sa.getNextStartedActivity().getData());

		a.findViewById(R.id.email_send).performClick();
		Intent chooser = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(a.getString(R.string.email_client_select_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps an ACTION_SEND mail intent addressed to the developer address string.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { a.getString(R.string.deve_email_ad) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		a.findViewById(R.id.deve_blog).performClick();
		Intent blog = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, blog.getAction());
		assertEquals(Uri.parse(a.getString(R.string.deve_blog_ad)), blog.getData());
	}

	@Test
	public void freeVersionShortensTimeBarAndOffersBuyButton() {
		// With no gume key the buy button is absent; storing 0 below gives the free layout.
		assertNull(settings().findViewById(R.id.buy_setting_btn));

		sha.edit().putInt("gume", 0).commit();
		ScRecorderSetting a = settings();
		// The free bar ends 10 below MAX_TIME_FREE, just as the full bar ends 10 below 36000.
		assertEquals(ScRecorderSetting.MAX_TIME_FREE - 10, ((SeekBar) a.findViewById(R.id.save_time_seek)).getMax());
		assertEquals("01:10:00", text(a.getWindow().getDecorView(), R.id.end_save_time));
		// The stored time (here the default) shows no more than the limit, here and in the timer.
		assertTrue(text(a.getWindow().getDecorView(), R.id.save_time_view).endsWith(" : 01:10:00"));
		// The timer dialog, shown over the settings screen, caps the stored 18000 at the free
		// limit in the same way.
		TimerDF timer = new TimerDF();
		timer.show(a.getFragmentManager(), "timer_df");
		idle();
		assertTrue(text(timer.getView(), R.id.save_time_view).endsWith(" : 01:10:00"));
		a.findViewById(R.id.buy_setting_btn).performClick();
		assertEquals(Uri.parse("market://details?id=" + a.getString(R.string.buy_package)),
				shadowOf(a).getNextStartedActivity().getData());
	}

	@Test
	public void widgetIconChoiceIsStoredAndWidgetToldToRedraw() {
		ScRecorderSetting a = settings();
		a.findViewById(R.id.widget_make_btn).performClick();
		idle();
		WidgetSeleteDF df = (WidgetSeleteDF) a.getFragmentManager().findFragmentByTag(ScRecorderSetting.WIDGET_DF_TAG);
		ListView off = df.getView().findViewById(R.id.widget_list_off);
		// With nothing stored, row 0 is checked in the off list.
		assertTrue(off.isItemChecked(0));
		String on0 = a.getString(R.string.icon_setting_0);
		assertEquals(on0, text(df.getView(), R.id.on_selete_name_txt));
		((ListView) df.getView().findViewById(R.id.widget_list_on)).performItemClick(null, 0, 0);
		// Picking the row that is already chosen keeps its name.
		assertEquals(on0, text(df.getView(), R.id.on_selete_name_txt));

		off.performItemClick(null, 4, 4);
		idle();
		assertEquals(4, sha.getInt(ScRecorderSetting.WIDGET_ICON_KEY_OFF, -1));
		assertEquals(a.getString(R.string.icon_setting_4), text(df.getView(), R.id.off_selete_name_txt));
		Intent sent = null;
		// Takes the last ICON_UPDATE_SERVICE broadcast; ScWidget is its only receiver.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (ScWidget.ICON_UPDATE_SERVICE.equals(i.getAction()))
				sent = i;
		assertNotNull(sent);
		List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent);
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof ScWidget);

		// Closing the dialog redraws the settings screen's idle icon.
		df.getView().findViewById(R.id.widget_aidlog_close_btn).performClick();
		idle();
		assertEquals(R.drawable.scarecrow, drawableOf(a.findViewById(R.id.off_image)));
	}

	@Test
	public void pickedImageIsStoredOnlyWhenItsFileExists() throws Exception {
		ActivityController<ScRecorderSetting> screen = Robolectric.buildActivity(ScRecorderSetting.class).setup();
		ScRecorderSetting a = screen.get();
		idle();
		// Registers PickedImages under the authority picked, which the content URIs below use.
		Robolectric.setupContentProvider(PickedImages.class, "picked");
		a.findViewById(R.id.use_widget_make_btn).performClick();
		idle();
		View dialog = a.getFragmentManager().findFragmentByTag(ScRecorderSetting.WIDGET_DF_TAG).getView();

		dialog.findViewById(R.id.on_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// Each button starts a picker with its own request code, so the result goes to the on
		// image or the off image.
		assertEquals(UseImageDF.ON_REQUEST_CODE, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// A real 6 by 4 PNG, so the screen can decode it and report its width.
		File image = new File(a.getFilesDir(), "mine.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PickedImages.path = image.getPath();
		Uri uri = Uri.parse("content://picked/1");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// 1000 under the on key marks a picked image, with its URI stored alongside; the width of
		// 6 shows the image was loaded.
		assertEquals(1000, sha.getInt(ScRecorderSetting.WIDGET_ICON_KEY_ON, 0));
		assertEquals(uri.toString(), sha.getString(UseImageDF.IMAGE_ON_URI, null));
		assertEquals(6, ((ImageView) a.findViewById(R.id.on_image)).getDrawable().getIntrinsicWidth());

		dialog.findViewById(R.id.off_btn).performClick();
		pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(UseImageDF.OFF_REQUEST_CODE, pick.requestCode);
		PickedImages.path = new File(a.getFilesDir(), "gone.png").getPath();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/2")));
		// A path with no file behind it leaves both keys unset and shows the error toast.
		assertEquals(0, sha.getInt(ScRecorderSetting.WIDGET_ICON_KEY_OFF, 0));
		assertNull(sha.getString(UseImageDF.IMAGE_OFF_URI, null));
		assertEquals(a.getString(R.string.widget_setting_error), ShadowToast.getTextOfLatestToast());
		// A picked item with no file path is refused too, and its cursor closed.
		PickedImages.path = null;
		a.setImage(Uri.parse("content://picked/3"), UseImageDF.OFF_REQUEST_CODE);
		assertTrue(PickedImages.last.isClosed());
		assertNull(sha.getString(UseImageDF.IMAGE_OFF_URI, null));

		// Once the screen is gone, the dialogs' hook no longer holds it.
		screen.pause().stop().destroy();
		assertNull(ScRecorderSetting.onSendToParent);
	}

	@Test
	public void imageViewDialogShowsTheExampleImagesOfEachId() {
		ScRecorderSetting a = settings();
		// One row per example id, with the drawable names in display order; id 1 reuses ex0_4 as
		// its last image.
		String[][] expected = {
				{ "ex0_0", "ex0_1", "ex0_2", "ex0_3", "ex0_4" },
				{ "ex1_0", "ex1_1", "ex0_4" },
				{ "ex2_0", "ex2_1", "ex2_2", "ex2_3" },
				{ "ex3_0", "ex3_1" } };
		for (int id = 0; id < expected.length; id++) {
			ImageViewDF df = ImageViewDF.newInstance(id);
			// A separate tag for each id keeps each dialog as its own fragment.
			df.show(a.getFragmentManager(), "image_" + id);
			idle();
			LinearLayout images = df.getView().findViewById(R.id.image_layout);
			assertEquals(expected[id].length, images.getChildCount());
			for (int i = 0; i < expected[id].length; i++) {
				// Each name must resolve to an app drawable before the images are compared by
				// resource id.
				int res = a.getResources().getIdentifier(expected[id][i], "drawable", a.getPackageName());
				assertTrue(expected[id][i], res != 0);
				assertEquals(expected[id][i], res, drawableOf(images.getChildAt(i)));
			}
		}
	}
}
