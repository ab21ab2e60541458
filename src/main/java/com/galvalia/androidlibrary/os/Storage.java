package com.galvalia.androidlibrary.os;

import android.os.Environment;
import android.os.StatFs;

public class Storage {

	/** 외부 저장소 결과 보기 */
	public StatFs sfSD;
	public StatFs sfOutSideSD;

	/**
	 * sfSD points at primary external storage. StatFs figures are a snapshot, so call resetSD
	 * before reading sizes.
	 */
	public Storage() {

		if (sfSD != null) {
			sfSD.restat(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		} else {
			sfSD = new StatFs(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		}
	}

	/**
	 * SD_PATH Setting
	 * 
	 * @param sdPath
	 *            : 저장소 경로
	 */
	public void setSD(String sdPath) {
		if (sfOutSideSD != null) {
			sfOutSideSD.restat(sdPath);
		} else {
			sfOutSideSD = new StatFs(sdPath);
		}
	}

	/***
	 * 사용 가능한 SD 메모리 크기
	 */
	public long getSDAvailableBite() {
		// The block count is widened to long before multiplying. For example, 1,000,000 blocks ×
		// 4096 = 4,096,000,000 bytes, which is past int range.
		long sdAvailSize = sfSD.getAvailableBlocks();
		long bit = sfSD.getBlockSize();
		return sdAvailSize * bit;
	}

	/***
	 * TotalSize
	 */
	public long getSDTotalBite() {
		long sdTotalSize = sfSD.getBlockCount();
		long bit = sfSD.getBlockSize();
		return sdTotalSize * bit;
	}

	/***
	 * 외부 저장소 정보 갱신
	 */
	public void resetSD() {
		if (sfSD != null) {
			sfSD.restat(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		} else {
			sfSD = new StatFs(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		}
	}

	/**
	 * 사용 가능한 저장소 크기
	 * 
	 * @return
	 */
	public long getAvailableBite() {
		// Returns 0 until setSD has been called.
		if (sfOutSideSD != null) {
			long totSize = sfOutSideSD.getAvailableBlocks();
			long bit = sfOutSideSD.getBlockSize();
			return totSize * bit;
		} else {
			return 0;
		}
	}

	/**
	 * totalBite 크기
	 * 
	 * @return
	 */
	public long getTotalBite() {
		if (sfOutSideSD != null) {
			long totSize = sfOutSideSD.getBlockCount();
			long bit = sfOutSideSD.getBlockSize();
			return totSize * bit;
		} else {
			return 0;
		}
	}

	/**
	 * 외부 저장소 분리 가능 여부
	 * 
	 * @return
	 */
	public boolean isExternalStorage() {
		return Environment.isExternalStorageRemovable();
	}

	/**
	 * 메모리 저장소 클리어링
	 */
	public void clean() {
		// After this, call resetSD or setSD before reading sizes again.
		sfSD = null;
		sfOutSideSD = null;
	}
}
