/*
 * Feeds a ListView with one row per FolderItem and reuses recycled row views. Each row's
 * background follows the ListView's checked state. The item's icon code picks the drawable: -1
 * marks a back row whose texts are blanked, and 0 to 3 are the codes that
 * FolderManager.getFolderItem assigns. getNowInfo builds the per-type count line.
 */
package com.galvalia.screcorder.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenex.screcorderlite.R;
import com.galvalia.androidlibrary.ObjectTool;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter{
	/**
	 * Read directly by getCount and getView, so the ListView shows changes only once it is told,
	 * for example through notifyDataSetChanged.
	 */
	private ArrayList<FolderItem> items = new ArrayList<FolderItem>();
	private Context context;
	private int id = 0;
	
	public FolderAdapter(Context context, ArrayList<FolderItem> items, int id) {
		this.context = context;
		this.items = items;
		this.id = id;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A non-null current list is emptied before the reference is swapped, so any other holder of
	 * that old list sees it empty.
	 */
	public void setItem(ArrayList<FolderItem> items) {
		if(this.items == null) {
			this.items = items;
		} else {
			this.items.clear();
			this.items = items;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		// Inflates only when the ListView has no recycled row to hand back; a reused row keeps its
		// old contents until they are overwritten below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.folder_item, parent, false);
		}
		// The parent is cast to ListView, so this adapter works only under a ListView; the checked
		// row gets the selected drawable and every other row the focused one.
		if(((ListView) parent).isItemChecked(position)) {    
			convertView.setBackgroundResource(R.drawable.selected);
		} else { 
			convertView.setBackgroundResource(R.drawable.focused);
		}
		
		ObjectTool ot = new ObjectTool(context);
		ImageView icon = (ImageView) convertView.findViewById(R.id.folder_icon);
		TextView folder_name = (TextView) convertView.findViewById(R.id.folder_name);
		TextView folder_count = (TextView) convertView.findViewById(R.id.folder_count);
		TextView folder_date = (TextView) convertView.findViewById(R.id.folder_date);
		TextView file_count = (TextView) convertView.findViewById(R.id.file_count);
		if(items.get(position).getIcon() != -1) {
			//Icon
			if(items.get(position).getIcon() == 0)
				icon.setImageResource(ot.getIdentifier("folder_o", "drawable")); 
			else if(items.get(position).getIcon() == 1) 
				icon.setImageResource(ot.getIdentifier("folder_x", "drawable")); 
			else if(items.get(position).getIcon() == 2) //SD카드 저장 가능
				icon.setImageResource(ot.getIdentifier("folder_sd_o", "drawable")); 
			else if(items.get(position).getIcon() == 3) //SD카드 저장 불가
				icon.setImageResource(ot.getIdentifier("folder_sd_x", "drawable")); 
			//Name
			folder_name.setText(items.get(position).getName());
			//Folder Count
			folder_count.setText(context.getString(R.string.folder_total_files)+" "+String.valueOf(items.get(position).getTotalCount()));
			//Date
			folder_date.setText(items.get(position).getDate());
			//File Count
			file_count.setText(getNowInfo(items.get(position)));
		} else { //BACK 버튼에 대한 뷰
			// The back row shows only its icon; its texts are cleared because a recycled view may
			// still hold another folder's details.
			icon.setImageResource(ot.getIdentifier("folder_back", "drawable"));
			folder_name.setText("");
			folder_count.setText("");
			folder_date.setText("");
			file_count.setText("");
		}
		return convertView;
	}
	
	/**
	 * The third count is derived as total minus folders minus mp4 files, e.g. total 10, folders 3
	 * and mp4 5 give 2 other files.
	 */
	public String getNowInfo(FolderItem item) {
		return context.getString(R.string.folder_dir_files) + String.valueOf(item.getFolderCount()) + context.getString(R.string.folder_total_files2) + ", " + //폴더개수
					   context.getString(R.string.folder_mp_files) + String.valueOf(item.getFileCount()) + context.getString(R.string.folder_mp_files2) + ", " + //mp4수
							   context.getString(R.string.folder_etc_files) + String.valueOf(item.getTotalCount() - item.getFolderCount() - item.getFileCount()) + context.getString(R.string.folder_etc_files2); //기타 파일
	}
	
	
}
