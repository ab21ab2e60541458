package com.galvalia.androidlibrary.os;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FileUtill {
	/**
	 * 
	 * @param file_path
	 *            : 파일 위치
	 * @param file_name
	 *            : 파일 이름
	 * @param exe
	 *            : 파일 끝자리
	 * @param no
	 *            : 참조 번호
	 * @return
	 */
	public String makeFileName(String file_path, String file_name, String exe,
			int no) {
		// Tries name, then name1, name2 and so on until the path does not exist. For example,
		// rec.mp4 becomes rec1.mp4. Only returns the path and creates nothing. Each clash adds one
		// recursion level.
		String file_absolutePath = "";
		File localFile = null;

		if (no == 0) {
			localFile = new File(file_path + "/" + file_name + exe);
		} else {
			localFile = new File(file_path + "/" + file_name + no + exe);
		}

		if (!localFile.exists()) {
			file_absolutePath = localFile.getAbsolutePath();

		} else {
			file_absolutePath = makeFileName(file_path, file_name, exe,
					(no + 1));
		}

		return file_absolutePath;
	}

	/**
	 * 
	 * @param directory_path
	 *            : directory_path
	 * @param no
	 *            : 참조 번호
	 * @return
	 */
	public String makeDirectoryName(String directory_path, int no) {
		String directory_absolutePath = "";
		File localFile = null;

		// The number is appended straight to the path: dir, dir1, dir2.
		if (no == 0) {
			localFile = new File(directory_path);
		} else {
			localFile = new File(directory_path + no);
		}

		if (!localFile.exists()) {
			directory_absolutePath = localFile.getAbsolutePath();
		} else {
			directory_absolutePath = makeDirectoryName(directory_path, (no + 1));
		}

		return directory_absolutePath;
	}

	/**
	 * 
	 * @param directory_name
	 *            : 만들 폴더 위치( 공백 문자 없이 : aaa/bb )
	 * @return : 폴더 위치 리턴
	 */
	public String makeDirectory(String directory_name) {

		// An empty name throws StringIndexOutOfBoundsException here. The path is always built from
		// the root, whether or not it had a leading slash.
		if (directory_name.substring(0, 1).equals("/")) {
			directory_name = directory_name.substring(1);
		}

		String _name[] = directory_name.split("/");
		String _address = "";

		for (int i = 0; i < _name.length; i++) {
			// Builds /a, then /a/b, creating each missing level with mkdir.
			_address += "/" + _name[i];
			File localFile = new File(_address);

			if (!localFile.exists()) {
				localFile.mkdir();
			} else {
				// A level that exists as a plain file gets a numbered sibling directory, such as
				// /a/b1, and the deeper levels are built under it.
				if (!localFile.isDirectory()) {
					String local_address = localFile.getAbsolutePath();
					localFile = null;
					localFile = new File(makeDirectoryName(local_address, 1));
					localFile.mkdir();
					_address = localFile.getAbsolutePath();
				}
			}
		}
		return _address;
	}

	/**
	 * 현재 위치에 폴더 생성
	 * 
	 * @param directory_name
	 *            : form ==> aaa/bb
	 * @return : absolutePath
	 */
	public String nowLocationMakeDir(String directory_name) {
		// A relative name resolves against the working directory. Only the last level is created,
		// and an existing entry gets a numbered name.
		File localFile = new File(makeDirectoryName(directory_name, 0));
		if (!localFile.exists()) {
			localFile.mkdir();
		}
		return localFile.getAbsolutePath();
	}

	/**
	 * 
	 * @param folder_path
	 *            : 폴더 위치
	 * @return : 서브폴더
	 */
	public File[] getDirectory(String folder_path) {
		File file[] = null;
		try {
			File file_path = new File(folder_path);
			// listFiles returns null for a non-directory or an I/O error, so callers must handle
			// null.
			file = file_path.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.isDirectory();
				}
			});
		} catch (Exception e) {
			file = null;
		}
		return file;
	}

	/**
	 * 
	 * @param folder
	 *            : 폴더 위치
	 * @return : 서브폴더
	 */
	public File[] getDirectory(File folder) {
		File file[] = null;
		try {
			file = folder.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.isDirectory();
				}
			});
		} catch (Exception e) {
			file = null;
		}
		return file;
	}

	/**
	 * file count
	 * 
	 * @param folder
	 * @param exe
	 * @return int
	 */
	public int getFileCount(File folder, final String exe) {
		String file[] = null;
		try {
			// Null or empty exe counts every entry, directories included. The suffix match is
			// case-sensitive.
			if (exe == null || exe.equals("")) {
				file = folder.list();
			} else {
				file = folder.list(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						return (filename.endsWith(exe));
					}
				});
			}

		} catch (Exception e) {
			return 0;
		}
		// A path that is not a directory lists as null and counts 0.
		return (file != null) ? file.length : 0;
	}

	/**
	 * file count
	 * 
	 * @param folder_path
	 * @param exe
	 * @return int
	 */
	public int getFileCount(String folder_path, final String exe) {
		String file[] = null;
		try {
			File file_path = new File(folder_path);
			if (exe == null || exe.equals("")) {
				file = file_path.list();
			} else {
				file = file_path.list(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						return (filename.endsWith(exe));
					}
				});
			}

		} catch (Exception e) {
			return 0;
		}
		return (file != null) ? file.length : 0;
	}

	/**
	 * 
	 * @param folder
	 * @return int
	 */
	public int getDirectoryCount(File folder) {
		File file[] = null;
		try {
			file = folder.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.isDirectory();
				}
			});
		} catch (Exception e) {
			return 0;
		}
		return (file != null) ? file.length : 0;
	}

	/**
	 * 
	 * @param folder_path
	 * @return int
	 */
	public int getDirectoryCount(String folder_path) {
		File file[] = null;
		try {
			File file_path = new File(folder_path);
			file = file_path.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.isDirectory();
				}
			});
		} catch (Exception e) {
			return 0;
		}
		return (file != null) ? file.length : 0;
	}

	/**
	 * 변경명
	 * 
	 * @param before_path
	 * @param after_path
	 * @return String
	 */
	public String changeName(String before_path, String after_path) {

		File before_file = new File(before_path);
		File after_file = new File(after_path);

		if (before_file.exists()) {
			// Returns before_path when the rename fails or the source is missing, so callers can
			// compare paths to detect failure.
			if (before_file.renameTo(after_file)) {
				return after_path;
			} else {
				return before_path;
			}
		} else {
			return before_path;
		}

	}

	/**
	 * all file
	 * 
	 * @param path
	 * @return ArrayList<ArrayList<String>>
	 */
	public ArrayList<ArrayList<String>> getAllFile(String path,
			ArrayList<ArrayList<String>> arrayFile) {
		// Depth-first: each directory adds one list of its entries' paths, with a parent before
		// its children. Any unwritable entry or unreadable directory, at any depth, clears
		// everything gathered and returns null.
		ArrayList<String> file_path = new ArrayList<String>();
		File[] file_list;

		try {

			File file_path_array = new File(path);
			file_list = file_path_array.listFiles();
			if (file_list == null) {
				throw new Exception("cannot list " + path);
			}

		} catch (Exception e) {
			arrayFile.clear();
			System.gc();
			return null;
		}

		for (int i = 0; i < file_list.length; i++) {
			if (file_list[i].canWrite()) {
				file_path.add(file_list[i].getAbsolutePath());
			} else {
				arrayFile.clear();
				System.gc();
				return null;
			}
		}

		arrayFile.add(file_path);

		for (File localFile : file_list) {
			if (localFile.isDirectory() && getAllFile(localFile.getAbsolutePath(), arrayFile) == null) {
				return null;
			}
		}

		System.gc();
		return arrayFile;
	}
}
