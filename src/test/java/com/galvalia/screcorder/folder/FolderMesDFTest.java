/*
 * Robolectric tests that drive FolderManagerActivity's folder delete through its own views and
 * dialogs. setUp builds a small tree under external storage, saves DB rows for some of its files,
 * sets top as the folder list and then starts the activity. Each test reaches the confirmation
 * dialog through askToDelete and presses yes or no. It then checks the disk, the DB rows and the
 * adapter's list. Background work is awaited with up to 300 passes of main-looper idle plus a 20
 * ms sleep, about six seconds. tearDown resets the static folder list, history and ACTIVITY_LIFE
 * so that each test starts from the same state.
 */
package com.galvalia.screcorder.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.scdb.DBAdqpter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** J20, delete path: long-press a folder, delete, confirm in FolderMesDF; scan and delete follow. */
@RunWith(RobolectricTestRunner.class)
public class FolderMesDFTest {

	/**
	 * doomed holds a, b and the nested deeper/c.mp4; keep sits beside doomed under top, so it
	 * shows the delete stays inside the chosen folder.
	 */
	private File top, doomed, a, b, inner, keep;
	private DBAdqpter dba;
	private ActivityController<FolderManagerActivity> controller;
	private FolderManagerActivity act;

	@Before
	public void setUp() throws Exception {
		top = new File(Environment.getExternalStorageDirectory(), "ScRecorder/AudioFile");
		doomed = new File(top, "Old_talks");
		a = file(doomed, "a.mp4");
		b = file(doomed, "b.txt");
		inner = file(new File(doomed, "deeper"), "c.mp4");
		keep = file(top, "keep.mp4");
		dba = new DBAdqpter(org.robolectric.RuntimeEnvironment.getApplication());
		// Only a, inner and keep get rows; b exists on disk with no DB row.
		for (File f : new File[]{a, inner, keep}) dba.DBSave(f, null);
		// Set before buildActivity so the activity's setup runs with top as its folder list.
		FolderManager.setFolderList(top.getAbsolutePath());
		controller = Robolectric.buildActivity(FolderManagerActivity.class).setup();
		act = controller.get();
	}

	@After
	public void tearDown() {
		// The activity is wound down before the DB is closed and the statics are reset.
		controller.pause().stop().destroy();
		dba.close();
		FolderManager.setFolderList("/ScRecorder/AudioFile");
		FolderHistory.reset();
		FolderManagerActivity.ACTIVITY_LIFE = false;
	}

	/**
	 * Makes the parent folders first; createNewFile's false result for a file that already exists
	 * is ignored, so reruns on leftover files still return it.
	 */
	private static File file(File dir, String name) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		f.createNewFile();
		return f;
	}

	/**
	 * A row counts as present when getId on the _data column with the file's absolute path returns
	 * anything but the empty string.
	 */
	private boolean hasRow(File f) {
		return !dba.getId("_data", new String[]{f.getAbsolutePath()}).equals("");
	}

	/**
	 * Linear scan of the adapter's FolderItems, matched on the exact name.
	 */
	private boolean listed(String name) {
		for (int i = 0; i < act.fa.getCount(); i++) {
			if (((FolderItem) act.fa.getItem(i)).getName().equals(name)) return true;
		}
		return false;
	}

	/** Long-press the folder's row, pick "delete", and return the confirmation dialog. */
	private FolderMesDF askToDelete() {
		// The last matching index is kept; pos is also passed as the item id below.
		int pos = -1;
		for (int i = 0; i < act.fa.getCount(); i++) {
			if (((FolderItem) act.fa.getItem(i)).getName().equals(doomed.getName())) pos = i;
		}
		// The long-click listener takes a row view, so one is built from the adapter for that
		// position.
		View row = act.fa.getView(pos, null, act.list);
		act.list.getOnItemLongClickListener().onItemLongClick(act.list, row, pos, pos);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the long-press menu is the delete entry; the idle lets the dialog fragment's
		// transaction commit.
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The confirmation is found under NEW_FOLDER_DF_TAG, the tag the activity's folder dialogs
		// are added with.
		FolderMesDF df = (FolderMesDF) act.getFragmentManager().findFragmentByTag(FolderManagerActivity.NEW_FOLDER_DF_TAG);
		// The message is folder_delete_ex, then the folder name ("Old_talks"), then
		// folder_delete_ex2.
		assertEquals(act.getString(R.string.folder_delete_ex) + doomed.getName() + act.getString(R.string.folder_delete_ex2),
				((TextView) df.getView().findViewById(R.id.folder_df_mes)).getText().toString());
		return df;
	}

	@Test
	public void yesDeletesTheFolderItsFilesAndTheirRows() throws Exception {
		// Precondition: without rows and a listing here, the false results after the delete would
		// prove nothing.
		assertTrue(hasRow(a) && hasRow(inner) && listed(doomed.getName()));
		askToDelete().getView().findViewById(R.id.yes_btn).performClick();

		// The scan and the delete run on their own threads; the list is redrawn when done.
		for (int i = 0; i < 300 && listed(doomed.getName()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The wait loop can also end by running out of passes, so these checks are what decide the
		// result.
		assertFalse(doomed.exists());
		assertFalse(listed(doomed.getName()));
		assertFalse(hasRow(a));
		assertFalse(hasRow(inner));
		// keep and its row must outlive the delete of its sibling folder.
		assertTrue(keep.exists() && hasRow(keep));
	}

	/** Screen off as the scan starts: on return the scan runs again and the delete goes on. */
	@Test
	public void scanStoppedByAPauseRunsAgainOnResume() throws Exception {
		FolderMesDF df = askToDelete();
		// Pausing before yes means the scan starts while the activity is paused.
		controller.pause();
		df.getView().findViewById(R.id.yes_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		for (int i = 0; i < 300 && listed(doomed.getName()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(doomed.exists() || listed(doomed.getName()));
	}

	/** A delete that ends while the screen is off closes its dialog on return and re-lists the folder. */
	@Test
	public void deleteEndedDuringAPauseClosesOnResume() throws Exception {
		askToDelete().getView().findViewById(R.id.yes_btn).performClick();
		FolderProgressCountDF count = null;
		// Waits until the progress tag holds a FolderProgressCountDF rather than the scan's
		// dialog.
		for (int i = 0; i < 300 && count == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			if (act.getFragmentManager().findFragmentByTag(FolderProgressDF.PROGRESS_DF_TAG) instanceof FolderProgressCountDF)
				count = (FolderProgressCountDF) act.getFragmentManager().findFragmentByTag(FolderProgressDF.PROGRESS_DF_TAG);
		}
		controller.pause();
		// Waits up to 5 s for the counting thread so the delete can end while the activity is
		// paused.
		count.fm.count_thread.join(5000);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(act.getFragmentManager().findFragmentByTag(FolderProgressDF.PROGRESS_DF_TAG));
		// Either outcome passes as long as the list agrees with the disk after resume.
		assertEquals(doomed.exists(), listed(doomed.getName()));
	}

	@Test
	public void noLeavesEverything() {
		FolderMesDF df = askToDelete();
		// Pressing no must remove the dialog and touch neither files, rows nor the list.
		df.getView().findViewById(R.id.no_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(act.getFragmentManager().findFragmentByTag(FolderManagerActivity.NEW_FOLDER_DF_TAG));
		assertTrue(a.exists() && b.exists() && inner.exists() && hasRow(a) && hasRow(inner));
		assertTrue(listed(doomed.getName()));
	}
}
