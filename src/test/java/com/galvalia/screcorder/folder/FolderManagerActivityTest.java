package com.galvalia.screcorder.folder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.appwidget.ScRecorderService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The folder manager: browsing, new folder, rename, save folder and the jump buttons. */
@RunWith(RobolectricTestRunner.class)
public class FolderManagerActivityTest {

	private Context context;
	private SharedPreferences sha;
	private String save;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		sha = context.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		FolderHistory.reset();
		FolderManager.sd_path_19 = null;
		// As the main screen does before opening the manager: list the save folder.
		save = FolderManager.getFolderSavePath(context);
		FolderManager.setFolderList(save);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private FolderManagerActivity open() {
		FolderManagerActivity a = Robolectric.buildActivity(FolderManagerActivity.class).setup().get();
		idle();
		return a;
	}

	private static int row(FolderManagerActivity a, String name) {
		for (int i = 0; i < a.fa.getCount(); i++)
			if (name.equals(((FolderItem) a.fa.getItem(i)).getName()))
				return i;
		throw new AssertionError("no row " + name);
	}

	private static void click(FolderManagerActivity a, int position) {
		a.list.performItemClick(null, position, position);
		idle();
	}

	private static NewFolderDF dialog(FolderManagerActivity a) {
		return (NewFolderDF) a.getFragmentManager().findFragmentByTag(FolderManagerActivity.NEW_FOLDER_DF_TAG);
	}

	/** Long-press on the row, then "rename" in its menu. */
	private static void rename(FolderManagerActivity a, String from) {
		int p = row(a, from);
		View item = a.fa.getView(p, null, a.list);
		a.list.getOnItemLongClickListener().onItemLongClick(a.list, item, p, p);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
	}

	private static void type(FolderManagerActivity a, String name) {
		View v = dialog(a).getView();
		((EditText) v.findViewById(R.id.folder_title)).setText(name);
		v.findViewById(R.id.alert_save_btn).performClick();
		idle();
	}

	private static String field(FolderManagerActivity a, int id) {
		return ((TextView) dialog(a).getView().findViewById(id)).getText().toString();
	}

	private static String checkedName(FolderManagerActivity a) {
		return ((FolderItem) a.fa.getItem(a.list.getCheckedItemPosition())).getName();
	}

	@Test
	public void browsesDownAndUpMakesAndRenamesFolders() {
		new File(save, "Trip/day1").mkdirs();
		FolderManagerActivity a = open();
		assertEquals(save, a.list_txt.getText().toString());
		int trip = row(a, "Trip");

		click(a, trip);
		assertEquals(save + "/Trip", a.list_txt.getText().toString());
		assertEquals(-1, ((FolderItem) a.fa.getItem(0)).getIcon());
		row(a, "day1");
		click(a, 0);
		assertEquals(save, a.list_txt.getText().toString());
		assertEquals(trip, a.list.getCheckedItemPosition());

		a.new_folder_btn.performClick();
		idle();
		assertEquals("New_Folder", field(a, R.id.folder_title));
		type(a, "Songs");
		assertTrue(new File(save, "Songs").isDirectory());
		assertEquals("Songs", checkedName(a));
		assertNull(dialog(a));

		rename(a, "Trip");
		assertEquals("Trip", field(a, R.id.folder_title));
		type(a, "Road Trip");
		assertFalse(new File(save, "Trip").exists());
		assertTrue(new File(save, "Road_Trip/day1").isDirectory());
		assertEquals("Road_Trip", checkedName(a));
		assertEquals(context.getString(R.string.change_folder_name_mes), ShadowToast.getTextOfLatestToast());

		// Back goes one folder up until the storage root.
		a.onBackPressed();
		idle();
		assertEquals(new File(save).getParent(), a.list_txt.getText().toString());
		assertFalse(a.isFinishing());
		// Above the storage, back leaves at the top folder.
		a.dataSetChanged("/", FolderManagerActivity.LIST_HISTORY);
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void historyPeeksWithoutPoppingAndSdLookupClosesItsFiles() {
		FolderHistory.next(3, 4);
		assertArrayEquals(new int[] { 0, 3, 4 }, FolderHistory.getHistory(false));
		assertArrayEquals(new int[] { 0, 3, 4 }, FolderHistory.getHistory(true));
		assertArrayEquals(new int[] { -1, -1, -1 }, FolderHistory.getHistory(true));

		File fds = new File("/proc/self/fd");
		int before = fds.list().length;
		for (int i = 0; i < 20; i++)
			new FolderManager().getMicroSDCardDirectory();
		assertTrue(fds.list().length - before < 5);
	}

	@Test
	public void savesListedFolderAndJumpsToDefaultSaveAndSd() {
		new File(save, "Work").mkdirs();
		File sd = new File(context.getFilesDir(), "card");
		sd.mkdirs();
		FolderManagerActivity a = open();
		click(a, row(a, "Work"));
		a.save_folder_btn.performClick();
		assertEquals(save + "/Work", sha.getString(FolderManager.FOLDER_LOCATION, null));
		assertEquals(save + "/Work", a.save_txt.getText().toString());

		a.findViewById(R.id.default_move_btn).performClick();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScRecorder/AudioFile",
				a.list_txt.getText().toString());
		a.findViewById(R.id.save_move_btn).performClick();
		assertEquals(save + "/Work", a.list_txt.getText().toString());

		a.findViewById(R.id.sd_move_btn).performClick();
		assertEquals(context.getString(R.string.isnot_sdcard), ShadowToast.getTextOfLatestToast());
		assertEquals(save + "/Work", a.list_txt.getText().toString());
		sha.edit().putString(ScRecorderService.SD_PATH, sd.getPath()).commit();
		a.findViewById(R.id.sd_move_btn).performClick();
		assertEquals(sd.getPath(), a.list_txt.getText().toString());
	}

	@Test
	public void rowIconsTellBackFolderAndSdCardApart() {
		File sd = new File(save, "card");
		sd.mkdirs();
		new File(save, "plain").mkdirs();
		sha.edit().putString(ScRecorderService.SD_PATH, sd.getPath()).commit();
		FolderManagerActivity a = open();
		int[][] rows = { { 0, R.drawable.folder_back }, { row(a, "plain"), R.drawable.folder_o },
				{ row(a, "card"), R.drawable.folder_sd_o } };
		for (int[] r : rows) {
			ImageView icon = a.fa.getView(r[0], null, a.list).findViewById(R.id.folder_icon);
			assertEquals(r[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void newFolderAndRenameNameRules() {
		new File(save, "New_Folder").mkdirs();
		new File(save, "Songs").mkdirs();
		new File(save, "Old").mkdirs();
		FolderManagerActivity a = open();
		a.new_folder_btn.performClick();
		idle();
		// The suggested name skips one that exists.
		assertEquals("New_Folder1", field(a, R.id.folder_title));

		type(a, "   ");
		assertEquals(context.getString(R.string.blank_folder_mes), field(a, R.id.w_ex));
		type(a, "x");
		assertEquals(context.getString(R.string.c_folder_mes), field(a, R.id.w_ex));
		assertEquals(3, new File(save).list().length);
		// An existing name makes a numbered folder; signs are dropped.
		type(a, "So/ngs?");
		assertTrue(new File(save, "Songs1").isDirectory());
		assertNull(dialog(a));

		rename(a, "Old");
		type(a, "Old");
		assertEquals(context.getString(R.string.before_folder_name_mes), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(save, "Old").isDirectory());
		assertNull(dialog(a));
		rename(a, "Old");
		type(a, "Songs");
		assertFalse(new File(save, "Old").exists());
		assertTrue(new File(save, "Songs2").isDirectory());
	}
}
