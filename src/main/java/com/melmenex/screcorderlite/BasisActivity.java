package com.melmenex.screcorderlite;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class BasisActivity extends ObjectActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * Builds the dialog but does not show it; the caller must call show(). The close button has no
	 * listener, so it only dismisses.
	 */
	public AlertDialog mesMake(String mes)
	{
		AlertDialog adg = new AlertDialog.Builder(this)       
	    .setTitle(R.string.alert_mes)
	    .setMessage(mes)
	    .setIcon(R.drawable.ic_launcher)
	    .setPositiveButton(R.string.alert_close, null).create();
		
        // The dialog clears its own dismiss listener when dismissed, so it no longer holds this
        // anonymous listener, which refers to the activity.
        adg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((AlertDialog)dialog).setOnDismissListener(null);
            }
        });
        
        return adg;
	}
	
	public void showDF(int id)
	{
        FragmentManager f = getFragmentManager();  
        FragmentTransaction ft = f.beginTransaction();
        Fragment prev = f.findFragmentByTag("help_df_tag");
        if(prev != null){
            ft.remove(prev);
            // ft itself is never committed: dismiss takes the open dialog away.
            ((DialogFragment) prev).dismiss();
            Log.i("is","dialog");
        }
        ft.addToBackStack(null);
		
		// Only id 1 shows a dialog, and other ids do nothing. The tag must match the lookup above.
		switch(id)
		{
		case 1:
			HelpDF helpDF = new HelpDF();
			helpDF.show(getFragmentManager(), "help_df_tag");
			break;
		}
	}
}
