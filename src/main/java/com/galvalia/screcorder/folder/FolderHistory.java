package com.galvalia.screcorder.folder;

import java.util.ArrayList;

/**
 * Static stack of list positions, one entry per folder level entered. nowIndex is the top entry,
 * or -1 when the stack is empty.
 */
public class FolderHistory {
	public static int historyState = 0;
	public static int NEXT = 1;
	public static int PREV = 2;
	public static int INIT = 0;
	public static String nowName = "";
	private static ArrayList<Integer> beforeTopViewIndex = new ArrayList<Integer>();
	private static ArrayList<Integer> beforeSeleteIndex = new ArrayList<Integer>();
	private static int nowIndex = -1;
	public String beforeName = "";
	public String changeName = "";
	public String newName = "";
	
	public FolderHistory(){
		
	}

	/**
	 * Pushes the scroll position and checked row of the level being left.
	 */
	public static void next(int topViewindex , int seleteIndex) {
		historyState = NEXT;
		nowIndex++;
		beforeTopViewIndex.add(topViewindex);
		beforeSeleteIndex.add(seleteIndex);
	}
	
	public static void prev() {
		historyState = PREV;
	}
	
	public static void reset() {
		nowIndex = -1; 
		if(beforeTopViewIndex.size() != 0)
			beforeTopViewIndex.clear();
		if(beforeSeleteIndex.size() != 0)
			beforeSeleteIndex.clear();
		historyState = INIT;
	}
	
	/**
	 * Returns the top entry as {index, first visible row, checked row}; with down it is popped
	 * too. When the stack is empty it clears both lists and returns {-1, -1, -1}.
	 */
	public static int[] getHistory(boolean down) {
		int p[] = new int[3];
		if(nowIndex >= 0) {
			p[0] = nowIndex;
			p[1] = beforeTopViewIndex.get(nowIndex);
			p[2] = beforeSeleteIndex.get(nowIndex);
			if(down) {
				//데이터 삭제 하고
				beforeTopViewIndex.remove(nowIndex);
				beforeSeleteIndex.remove(nowIndex);
				//인덱스를 감소 하는 거다
				nowIndex--;
			}
		} else { //히스토리 없을 때
			if(beforeTopViewIndex.size() != 0)
				beforeTopViewIndex.clear();
			if(beforeSeleteIndex.size() != 0)
				beforeSeleteIndex.clear();

			p[0] = nowIndex;
			p[1] = -1;
			p[2] = -1;
		}
		return p;
	} 

}
