/*
 * Binds a list of ItemClass entries into icon-and-title rows of a ListView. The mode in id picks
 * the row layout and how each icon name is turned into a resource. Each row's background comes
 * from the ListView's checked state at bind time, so the owner must refresh the adapter after
 * changing which row is checked.
 */
package com.melmenex.screcorderlite.setting;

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

public class WidgetIconAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor keeps the caller's list itself, not a copy, so later changes to that list
	 * appear after notifyDataSetChanged.
	 */
	private ArrayList<ItemClass>items=new ArrayList<ItemClass>();
	/**
	 * 1 selects the widget_list layout with app resources for every row; 2 selects no_list with
	 * the mixed lookup below.
	 */
	private int id=2;

	public WidgetIconAdapter(Context context,ArrayList<ItemClass>items,int id) {
		this.context = context;
		this.items=items;
		this.id=id;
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
		// Row ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A layout is picked only for new rows, and recycled rows keep theirs; this holds because
		// id stays fixed for the life of the adapter.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(id==1){
				convertView = inflater.inflate(R.layout.widget_list, parent, false);
			}else if(id==2){
				convertView = inflater.inflate(R.layout.no_list, parent, false);
			}
		}
        // The cast requires the adapter to sit in a ListView. A checked row gets the selected
        // drawable and any other row gets focused.
        if (((ListView)parent).isItemChecked(position)) {
        	convertView.setBackgroundResource(R.drawable.selected);
        } else {
        	convertView.setBackgroundResource(R.drawable.focused);
        }

        ObjectTool ot=new ObjectTool(context);
        ImageView icon=(ImageView) convertView.findViewById(R.id.widget_selete_icon);
        TextView icon_title=(TextView) convertView.findViewById(R.id.widget_icon_title);

        if(id==1){
	        // ItemClass holds resource names, so icon and title are looked up by name and type
	        // through ObjectTool each time a row is bound.
	        icon.setImageResource(ot.getIdentifier(items.get(position).getIcon(), "drawable"));

	        icon_title.setText(ot.getIdentifier(items.get(position).getName(), "string"));

        }else if(id==2){

        	// In mode 2, positions 0 and 1 and positions from 20 up take icons from the app's own
        	// resources, while positions 2 to 19 take them from the "android" package; titles
        	// always come from app strings. Position 5, for example, looks up its icon under
        	// "android".
        	if(position<=1){
        		 icon.setImageResource(ot.getIdentifier(items.get(position).getIcon(), "drawable"));

 		        icon_title.setText(ot.getIdentifier(items.get(position).getName(), "string"));
        	}else if(position<20){
        		// These icons come from the system's drawable resources
      		 icon.setImageResource(ot.getIdentifierPackage(items.get(position).getIcon(), "drawable","android"));

 		        icon_title.setText(ot.getIdentifier(items.get(position).getName(), "string"));
        	}else{
        		icon.setImageResource(ot.getIdentifier(items.get(position).getIcon(), "drawable"));

 		        icon_title.setText(ot.getIdentifier(items.get(position).getName(), "string"));

        	}
        }

        return convertView;

	}
}
