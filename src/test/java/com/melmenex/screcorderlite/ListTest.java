/*
 * Robolectric tests for the recordings list of ScTabMain, built on helpers shared from
 * ScTabMainTest. Each test creates mp4 files in a folder, launches and shows the list, and acts
 * through taps, the long-press row menu or the multi-select action mode. It then checks the files,
 * the DB rows through rows(dir), the list and the toasts. Rows are ordered by mp4's third
 * argument, highest first. For example, 2000 is listed above 1000.
 */
package com.melmenex.screcorderlite;

import static com.melmenex.screcorderlite.ScTabMainTest.await;
import static com.melmenex.screcorderlite.ScTabMainTest.folder;
import static com.melmenex.screcorderlite.ScTabMainTest.idle;
import static com.melmenex.screcorderlite.ScTabMainTest.launch;
import static com.melmenex.screcorderlite.ScTabMainTest.mp4;
import static com.melmenex.screcorderlite.ScTabMainTest.rows;
import static com.melmenex.screcorderlite.ScTabMainTest.showList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenex.screcorderlite.scdb.DBAdqpter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The recordings tab: rows, tap to play, the row menu and multi-select. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	@Before
	public void reset() {
		// Shared state from earlier tests is cleared before each one.
		ScTabMainTest.clean();
	}

	private static View row(ListView list, int i) {
		// populateItems lays out the ListView so getChildAt can return real row views.
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}

	private static String name(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.file_name_text)).getText().toString();
	}

	private static int icon(ListView list, int i) {
		// Returns the drawable's source resource id, so icons are compared by resource.
		return shadowOf(((ImageView) row(list, i).findViewById(R.id.front_icon)).getDrawable()).getCreatedFromResId();
	}

	/** Long-presses row i and returns its menu. */
	private static ShadowAlertDialog rowMenu(ListView list, int i) {
		// The row's own adapter id is passed, as a real long-press would.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, list.getItemIdAtPosition(i));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static String column(ListView list, String column) {
		DBAdqpter dba = new DBAdqpter(list.getContext());
		// The row's tag is a ContentValues whose _id selects the DB row; a separate DBAdqpter is
		// opened and closed for each read.
		String v = dba.getValuse(((ContentValues) row(list, 0).getTag()).getAsString("_id"), column);
		dba.close();
		return v;
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void rowsNewestFirstAndTapPlaysExistingFile() throws Exception {
		File dir = folder();
		// old.mp4 (1000) sorts below new.mp4 (2000), so it is row 1 and new.mp4 is row 0.
		File old = mp4(dir, "old.mp4", 1000, true);
		File recent = mp4(dir, "new.mp4", 2000, true);
		ScTabMain a = launch();
		ListView list = showList(a);
		assertEquals("new.mp4", name(list, 0));
		assertEquals("old.mp4", name(list, 1));

		shadowOf(list).performItemClick(0);
		Intent play = shadowOf(a).getNextStartedService();
		assertEquals(PlayerService.START, play.getAction());
		assertEquals(recent.getAbsolutePath(), play.getStringExtra(PlayerService.FILE_PATH));
		// The player is asked to start with this file path and page number 2.
		assertEquals(2, play.getIntExtra(PlayerService.PAGE_NO, 0));

		assertTrue(old.delete());
		// Tapping a row whose file is gone starts no service and shows a toast instead.
		shadowOf(list).performItemClick(1);
		assertNull(shadowOf(a).getNextStartedService());
		assertEquals(a.getString(R.string.sc_recorder_file_notis_me), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowMenuRenamesMemosLocksAndDeletes() throws Exception {
		File dir = folder();
		mp4(dir, "rec.mp4", 1000, true);
		ScTabMain a = launch();
		ListView list = showList(a);

		// Menu items as used here: 0 rename, 1 memo, 2 lock toggle, 3 delete.
		rowMenu(list, 0).clickOnItem(0);
		EditText edit = (EditText) latest().findViewById(R.id.file_chang_name);
		// The rename field shows the name without its extension; "talk" comes back as talk.mp4.
		assertEquals("rec", edit.getText().toString());
		edit.setText("talk");
		latest().findViewById(R.id.file_name_change_btn).performClick();
		assertFalse(new File(dir, "rec.mp4").exists());
		assertTrue(new File(dir, "talk.mp4").exists());
		assertEquals(List.of("talk.mp4"), rows(dir));
		assertEquals("talk.mp4", name(list, 0));

		rowMenu(list, 0).clickOnItem(1);
		((EditText) latest().findViewById(R.id.memo_edit)).setText("meeting");
		latest().findViewById(R.id.memo_save).performClick();
		assertEquals("meeting", column(list, "_text"));
		// A memo changes the row's icon to music_icon_memo, and locking then shows
		// music_icon_memo2.
		assertEquals(R.drawable.music_icon_memo, icon(list, 0));

		ShadowAlertDialog menu = rowMenu(list, 0);
		// Item 2's label reflects the lock state, selected_lock_0 before and selected_lock_1
		// after.
		assertEquals(a.getString(R.string.selected_lock_0), menu.getItems()[2].toString());
		menu.clickOnItem(2);
		assertEquals("1", column(list, "_lock"));
		assertEquals(R.drawable.music_icon_memo2, icon(list, 0));
		assertEquals(a.getString(R.string.selected_lock_1), rowMenu(list, 0).getItems()[2].toString());

		rowMenu(list, 0).clickOnItem(3);
		// Delete waits for the positive button; idle lets the removal reach the list.
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(dir, "talk.mp4").exists());
		assertTrue(rows(dir).isEmpty());
		assertEquals(0, list.getCount());
	}

	@Test
	public void renameRefusesExistingAndBlankNames() throws Exception {
		File dir = folder();
		mp4(dir, "a.mp4", 1000, true);
		mp4(dir, "b.mp4", 2000, true);
		ScTabMain a = launch();
		ListView list = showList(a);

		// Row 0 is b.mp4 (2000 over 1000), so typing "a" collides with a.mp4 and is refused.
		rowMenu(list, 0).clickOnItem(0);
		AlertDialog dialog = latest();
		EditText edit = (EditText) dialog.findViewById(R.id.file_chang_name);
		edit.setText("a");
		dialog.findViewById(R.id.file_name_change_btn).performClick();
		assertEquals(a.getString(R.string.is_file_name_mes), ShadowToast.getTextOfLatestToast());
		// Whitespace-only names are refused with blank_mes.
		edit.setText("  ");
		dialog.findViewById(R.id.file_name_change_btn).performClick();
		assertEquals(a.getString(R.string.blank_mes), ShadowToast.getTextOfLatestToast());

		assertTrue(dialog.isShowing());
		assertTrue(new File(dir, "b.mp4").exists());
		// Both refusals leave the dialog open and the files and rows unchanged.
		assertEquals(List.of("b.mp4", "a.mp4"), rows(dir));
	}

	@Test
	public void multiSelectCountsSharesAndDeletesWithProgress() throws Exception {
		File dir = folder();
		for (int i = 0; i < 22; i++)
			mp4(dir, "r" + i + ".mp4", 1000 + i, true);
		ScTabMain a = launch();
		ListView list = showList(a);
		shadowOf(a).clickMenuItem(R.id.select_menu);
		ActionMode mode = ReflectionHelpers.getField(a, "actionMode");
		String files = a.getString(R.string.sub_menu_count);
		// On entry the title shows the total row count between sub_menu_count_f and
		// sub_menu_count.
		assertEquals(a.getString(R.string.sub_menu_count_f) + 22 + files, mode.getTitle().toString());

		// Nothing checked yet: neither share nor delete has anything to act on.
		mode.getMenu().performIdentifierAction(R.id.send_btn, 0);
		assertEquals(a.getString(R.string.not_selecte_file), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		mode.getMenu().performIdentifierAction(R.id.delete_btn, 0);
		assertEquals(a.getString(R.string.not_selecte_file), ShadowToast.getTextOfLatestToast());

		mode.getMenu().performIdentifierAction(R.id.sub_all_seleted, 0);
		shadowOf(list).performItemClick(21);
		// After select-all and a tap on row 21, 20 rows count as checked, and the title switches
		// to the sub_all_seleted_f prefix.
		assertEquals(20, list.getCheckedItemCount());
		assertEquals(a.getString(R.string.sub_all_seleted_f) + 20 + files, mode.getTitle().toString());

		mode.getMenu().performIdentifierAction(R.id.send_btn, 0);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps an ACTION_SEND_MULTIPLE intent whose EXTRA_STREAM holds one Uri per
		// checked row.
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(20, uris.size());

		mode.getMenu().performIdentifierAction(R.id.delete_btn, 0);
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog's maximum is the number of checked rows, 20.
		assertEquals(20, progress.getMax());
		await(() -> !progress.isShowing());
		// 20 of 22 deleted leaves 2 files, 2 rows and 2 list items, and the title shows 2.
		assertEquals(2, dir.list().length);
		assertEquals(2, rows(dir).size());
		assertEquals(2, list.getCount());
		assertEquals(a.getString(R.string.sub_menu_count_f) + 2 + files, mode.getTitle().toString());
	}

	@Test
	public void deleteOfCheckedRowsWithAMissingFileKeepsTheActionMode() throws Exception {
		File dir = folder();
		File gone = mp4(dir, "gone.mp4", 1000, true);
		mp4(dir, "here.mp4", 2000, true);
		mp4(dir, "keep.mp4", 3000, true);
		ScTabMain a = launch();
		ListView list = showList(a);
		shadowOf(a).clickMenuItem(R.id.select_menu);
		ActionMode mode = ReflectionHelpers.getField(a, "actionMode");
		// Rows run keep (3000), here (2000), gone (1000), so positions 1 and 2 check here and
		// gone.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(2);
		assertTrue(gone.delete());

		mode.getMenu().performIdentifierAction(R.id.delete_btn, 0);
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
		// The toast reports one row removed from the DB and one file deleted, joined with a space.
		assertEquals(a.getString(R.string.sc_recorderlist_files_DB_delete_count_f) + 1
				+ a.getString(R.string.sc_recorderlist_files_DB_delete_count) + " "
				+ a.getString(R.string.sc_recorderlist_files_DB_delete_done_me_f) + 1
				+ a.getString(R.string.sc_recorderlist_files_DB_delete_done_me), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("keep.mp4"), rows(dir));
		assertEquals(1, list.getCount());
		// Unlike the full delete, the same action mode object is still active afterwards, now
		// counting 1.
		assertEquals(mode, ReflectionHelpers.getField(a, "actionMode"));
		assertEquals(a.getString(R.string.sub_menu_count_f) + 1 + a.getString(R.string.sub_menu_count), mode.getTitle().toString());
	}

	/** Checks rows 0 and 1 in the action mode and confirms their delete. */
	private static ListBlankFragment deleteFirstTwo(ScTabMain a, ListView list) {
		shadowOf(a).clickMenuItem(R.id.select_menu);
		ActionMode mode = ReflectionHelpers.getField(a, "actionMode");
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		mode.getMenu().performIdentifierAction(R.id.delete_btn, 0);
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Returns the ListBlankFragment so a test can reach its delete thread; null if none is
		// attached.
		for (android.app.Fragment f : a.getFragmentManager().getFragments())
			if (f instanceof ListBlankFragment) return (ListBlankFragment) f;
		return null;
	}

	/** A file that can't be deleted keeps its row and is told as not deleted. */
	@Test
	public void failedDeleteOfACheckedRowIsToldAndKeepsTheRow() throws Exception {
		File dir = folder();
		mp4(dir, "a.mp4", 1000, true);
		File stuck = new File(dir, "stuck.mp4");
		stuck.mkdirs();
		mp4(stuck, "inside.mp4", 1000, false);   // a folder that is not empty can't be deleted
		DBAdqpter dba = new DBAdqpter(ScTabMainTest.app());
		// The folder gets a DB row, so it is listed like a recording.
		dba.DBSave(stuck, null);
		dba.close();
		ScTabMain a = launch();
		ListView list = showList(a);
		assertEquals(List.of("stuck.mp4", "a.mp4"), rows(dir));

		// Both rows are checked: a.mp4 deletes and stuck.mp4 fails.
		deleteFirstTwo(a, list);
		idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
		// One failure is counted in the toast, and only the failed row stays.
		assertEquals(a.getString(R.string.sc_recorder_files_delete_faill_me_f) + 1
				+ a.getString(R.string.sc_recorder_files_delete_faill_me), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("stuck.mp4"), rows(dir));
		assertEquals(1, list.getCount());
	}

	/** Leaving the screen while checked rows are deleted: the delete finishes and the list follows. */
	@Test
	public void deleteGoesOnWhileTheScreenIsPaused() throws Exception {
		File dir = folder();
		mp4(dir, "a.mp4", 1000, true);
		mp4(dir, "b.mp4", 2000, true);
		// Rows run b (2000), a (1000), keep (500), so deleting the first two leaves keep.
		mp4(dir, "keep.mp4", 500, true);
		ScTabMain a = launch();
		ListView list = showList(a);
		ListBlankFragment f = deleteFirstTwo(a, list);
		// Runs the confirmation's click alone: the delete starts, and its messages wait.
		while (ReflectionHelpers.getField(f, "delete_thread") == null)
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		Thread run = ReflectionHelpers.getField(f, "delete_thread");
		// Pausing after the thread starts makes it finish while the screen is off.
		ScTabMainTest.controller.pause();
		// Waits up to 5 s; the idle then delivers the queued messages.
		run.join(5000);
		idle();
		assertEquals(List.of("keep.mp4"), rows(dir));
		assertEquals(1, list.getCount());
		ScTabMainTest.controller.resume();
		idle();
		// Resuming must not bring the deleted rows back.
		assertEquals(1, list.getCount());
	}

	/** The DB's list delete takes rows saved as unplayable, and a closed DB says so. */
	@Test
	public void dbListDeleteTakesUnplayableRowsAndClosedReadsClosed() throws Exception {
		File dir = folder();
		File bad = mp4(dir, "bad.mp4", 1000, false);
		DBAdqpter dba = new DBAdqpter(ScTabMainTest.app());
		dba.DBSave(bad, null);
		String id = dba.getId("_data", new String[]{bad.getAbsolutePath()});
		// Saved with a null uri, the row's _media_uri reads as the empty string.
		assertEquals("", dba.getValuse(id, "_media_uri"));
		// delete returns the number of rows removed, one here.
		assertEquals(1, dba.delete(new ArrayList<>(List.of(id))));
		assertTrue(rows(dir).isEmpty());
		dba.close();
		assertFalse(dba.isOpen());
	}
}
