/*
 * Fills each list row from a cursor of recordings that carries media columns plus "_text", "_lock"
 * and "_time". bindView sets the icon, name, size, date and length, then tags the row with a
 * ContentValues of id, path and lock for whatever handles the row. getView colours recycled rows
 * by their checked state before the base class binds them.
 */
package com.melmenex.screcorderlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvalia.androidlibrary.lettertool.UnitMake;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScCursorAdapter extends CursorAdapter {

	public static final String _ID = "_id" ;
	public static final String FILE_PATH = "path" ;
	/**
	 * These three are the keys of the ContentValues set as each row's tag.
	 */
	public static final String LOCK = "lock" ;
	
	/**
	 * Format used for the time the file was added, shown in date_text.
	 */
	private SimpleDateFormat dFm = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss") ;
	
	private String timeStr ;

	@SuppressWarnings("deprecation")
	public ScCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	public ScCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags) ;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView 	icon = (ImageView)view.findViewById(R.id.front_icon) ;
		TextView 	file_name = (TextView)view.findViewById(R.id.file_name_text),
					date_text = (TextView)view.findViewById(R.id.date_text),
					time_length = (TextView)view.findViewById(R.id.time_length_text),
					data_length = (TextView)view.findViewById(R.id.data_length_text) ;
		Drawable draw = null ;
		ContentValues cv ;
		String text = cursor.getString(cursor.getColumnIndex("_text")) ;
		// The icon is one of four: the memo pair when "_text" is non-empty, the other pair
		// otherwise. Within each pair the plain icon is used only when "_lock" is exactly "0", and
		// any other lock value gives the "2" version.
		if(text != null && !text.equals("")) {
			if(cursor.getString(cursor.getColumnIndex("_lock")).equals("0")) {
				draw = context.getResources().getDrawable(R.drawable.music_icon_memo) ;
			} else {
				draw = context.getResources().getDrawable(R.drawable.music_icon_memo2) ;
			}
		} else {
			if(cursor.getString(cursor.getColumnIndex("_lock")).equals("0")) {
				draw = context.getResources().getDrawable(R.drawable.music_icon) ;
			} else {
				draw = context.getResources().getDrawable(R.drawable.music_icon2) ;
			}
		}
		icon.setImageDrawable(draw) ;
		file_name.setText(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))) ;
		UnitMake um = new UnitMake() ;
		data_length.setText
			(um.byteMakeDecimal(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)))) ;
		// DATE_ADDED is in seconds since the epoch, so it is multiplied by 1000 to get the
		// milliseconds that Date expects.
		long longDate = Long.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED))) ;
		longDate *= 1000 ;
		date_text.setText(dFm.format(new Date(longDate))) ;
		String file_path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)) ;
		// "_time" is passed to timerMake as stored, with no scaling.
		longDate = Long.valueOf(cursor.getString(cursor.getColumnIndex("_time"))) ;
		timeStr = um.timerMake
				(longDate, ScTabMain.INSERT_UNIT, "00", 0) ;
		time_length.setText(timeStr) ;
		
		cv = new ContentValues() ;
		cv.put(_ID, cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID))) ;
		cv.put(FILE_PATH, file_path) ;
		cv.put(LOCK, cursor.getString(cursor.getColumnIndex("_lock"))) ;
		view.setTag(cv) ;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list, parent, false);
		return view;
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        // Only a recycled view gets its background set here, so a fresh row keeps the layout's
        // background until it is reused.
        if (v != null){
            ListView lv = (ListView)parent;
            boolean checkYn = lv.isItemChecked(position);
            if(checkYn) {
            	v.setBackgroundResource(R.drawable.selected);
            } else {
            	v.setBackgroundResource(R.drawable.focused);
            }
        }

        // The base getView inflates through newView when it needs to and then calls bindView on
        // the view.
        return super.getView(position, v, parent);
    }
}
