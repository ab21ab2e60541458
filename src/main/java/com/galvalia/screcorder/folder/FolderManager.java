/*
 * Finds an external SD card path and keeps the chosen save folder and the SD_USE flag in the
 * "Sc_Recorder" preferences. It also builds FolderItem rows for a directory, with counts, dates
 * and icon codes. setHistory restores the ListView's checked and visible rows from the shared
 * FolderHistory stacks. startReadFile collects every path under a folder on a worker thread and
 * hands the groups to FolderHandler. startDeleteFileAndFolder deletes such groups in
 * FolderRunnable and reports progress through CountHandler. Both workers poll
 * FolderManagerActivity.ACTIVITY_LIFE and stop when it turns false.
 */
package com.galvalia.screcorder.folder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.ListView;

import com.melmenex.screcorderlite.appwidget.ScRecorderService;
import com.melmenex.screcorderlite.scdb.DBAdqpter;
import com.galvalia.androidlibrary.os.FileUtill;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class FolderManager {
	private OnFIleReadCompleteListener onFIleReadCompleteListener = null;
	private OnCountListener onCountListener = null;
	/**
	 * Static, so the listener set by any caller is the one that the static getFolderSavePath
	 * notifies.
	 */
	public static OnSDStateListeenr onSDStateListener = null;
	public Thread thread;
	public Thread count_thread;
	/**
	 * Both handlers bind to the Looper of the thread that constructs this manager, which therefore
	 * needs one (normally the main thread); worker results are handled there.
	 */
	public FolderHandler folder_handler = new FolderHandler();
	public CountHandler count_handler = new CountHandler();
	/**
	 * Its history fields are static, so every FolderManager shares one history stack; only
	 * beforeName, changeName and newName belong to this instance.
	 */
	public FolderHistory fh = new FolderHistory();
	public FileUtill fu = new FileUtill();
	public static final String FOLDER_LOCATION = "folder_location";
	/**
	 * Held in memory only; setFolderList and getFolderListPath are its only accessors and nothing
	 * persists it.
	 */
	private static String folderLocation = "/ScRecorder/AudioFile";
	/**
	 * Set as a side effect of getMicroSDCardDirectory19 and read by getFolderItem, which treats
	 * this folder as a root with no back row.
	 */
	public static String sd_path_19 = null;

	public void setSDPath(Context context, String saveFile) {
		// S-Recorder SDPATH 체크
		SharedPreferences sha = context.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit;
		// Detection runs only while no SD_PATH is stored; putString with null removes the key, so
		// a failed detection is tried again on the next call.
		if (sha.getString(ScRecorderService.SD_PATH, null) == null) {
			// sd카드 path 찾기
			edit = sha.edit();
			if(Build.VERSION.SDK_INT >= 19) {
				edit.putString(ScRecorderService.SD_PATH, getMicroSDCardDirectory19(context));
			} else {
				edit.putString(ScRecorderService.SD_PATH, getMicroSDCardDirectory());
			}
			edit.commit(); 
		}
		
		//현재 설정폴더와 sd카드가 같은지 체크
		sha = context.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		edit = sha.edit();
		// SD_USE is true only when saveFile sits at or under the stored SD path and that SD
		// directory is writable; with no stored path it is false.
		if (sha.getString(ScRecorderService.SD_PATH, null) != null) { //SD_PATH에 정보가 있다면
			if (checkSaveOutsideSD(new File(saveFile), sha.getString(ScRecorderService.SD_PATH, null))) {
				edit.putBoolean(ScRecorderService.SD_USE, true);
			} else {
				edit.putBoolean(ScRecorderService.SD_USE, false);
			}
		} else {
			// sd카드가 없으니 외부에 저장 불가능
			edit.putBoolean(ScRecorderService.SD_USE, false);
		} 
		edit.commit(); 
	}
	
	//19 API 외부 SDCARD가 있는지 알아본다
	public String getMicroSDCardDirectory19(Context context) {
		String path = null;
		try {
			// Entry 0 is primary storage and later entries are secondary volumes; entry 1 is taken
			// as the card, and the result is the app-specific directory on it, not the card root.
			File[] sd_file = context.getExternalFilesDirs("/ScRecorder/AudioFile");
			if (sd_file.length > 1) { //1(외장) , 0(내장)
				sd_path_19 = sd_file[1].getAbsolutePath();
				path = sd_path_19;
			}
		} catch (Exception e) {
		}
		// Stays null when there is no second volume or when an exception is thrown, such as from a
		// null entry for a volume that is not mounted.
		return path;
	}

	// 외부 SD에 저장가능한지 확인하기
	public static boolean checkSaveOutsideSD(File f, String SD_PATH) {
		boolean state = false;
		if (SD_PATH != null) {
			boolean check = true;
			File temp = f;
			// Walks up the parent chain comparing absolute path strings: with SD_PATH /storage/sd,
			// the file /storage/sd/Rec/a steps to Rec, then to /storage/sd, and matches. Reaching
			// primary external storage or running out of parents returns false.
			while (check && temp != null) {
				if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(temp.getAbsolutePath())) {
					return state;
				} else if (temp.getAbsolutePath().equals(SD_PATH)) {
					// Writability is checked on the SD_PATH directory itself, not on f.
					if (temp.canWrite() && temp.exists())
						state = true;
					check = false;
					return state;
				} else {
					temp = temp.getParentFile();
				}
			}
		} 
		return state;
	}
	
	public static String getFolderSavePath(Context context) {
		SharedPreferences sha = context.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sha.edit();
		// The stored value may be the bare relative default, which is expanded to a path under
		// primary external storage.
		String location = sha.getString(FOLDER_LOCATION, "/ScRecorder/AudioFile");
		File f;
		if(location.equals("/ScRecorder/AudioFile") || location.equals("ScRecorder/AudioFile")) {
			location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScRecorder/AudioFile";
			edit.putString(FOLDER_LOCATION, location);
		} 
		f = new File(location);
		// A stored location that is missing or not writable falls back to the default folder on
		// primary storage.
		if (!(f.canWrite() && f.exists())) {
			location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScRecorder/AudioFile";
			edit.putString(FOLDER_LOCATION, location);
		}
		FileUtill fu = new FileUtill();
		// Whatever path FileUtill.makeDirectory returns is what gets stored, passed to
		// onSDStateListener and returned.
		location = fu.makeDirectory(location);
		edit.putString(FOLDER_LOCATION, location);
		edit.commit();
		if(onSDStateListener != null)
			onSDStateListener.onSDStateListeenr(location);
		return location; 
	}
	
	public static String getFolderListPath() {
		return folderLocation;
	} 
	
	//최종 폴더 정보 세팅
	public static void setFolderSave(Context context, String foldername) {
		SharedPreferences sha = context.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sha.edit();
		//설정 폴더 변경
		edit.putString(FOLDER_LOCATION, foldername);
		//sd카드 체크
		if (sha.getString(ScRecorderService.SD_PATH, null) != null) { //SD_PATH에 정보가 있다면
			// Applies the same SD_USE rule as setSDPath to the newly chosen folder; the folder and
			// the flag go out in one commit.
			if (checkSaveOutsideSD(new File(foldername), sha.getString(ScRecorderService.SD_PATH, null))) {
				edit.putBoolean(ScRecorderService.SD_USE, true);
			} else {
				edit.putBoolean(ScRecorderService.SD_USE, false);
			}
		} else {
			// sd카드가 없으니 외부에 저장 불가능
			edit.putBoolean(ScRecorderService.SD_USE, false);
		}
		edit.commit(); 
	}
	
	public static void setFolderList(String location) {
		folderLocation = location;
	} 
	
	public String getFolderRootPath(String folder_path) {
		File temp = new File(folder_path);
		File rootDirectory = temp.getParentFile();
		String rootPath = "";
		// A path with no parent, such as "/" or a bare name, yields an empty string.
		if(rootDirectory != null) 
			rootPath = rootDirectory.getAbsolutePath();
		return rootPath;
	}
	
	/**
	 * 리스트뷰 히스토리 세팅 
	 * @param listView
	 * @param check ##list_bottom - Bottom(마지막) 세팅 
	 * 				##list_top - Top(시작) 세팅
	 * 				##list_history - 새로고침
	 * 				##list_new_folder - 새폴더 추가 후
	 * 				##list_change_folder - 이름바꿈 혹은 새폴더 history
	 * 				
	 */
	public void setHistory(ListView listView, String check) {
		// Mode strings other than the five handled ones, including the empty string, leave the
		// list untouched.
		if(check.equals("list_history")) {
			if (fh.PREV == fh.historyState) {
				// Passing true pops the entry, so each back step consumes one level of history;
				// the entry checks its saved row and scrolls to its saved top row.
				int p[] = fh.getHistory(true);
				if (p[0] != -1) { // 히스토리 있을 때
					listView.setItemChecked(p[2], true);
					listView.setSelection(p[1]);
				} else { //히스토리 없을 때
					listView.clearChoices();
					listView.clearFocus();
					// With the stack empty, the row named fh.beforeName is checked instead;
					// getPositionUseName falls back to row 0 when no row has that name.
					int position = getPositionUseName(listView, fh.beforeName);
					listView.setItemChecked(position, true);
					listView.setSelection(position);
				}
			} else { //히스토리 자체가 없을 때
				listView.clearChoices();
				listView.clearFocus();
				listView.setSelection(0);
			}
		} else if(check.equals("list_bottom")) {
			listView.clearChoices();
			listView.clearFocus();
			listView.setSelection(listView.getCount() - 1);
		} else if(check.equals("list_top")) {
			listView.clearChoices();
			listView.clearFocus();
			listView.setSelection(0);
		} else if(check.equals("list_new_folder")) {
			listView.clearChoices();
			listView.clearFocus();
			// newName and changeName have to be set on fh before these modes run, because the row
			// is looked up by that name.
			int position = getPositionUseName(listView, fh.newName);
			listView.setItemChecked(position, true);
			listView.setSelection(position);
		} else if(check.equals("list_change_folder")) {
			listView.clearChoices();
			listView.clearFocus();
			int position = getPositionUseName(listView, fh.changeName);
			listView.setItemChecked(position, true);
			listView.setSelection(position);
		} else if(check.equals("")){
			
		}
	}
	
	public int getPositionUseName(ListView listView, String name) {
		// Linear scan over the adapter, which must hold FolderItem objects; the first exact name
		// match wins, and no match gives 0.
		for(int i = 0 ; i < listView.getAdapter().getCount() ; i++) {
			if(((FolderItem)listView.getAdapter().getItem(i)).getName().toString().equals(name)) {
				return i;
			}
		}
		return 0;
	}
	
	//폴더 리스트 가져오기
	public ArrayList<FolderItem> getFolderItem(String folderPath, String SD_PATH) {
		ArrayList<FolderItem> folderItems = new ArrayList<FolderItem>();
		 //최상위 폴더 체크
	     if(Build.VERSION.SDK_INT >= 19 && sd_path_19 != null) {
			if (!folderPath.equals(Environment.getExternalStorageDirectory().toString()) &&
				!sd_path_19.equals(folderPath)){
				FolderItem fi = new FolderItem();
				fi.setIcon(-1);
				folderItems.add(fi);
			}
		 } else {
			if (!folderPath.equals(Environment.getExternalStorageDirectory().toString())) {
				FolderItem fi = new FolderItem();
				fi.setIcon(-1);
				folderItems.add(fi);
			}
		 }
		
		// Each entry from fu.getDirectory becomes one row; a null result leaves only the back row,
		// if one was added.
		File f[] = fu.getDirectory(folderPath);
		if(f != null) {
			SimpleDateFormat sdfnow = new SimpleDateFormat("yyyy.MM.dd"); //날짜 변환
			SimpleDateFormat stfnow = new SimpleDateFormat("HH:mm:ss"); //날짜 변환
		
			for(int i = 0; i < f.length; i++) {
				// info is {total, folders, mp4, others}; only the first three are stored, and the
				// adapter derives the others again from them.
				int info[] = getNowInfo(f[i].getAbsolutePath());
				FolderItem fi = new FolderItem();
				fi.setName(f[i].getName()); //이름 
				fi.setTotalCount(info[0]); 
				fi.setFolderCount(info[1]); 
				fi.setFileCount(info[2]);
				Long now_time = f[i].lastModified(); 
				// Yields lastModified in the form yyyy.MM.dd HH:mm:ss, in the default time zone.
				String nowTime = sdfnow.format(now_time) + " " + stfnow.format(now_time); //날짜 + blank + 시간
				fi.setDate(nowTime);
				// checkSD matches only an entry equal to SD_PATH itself, so codes 2 and 3
				// (writable or not) go to that folder and 0 and 1 to every other folder.
				if(checkSD(f[i].getAbsolutePath(), SD_PATH)) {
					if (f[i].canWrite())
						fi.setIcon(2);
					else 
						fi.setIcon(3);
				} else {
					if (f[i].canWrite())
						fi.setIcon(0);
					else 
						fi.setIcon(1);
				}
				folderItems.add(fi);
				f[i] = null;
			} 
		} 
		return folderItems;
	}
	
	//폴더명만 반환
	public String getName(String rootPath) {
		// Returns the text after the last slash, e.g. /a/b gives b; with no slash the whole string
		// comes back, and a trailing slash gives an empty string.
		int root = rootPath.lastIndexOf("/");
		return rootPath.substring(root+1, rootPath.length()); 
	}
	
	//현재 파일 정보 면수 mp4, folder, 총 파일 (d[0] - 총 파일 수, d[1] - 폴더 수, d[2] - mp4 수)
	public int[] getNowInfo(String now_path) {
		int mp4 = fu.getFileCount(now_path, ".mp4");
		int total = fu.getFileCount(now_path, null);
		int folder = fu.getDirectoryCount(now_path);
		// Example: total 10, folder 3 and mp4 5 give {10, 3, 5, 2}.
		int d[] = {total, folder, mp4, total - folder - mp4};
		return d; 
	}
	
	//스레드 시작
	public void startReadFile(final String _path) {
		thread = new Thread(new Runnable() {
			public void run() {
				Message msg = folder_handler.obtainMessage();
				// Nothing is sent if the activity is gone before or after the read; otherwise arg1
				// 0 carries the groups and arg1 1 reports a null result.
				if (FolderManagerActivity.ACTIVITY_LIFE) {
					msg.obj = readyFile(_path);
					if (FolderManagerActivity.ACTIVITY_LIFE) {
						if (msg.obj != null) {
							msg.arg1 = 0;
							folder_handler.sendMessage(msg);
						} else {
							msg.arg1 = 1;
							folder_handler.sendMessage(msg);
						}
					} else {
						msg.obj = null;
					}
				}
			}
		});
		thread.start();
	}
	
	//파일 읽기 완료 리스너 등록
	public void setOnFIleReadCompleteListener(OnFIleReadCompleteListener l) {
		onFIleReadCompleteListener = l;
	}
	
	public class FolderHandler extends Handler {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Results are dropped once the activity has ended; success passes the total path count
			// with the groups, and failure passes 0 and null.
			if (FolderManagerActivity.ACTIVITY_LIFE) {
				if(msg.arg1 == 0) { //정상 종료일 때
					ArrayList<ArrayList<String>>  al = (ArrayList<ArrayList<String>>) msg.obj;
					int total = getArrayListCount(al);
					if(onFIleReadCompleteListener != null)
						onFIleReadCompleteListener.onFIleReadCompleteListener(total, al);
				} else { //실패
					if(onFIleReadCompleteListener != null)
						onFIleReadCompleteListener.onFIleReadCompleteListener(0, null); 
				}
			}
			if (thread != null)
				thread = null;
		}
	}

	public void startDeleteFileAndFolder(ArrayList<ArrayList<String>> al, Context context) {
		// The worker consumes the list: groups are emptied and removed as they are processed, and
		// the outer list is cleared at the end.
		count_thread = new Thread(new FolderRunnable(al, context));
		count_thread.start();
	}
	
	//파일 정보 가져오기
	public ArrayList<ArrayList<String>> readyFile(String display_path) {
		// The first group holds only display_path, so the folder itself is counted and, because
		// deletion walks groups backwards, deleted last.
		ArrayList<ArrayList<String>> all_path = new ArrayList<ArrayList<String>>();  
		ArrayList<String> now_path = new ArrayList<String>();
		now_path.add(display_path);
		all_path.add(now_path); 
		// The list returned by FileUtill.getAllFile is what callers receive.
		all_path = fu.getAllFile(display_path, all_path);  
		return all_path;
	}
	
	//SD카드, 내장 SD가 체크
	public boolean checkSD(String check_path, String SD_PATH) {
		if(SD_PATH != null) {
			// Exact string equality only, so subfolders of SD_PATH do not match.
			if(check_path.equals(SD_PATH))
				return true;
			else 
				return false;
		} else {
			return false;
		}
	}
	
	
	//2차원 Array List Count
	public int getArrayListCount(ArrayList<ArrayList<String>> al) {
		// Sums the inner list sizes, e.g. [[a], [b, c]] gives 3.
		int count = 0;
		for(int i = 0 ; i < al.size() ; i++) {
			for(int t = 0 ; t < al.get(i).size() ; t++) {
				count++;
			}
		}
		return count;
	}
	
	//카운트 리스너 등록
	public void setOnCountListener(OnCountListener l) {
		onCountListener = l;
	}
	
	//삭제 진행 메시지 처리
	public class CountHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(FolderManagerActivity.ACTIVITY_LIFE) {
				// obj must be start, done or error: start reports arg1 processed out of arg2
				// total, done reports the total, and error reports code 1.
				if(msg.obj.toString().equals("start")) {
					if(onCountListener != null)
						onCountListener.onCountListener(msg.arg1, msg.arg2);
				} else if(msg.obj.toString().equals("done")) {
					if(onCountListener != null)
						onCountListener.onCountDone(msg.arg2);
				} else if(msg.obj.toString().equals("error")) {
					if(onCountListener != null)
						onCountListener.onCountError(1);
				}
			}
			if(thread != null)
				thread = null;
		}	
	}
	
	public class FolderRunnable implements Runnable {
		ArrayList<ArrayList<String>> al = null;
		DBAdqpter dba;
		public FolderRunnable(ArrayList<ArrayList<String>> _al, Context context) {
			al = _al;
			// Each branch of run closes this helper before the worker ends.
			dba = new DBAdqpter(context);
		}
		public void run() {
			int i , total, count = 0;
			Message msg = count_handler.obtainMessage();
			if (FolderManagerActivity.ACTIVITY_LIFE) {
				msg.arg1 = 0;
				msg.obj = "start";
				// Counts every path in every group, including the root folder path.
				total = getArrayListCount(al);
				msg.arg2 = total;
				try {
					// Groups are walked from last to first, so paths in later groups are deleted
					// before those in earlier ones, and the root group comes last.
					for (i = al.size() - 1; i >= 0; i--) {
						for (int t = 0; t < al.get(i).size(); t++) {
							File temp = new File(al.get(i).get(t)); 
							if (FolderManagerActivity.ACTIVITY_LIFE) {
								// A missing path is skipped but still counted, so progress can
								// still reach total.
								if (temp.exists()) {
									if (temp.isDirectory()) {
										temp.delete();
									} else if (al.get(i).get(t).endsWith(".mp4")) {
										temp.delete();
										// data 값이 있는지 체크
										String id = dba.getId("_data",
												new String[] { al.get(i).get(t) });
										if (!id.equals("")) {
											dba.delete(id);
										} else {
											dba.deleteContentResolver("_data",
													new String[] { al.get(i).get(t) });
										}
									} else {
										temp.delete();
									}
								}
								// Example: with total 3 the worker sends start 1/3 and start 2/3;
								// on the third path it sends start 3/3, pauses 500 ms, then sends
								// done.
								count++;
								if (total <= count) {
									msg = count_handler.obtainMessage();
									msg.arg1 = count;
									msg.arg2 = total;
									msg.obj = "start";
									count_handler.sendMessage(msg);
									// An interruption during the pause lands in the catch below
									// and is reported as error.
									Thread.sleep(500);
									if(FolderManagerActivity.ACTIVITY_LIFE) {
										msg = count_handler.obtainMessage();
										msg.arg1 = count;
										msg.arg2 = total;
										msg.obj = "done";
										count_handler.sendMessage(msg);
									}
									dba.close();
									dba = null;
									al.clear();
									al = null;
									return;
								} else {
									if(FolderManagerActivity.ACTIVITY_LIFE) {
										msg = count_handler.obtainMessage();
										msg.arg1 = count;
										msg.arg2 = total;
										msg.obj = "start";
										count_handler.sendMessage(msg);
									} else {
										dba.close();
										dba = null;
										al.clear();
										al = null;
										return;
									}
								}
								
							} else {
								// When the activity ends mid-deletion, the worker stops at once
								// and sends nothing.
								dba.close();
								dba = null;
								al.clear();
								al = null;
								return;
							}
						}
						// Each finished group is emptied and removed, so the shared list shrinks
						// as work proceeds.
						al.get(i).clear(); 
						al.remove(i);
					}
				} catch (Exception e) {
					// Any exception stops the run; error is sent only while the activity is still
					// alive.
					if(FolderManagerActivity.ACTIVITY_LIFE) {
						msg = count_handler.obtainMessage();
						msg.obj = "error";
						count_handler.sendMessage(msg);
					}
					dba.close();
					dba = null;
					al.clear();
					al = null;
					return;
				}
				// Reached only when the loop ends without count hitting total, e.g. when every
				// group is empty and total is 0, so no done message is sent.
				al.clear();
				al = null;
				dba.close();
				dba = null;
			} else { //종료 상태일 때
				al.clear();
				al = null;
				dba.close();
				dba = null;
			}
		}
	}

	/**
	 * Micro Sd Card 검출 메소드
	 * @return Micro Sd Card Directory Path 
	 */
	public String getMicroSDCardDirectory() {
		// Keeps a mount point only if it appears in both /proc/mounts and vold.fstab and passes
		// the directory, filesystem and size checks; zero or several survivors give null.
		List<String> mMounts = readMountsFile();
		List<String> mVold = readVoldFile();

		// mMounts, mVold Linked (intersection)
		for (int i = 0; i < mMounts.size(); ++i) {
			String mount = mMounts.get(i);
			
			if(!mVold.contains(mount)) {
				// remove(i--) steps the index back so that the element shifted into slot i is not
				// skipped.
				mMounts.remove(i--);
				continue;
			} else {
				
				// available 'Directory' only
				File root = new File(mount);
				if(!root.exists() || !root.isDirectory()) {
					mMounts.remove(i--);
					continue;
				}
				if(!isAvailableFileSystem(mount)) {
					mMounts.remove(i--);
					continue;
				}
				
				// valid size only
				if(!checkMicroSDCard(mount)) {
					mMounts.remove(i--);
					continue;
				}
			}
		}
		if(mMounts.size() == 1) {
			return mMounts.get(0);
		} else {
			return null;
		}
	}
	 
	private List<String> readMountsFile() {
		// /proc/mounts 파일에서 vold 블록 장치의 마운트 위치를 읽는다.
		List<String> mMounts = new ArrayList<String>();
		
		try (Scanner scanner = new Scanner(new File("/proc/mounts"))) {
			while(scanner.hasNext()) {
				String line = scanner.nextLine();
				
				if(line.startsWith("/dev/block/vold/")) {
					// The second whitespace-separated field is the mount point, e.g.
					// "/dev/block/vold/179:1 /mnt/sd vfat" gives /mnt/sd.
					String element = line.split("[ \t]+")[1];
					mMounts.add(element);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mMounts;
	}
	
	private List<String> readVoldFile() {
		// /system/etc/vold.fstab 파일에서 dev_mount 라인의 마운트 위치를 읽는다.
		List<String> mVold = new ArrayList<String>();

		try (Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"))) {
			while(scanner.hasNext()) {
				String line = scanner.nextLine();
				
				if(line.startsWith("dev_mount")) {
					// The third field is the mount point; any colon suffix is cut off, so
					// /mnt/sd:auto becomes /mnt/sd.
					String element = line.split("[ \t]+")[2];
					
					if(element.contains(":")) {
						element = element.substring(0, element.indexOf(":"));
					}
					mVold.add(element);
				}
			}
		} catch (Exception e) {}
		
		return mVold;
	}
	
	private boolean checkMicroSDCard(String mount) {
		long size = 0l;
		StatFs statFs = new StatFs(mount);
		
		// Casting before the multiply keeps the product in long so large volumes cannot overflow
		// int; anything under 1048576 bytes (1 MiB) is rejected.
		size = (long) statFs.getBlockSize() * statFs.getBlockCount();
		
		// 1MB 미만이면 사용 불가
		if(size < 1048576L) {
			return false;
		}
		else {
			return true;
		}
	}
	
	private boolean isAvailableFileSystem(String name) {
		boolean result = false;
		String[] UNAVAILABLE_FILESYSTEM_LIST = { 
				"/dev", 
				"/mnt/asec", 
				"/mnt/obb", 
				"/system", 
				"/data", 
				"/cache", 
				"/efs", 
				"/firmware" 
		};
		
		for(String item : UNAVAILABLE_FILESYSTEM_LIST) {
			// contains matches anywhere in the path, so /mnt/sd/data is rejected just as /data is.
			if(name.contains(item)) {
				return result;
			}
		}
		// Primary external storage is excluded as well, so only a secondary volume can pass.
		if (!Environment.getExternalStorageDirectory()
				.getAbsolutePath().equals(name)) {
			result = true;
		}
		return result;
	}
	
}
