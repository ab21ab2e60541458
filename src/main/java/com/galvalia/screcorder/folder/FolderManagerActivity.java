/*
 * A folder browser that lists the contents of the path FolderManager holds as its list path, and
 * lets the user pick which folder becomes the save folder. Every change of folder goes through
 * dataSetChanged, which reloads the adapter, moves FolderHistory and updates the path and count
 * texts. Row clicks descend, or go up through the entry with icon -1. A long press on a folder
 * opens the rename or delete choice. Delete runs in a chain: FolderMesDF confirms,
 * FolderProgressDF scans, FolderProgressCountDF deletes. Results come back through the static
 * onSendToParent, which exists only between onResume and onPause.
 */
package com.galvalia.screcorder.folder;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmenex.screcorderlite.BasisActivity;
import com.melmenex.screcorderlite.OnSendToParent;
import com.melmenex.screcorderlite.OnStateMain;
import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.appwidget.ScRecorderService;

import java.io.File;
import java.util.ArrayList;

public class FolderManagerActivity extends BasisActivity {
	/**
	 * Dialog results arrive here: id 0 carries a new folder name and id 1 a changed one. Each
	 * result triggers a refresh that uses debug_mes as the history mode.
	 */
	public static OnSendToParent onSendToParent = null;

	/**
	 * Closes this screen when the START_SERVICE index is reported; onDestroy clears it.
	 */
	public static OnStateMain onStateMain = null;

	public ListView list;

	public FolderAdapter fa;

	public TextView save_txt, list_txt, info_text;

	/**
	 * Row last long-pressed; showNewFolderDF cases 1 to 3 read the folder name from it, so
	 * selectedAlertMake must have run first.
	 */
	public View selected_view;

	/**
	 * One tag for every dialog on this screen, so showNewFolderDF can find and close the previous
	 * one before showing the next.
	 */
	public final static String NEW_FOLDER_DF_TAG = "new_folder_df";

	/**
	 * History modes that dataSetChanged passes to fm.setHistory; this screen passes LIST_HISTORY
	 * itself, while dialogs send theirs as debug_mes (an empty string equals LIST_NONE).
	 */
	public final static String LIST_TOP = "list_top";

	public final static String LIST_BOTTOM = "list_bottom";

	public final static String LIST_CHANGE_FOLDER = "list_change_folder";

	public final static String LIST_NEW_FOLDER = "list_new_folder";

	public final static String LIST_HISTORY = "list_history";

	public final static String LIST_POSITION = "list_position";

	public final static String LIST_NONE = "";

	public Button new_folder_btn, save_folder_btn;

	public FolderManager fm;
	/**
	 * Set true in onCreate and onResume and false in onPause. Progress dialogs check it before
	 * touching their UI.
	 */
	public static boolean ACTIVITY_LIFE = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ACTIVITY_LIFE = true;
		setContentView(R.layout.folder_manager);
		setTitle(R.string.folder_title);
		onStateMain = new OnStateMain() {
			public void onStateMain(String index, Object device) {
				if (index.equals("com.melmenex.screcorderlite.widget.START_SERVICE")) {
					finish();
				}
			}
		};
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		save_txt = (TextView) findViewById(R.id.save_text);
		list_txt = (TextView) findViewById(R.id.list_text);
		info_text = (TextView) findViewById(R.id.info_text);

		fm = new FolderManager();

		// On KitKat and later, the stored SD path is copied into FolderManager before any path is
		// shown; MODE_MULTI_PROCESS rereads values written by another process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SharedPreferences sf = getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
			FolderManager.sd_path_19 = sf.getString(ScRecorderService.SD_PATH, null);
		}
		save_txt.setText(FolderManager.getFolderSavePath(getBaseContext()));
		final HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.save_scroll);
		// Posted so the scroll runs after layout, which keeps the right, deepest end of a long
		// path in view.
		hs.post(new Runnable() {
			public void run() {
				hs.fullScroll(View.FOCUS_RIGHT);
			}
		});
		list = (ListView) findViewById(R.id.folder_list);
		// Must come before any dataSetChanged call, because that method fills the adapter created
		// here.
		initList();
		new_folder_btn = (Button) findViewById(R.id.new_folder_btn);
		save_folder_btn = (Button) findViewById(R.id.save_folder_btn);
		Button default_move_btn = (Button) findViewById(R.id.default_move_btn);
		Button save_move_btn = (Button) findViewById(R.id.save_move_btn);
		Button sd_move_btn = (Button) findViewById(R.id.sd_move_btn);

		new_folder_btn.setOnClickListener(new View.OnClickListener() {// new folder button

					public void onClick(View v) {
						showNewFolderDF(0);
					}

				});
		sd_move_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						SharedPreferences sf = getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);

						// Jumps to the SD folder only when a path has been stored; otherwise a
						// toast says there is no card.
						if (sf.getString(ScRecorderService.SD_PATH, null) != null) {

							FolderHistory.reset();
							dataSetChanged(sf.getString(ScRecorderService.SD_PATH, null),
									LIST_HISTORY);
						} else {
							mToast.makeToast(getBaseContext(),
									getString(R.string.isnot_sdcard), Toast.LENGTH_SHORT);
						}
					}

				});
		default_move_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The default folder sits under external storage; the path that
						// makeDirectory returns is the one listed.
						String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
								"/ScRecorder/AudioFile";
						path = fm.fu.makeDirectory(path);
						FolderHistory.reset();
						dataSetChanged(path, LIST_HISTORY);
					}

				});
		save_move_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String path = FolderManager.getFolderSavePath(getBaseContext());
						FolderHistory.reset();
						dataSetChanged(path, LIST_HISTORY);
					}

				});
		save_folder_btn.setOnClickListener(new View.OnClickListener() {// save button
					public void onClick(View v) {
						// Stores the folder now listed as the save folder, then redraws the save
						// path and the rows so the new choice shows.
						FolderManager.setFolderSave(getBaseContext(), FolderManager.getFolderListPath());
						String path = FolderManager.getFolderSavePath(getBaseContext());
						save_txt.setText(path);
						fa.notifyDataSetChanged();

						final HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.save_scroll);
						hs.post(new Runnable() {
							public void run() {
								hs.fullScroll(View.FOCUS_RIGHT);
							}
						});
					}

				});

		// First listing, of the list path FolderManager already holds.
		dataSetChanged(FolderManager.getFolderListPath(), LIST_HISTORY);
	}
	
	/**
	 * Builds the info line from fm.getNowInfo: slots 0 to 3 are total, folder, mp and other
	 * counts, each wrapped in its two resource strings. For example, {5,2,3,0} gives the name,
	 * then 5, 2, 3 and 0 with their labels. fm.fh.nowName must be set first, which dataSetChanged
	 * does.
	 */
	public String getNowInfo(String path) {
		int[] arr = fm.getNowInfo(path);
		return fm.fh.nowName + " : " + getString(R.string.folder_total_files) +
				arr[0] + getString(R.string.folder_total_files2) + ", " +
				getString(R.string.folder_dir_files) +
				arr[1] + getString(R.string.folder_dir_files2) + ", " +
				getString(R.string.folder_mp_files) +
				arr[2] + getString(R.string.folder_mp_files2) + ", " +
				getString(R.string.folder_etc_files) +
				arr[3] + getString(R.string.folder_etc_files2);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.folder_manager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
			case R.id.help_settings:
				showDF(1);
				break;
			case R.id.setting_close:
				this.finish();
				break;
		}
		return false;
	}

	/**
	 * New folder and save are enabled only when the listed folder can be written; otherwise they
	 * are greyed out.
	 */
	public void btnSetting(String path) {
		File file = new File(path);
		if (!file.canWrite()) {
			new_folder_btn.setEnabled(false);
			save_folder_btn.setEnabled(false);
			new_folder_btn.setBackgroundResource(R.drawable.gray2);
			save_folder_btn.setBackgroundResource(R.drawable.gray2);
		} else {
			new_folder_btn.setEnabled(true);
			save_folder_btn.setEnabled(true);
			new_folder_btn.setBackgroundResource(R.drawable.standard_save_btn);
			save_folder_btn.setBackgroundResource(R.drawable.standard_save_btn);
		}
	}

	/**
	 * Creates the adapter from the current list path plus the stored SD path, then wires the click
	 * and long-press navigation. It ends with a history reset.
	 */
	public void initList() {

		SharedPreferences sf = getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		ArrayList<FolderItem> arr = fm.getFolderItem(FolderManager.getFolderListPath(),
				sf.getString(ScRecorderService.SD_PATH, null));
		fa = new FolderAdapter(getBaseContext(), arr, 0);
		list.setAdapter(fa);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

						// icon -1 marks the "go up" entry
						if (((FolderItem) fa.getItem(position)).getIcon() == -1) {
							FolderHistory.prev();
							dataSetChanged(fm.getFolderRootPath(FolderManager.getFolderListPath()),
									LIST_HISTORY);
						} else {
							// Records the first visible row and the clicked row before descending.
							FolderHistory.next(list.getFirstVisiblePosition(), position);
							// At "/" no separator is added, so "/" + "sdcard" gives "/sdcard";
							// elsewhere "/storage" + "/" + "Music" gives "/storage/Music".
							if (!FolderManager.getFolderListPath().equals("/")) {
								dataSetChanged(FolderManager.getFolderListPath() + "/" +
										((FolderItem) fa.getItem(position)).getName(),
										LIST_HISTORY);
							} else {
								dataSetChanged(FolderManager.getFolderListPath() +
										((FolderItem) fa.getItem(position)).getName(),
										LIST_HISTORY);
							}
						}
					}
				});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
					long id) {

				// files (icons 1 and 3) cannot be edited
				if (((FolderItem) fa.getItem(position)).getIcon() == 1
						|| ((FolderItem) fa.getItem(position)).getIcon() == 3) {
					mToast.makeToast(getBaseContext(),
							getString(R.string.folder_not_edit), Toast.LENGTH_SHORT);
				} else if (((FolderItem) fa.getItem(position)).getIcon() == -1) {
					FolderHistory.prev();
					dataSetChanged(fm.getFolderRootPath(FolderManager.getFolderListPath()),
							LIST_HISTORY);
				} else {
					// Any other entry is a folder and gets the delete or rename menu.
					selectedAlertMake(v).show();
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setSelector(R.drawable.list_selector_standard);
		list.setFastScrollEnabled(true);
		list.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		FolderHistory.reset();
	}

	/**
	 * Remembers the pressed row and builds a menu titled with its folder name. Choice 0 leads to
	 * dialog case 2 (delete) and choice 1 to case 1 (rename).
	 */
	public AlertDialog selectedAlertMake(View v) {
		selected_view = v;
		final CharSequence[] items = { getText(R.string.folder_selected_index1),
				getText(R.string.folder_selected_index2) };
		String folder_name = (String) ((TextView) v.findViewById(R.id.folder_name)).getText();

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(folder_name)
				.setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0: // delete
										showNewFolderDF(2);
										break;

									case 1: // rename
										showNewFolderDF(1);
										break;
								}
							}
						}).create();
		return dialog;
	}

	/**
	 * Returns 0 when the path was deleted, 1 when File.delete failed (for example, on a non-empty
	 * directory) and 2 when nothing exists there.
	 */
	public int deleteFolder(String path) {
		File file = new File(path);
		if (file.exists()) {
			if (file.delete()) {
				return 0;
			} else {
				return 1;
			}
		} else {
			return 2;
		}
	}

	/**
	 * Central refresh: moves to data, reloads rows and history, and returns the new list path;
	 * changed picks the history mode.
	 */
	public String dataSetChanged(String data, String changed) {
		save_txt.setText(FolderManager.getFolderSavePath(getBaseContext()));
		final HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.save_scroll);
		hs.post(new Runnable() {
			public void run() {
				hs.fullScroll(View.FOCUS_RIGHT);
			}
		});
		// Taken before setFolderList replaces the list path, so beforeName is the folder being
		// left.
		fm.fh.beforeName = fm.getName(FolderManager.getFolderListPath());
		FolderManager.setFolderList(data);
		String folder_list_path = FolderManager.getFolderListPath();
		SharedPreferences sf = getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		ArrayList<FolderItem> arr = fm.getFolderItem(folder_list_path,
				sf.getString(ScRecorderService.SD_PATH, null));
		fa.setItem(arr);
		fa.notifyDataSetChanged();
		fm.fh.nowName = fm.getName(folder_list_path);
		// Runs after the adapter holds the new rows, so the history mode acts on the new list.
		fm.setHistory(list, changed);
		list_txt.setText(folder_list_path);
		info_text.setText(getNowInfo(folder_list_path));
		btnSetting(folder_list_path);
		final HorizontalScrollView hs2 = (HorizontalScrollView) findViewById(R.id.list_scroll);
		hs2.post(new Runnable() {
			public void run() {
				hs2.fullScroll(View.FOCUS_RIGHT);
			}
		});

		final HorizontalScrollView hs3 = (HorizontalScrollView) findViewById(R.id.list_scroll2);
		hs3.post(new Runnable() {
			public void run() {
				hs3.fullScroll(View.FOCUS_RIGHT);
			}
		});
		return folder_list_path;
	}

	/**
	 * Cases: 0 is a new folder, 1 renames the selected folder, 2 confirms its deletion and 3 scans
	 * it before deleting. Any dialog already shown under the shared tag is dismissed first.
	 */
	private void showNewFolderDF(int what) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		DialogFragment prev = (DialogFragment) fragmentManager.findFragmentByTag(NEW_FOLDER_DF_TAG);
		if (prev != null) {
			ft.remove(prev);
			prev.dismiss();
		}
		ft.addToBackStack(null);
		switch (what) {
			case 2:
				String fn = (String) ((TextView) selected_view.findViewById(R.id.folder_name))
						.getText();
				FolderMesDF folderMesDF = FolderMesDF.newInstance(0, fn);
				folderMesDF.setOnFolderMesDFListener(new OnFolderDFListener() {
							public void onFolderMesDFListener(int id, String name) {
								// Id 1 from the confirm dialog means go ahead, which opens the
								// scan step.
								if (id == 1) {
									showNewFolderDF(3);
								}
							}
						});
				folderMesDF.show(getFragmentManager(), NEW_FOLDER_DF_TAG);
				break;
			case 3:
				String fn2 = (String) ((TextView) selected_view.findViewById(R.id.folder_name))
						.getText();
				FolderProgressDF folderProgressDF = FolderProgressDF.newInstance(0, fn2);
				folderProgressDF.show(getFragmentManager(), NEW_FOLDER_DF_TAG);
				break;
			case 0:

				NewFolderDF newFolderDF3 = NewFolderDF.newInstance(0,
						"");
				newFolderDF3.show(getFragmentManager(), NEW_FOLDER_DF_TAG);
				break;
			case 1:
				String fn4 = (String) ((TextView) selected_view.findViewById(R.id.folder_name))
						.getText();
				NewFolderDF newFolderDF4 = NewFolderDF.newInstance(1, fn4);
				newFolderDF4.show(getFragmentManager(), NEW_FOLDER_DF_TAG);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		String path = FolderManager.getFolderListPath();
		// At the storage root, or at a folder with none above it, back leaves the screen.
		// Anywhere else it goes one folder up.
		if (path.equals(Environment.getExternalStorageDirectory().toString())
				|| fm.getFolderRootPath(path).equals("")) {
			super.onBackPressed();
		} else {
			FolderHistory.prev();
			dataSetChanged(fm.getFolderRootPath(FolderManager.getFolderListPath()), LIST_HISTORY);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static callback so it no longer refers to this finished screen.
		fm = null;
		onStateMain = null;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Result code 103 is set on every stop.
		setResult(103);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ACTIVITY_LIFE = true;
		// Installed on each resume; the name goes into the history field for its id before the
		// current folder is reloaded.
		onSendToParent = new OnSendToParent() {
			public void onSendToParent(int id, String debug_mes, Object sender) {
				switch (id) {
					case 1:
						fm.fh.changeName = (String) sender;
						dataSetChanged(FolderManager.getFolderListPath(), debug_mes);
						break;
					case 0:
						fm.fh.newName = (String) sender;
						dataSetChanged(FolderManager.getFolderListPath(), debug_mes);
						break;
				}
			}
		};

	}

	@Override
	protected void onPause() {
		super.onPause();
		// With the callback cleared, results arriving while paused are dropped; the progress
		// dialogs' onResume covers that case.
		onSendToParent = null;
		ACTIVITY_LIFE = false;
	}
}
