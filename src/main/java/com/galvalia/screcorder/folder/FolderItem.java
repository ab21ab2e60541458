package com.galvalia.screcorder.folder;

/**
 * One row of the folder list. Icon -1 is the "go up" row, which gets no other value, so its name
 * stays "".
 */
public class FolderItem {

	private int icon = 0;
	private String name = "";
	private int totalCount = 0;
	private int folderCount = 0;
	private int fileCount = 0;
	private String date = "";

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getFolderCount() {
		return folderCount;
	}

	public void setFolderCount(int folderCount) {
		this.folderCount = folderCount;
	}

	public int getFileCount() {
		return fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
