/*
 * Shows a four-digit keypad that either checks the typed code against the one saved in the
 * "Sc_Recorder" preferences or walks through changing it, with the flow chosen by the int extra
 * under STATE. Each digit press appends to pwNo and reveals one dot. Once four digits are in,
 * OnClick acts on stateInt, which can move from 1 to 2 to 3 on the same screen. Success sets
 * ScTabMain.passwordBoolean and finishes with result 102 or RESULT, while failure shows a message
 * and inIt clears the input. btnInit must run before onResume, because inIt reads btnArray and
 * imageArray, which btnInit fills.
 */
package com.melmenex.screcorderlite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalia.androidlibrary.ObjectTool;
import com.galvalia.androidlibrary.lettertool.RegExp;

public class PasswordActivity extends BasisActivity {
	// 액티비티 onCreate 파라메터 값.
	public static final String STATE = "state" ;
	// 0, 4 = 비밀번호 입력, 
	// 1 - 2 = 새 비밀번호 입력, 3 = 비밀번호 재입력.
	private static final int PASSWORD_COUNT = 4 ;
	private static final int BTN_COUNT = 10 ;
	private ObjectTool ot ;
	public String pwNo = "" ;
	public String newPwNo = "" ;
	public String fpw = "" ;
	/**
	 * Resource ids of the ten digit keys, where index i is the key that types digit i.
	 */
	public int[] btnArray = new int[BTN_COUNT] ;
	/**
	 * Resource ids of the four dots; dot k is visible while pwNo holds more than k digits.
	 */
	public int[] imageArray = new int[PASSWORD_COUNT] ;
	public int stateInt = 0 ;
	/**
	 * Keeps the starting state after stateInt moves on, so the last step can pick which toast to
	 * show.
	 */
	public int front_no = 0 ;
	TextView pwTitle, pwTitleEx ;
	Button pwBtnNot ;
	ImageButton backBtn ;
	public static final String PW_OK = "pw_ok" ;
	public static final int RESULT = 2 ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_password);
        RelativeLayout main_layout = (RelativeLayout)findViewById(R.id.pw_main_layout);
        LinearLayout layout = (LinearLayout)getLayoutInflater().inflate
        		(R.layout.pw_layout, null, false);
        layout.setLayoutParams(new ViewGroup.LayoutParams
        		(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main_layout.addView(layout);
        
        stateInt = getIntent().getIntExtra(STATE, 0);
        front_no = getIntent().getIntExtra(STATE, 0) ;
        SharedPreferences sPr = getSharedPreferences("Sc_Recorder", MODE_MULTI_PROCESS) ;
		// This is empty when no code has been saved, and chcekPassword then never succeeds against
		// it because it needs four characters.
		fpw = sPr.getString("password", "") ;
        btnInit();
        
    }
    
    public void btnInit() {
    	ot = new ObjectTool(getApplicationContext()) ;
    	pwBtnNot = (Button)findViewById(R.id.pw_btn_not) ;
    	pwBtnNot.setEnabled(false) ;
    	backBtn = (ImageButton)findViewById(R.id.pw_btn_x) ;
    	pwBtnNot.setEnabled(false) ;
    	pwTitle = (TextView)findViewById(R.id.pw_title) ;
    	pwTitleEx = (TextView)findViewById(R.id.pw_title_ex) ;
    	
    	// States 0 and 4 share the same title strings, so both read the "_0" resources.
    	if(stateInt == 0 || stateInt == 4) {
    		int txt_id = ot.getIdentifier
    				("pw_title_" + String.valueOf(0), "string")  ;
    		int txt_id_ex = ot.getIdentifier
    				("pw_title_ex_" + String.valueOf(0), "string") ;
    		pwTitle.setText(getText(txt_id)) ; 
    		pwTitleEx.setText(getText(txt_id_ex)) ;
    		
    	} else {
    		int txt_id = ot.getIdentifier
    				("pw_title_" + String.valueOf(stateInt), "string")  ;
    		int txt_id_ex = ot.getIdentifier
    				("pw_title_ex_" + String.valueOf(stateInt), "string") ;
    		pwTitle.setText(getText(txt_id)) ; 
    		pwTitleEx.setText(getText(txt_id_ex)) ;
    	}
    	backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Backspace: after the last digit is dropped, the new length is the index of the
				// dot to hide, so "12" becomes "1" and dot 1 is hidden. Empty input is left as it
				// is.
				if(pwNo.length() != 0) {
					pwNo = pwNo.substring(0, pwNo.length()-1) ;
					ImageView view = (ImageView)findViewById(imageArray[pwNo.length()]) ;
					view.setVisibility(View.INVISIBLE) ;
				}
			}
		});
    	for(int i = 0; i < BTN_COUNT; i++) {
    		btnArray[i] = ot.getIdentifier
    				("pw_btn_" + String.valueOf(i), "id") ;
    		Button btn = (Button)findViewById(btnArray[i]) ;
    		btn.setOnClickListener(new OnClick());
    	}
    	for(int i = 0; i < PASSWORD_COUNT; i++) {
    		imageArray[i] = ot.getIdentifier("pw_view_" + String.valueOf(i), "id") ;
    		ImageView view = (ImageView)findViewById(imageArray[i]) ;
    		view.setVisibility(View.INVISIBLE) ;
    	}
    }
    /**
     * Resets entry between attempts and on resume: it clears the digits, hides every dot and
     * re-enables the keys that a success step disabled.
     */
    public void inIt() {
    	pwNo = "" ;
    	setImageVisibility(View.INVISIBLE) ;
		setEnabled(true) ;
    }
    public String testTextView() {
		RegExp rep = new RegExp() ;
		String str = pwNo ;
		str = str.trim().replaceAll("\\p{Space}", "") ;
		if(rep.blank(str)) {
			mesMake((String)getText(R.string.blank_mes)).show() ;
			str = null ;
		} else if(str.length() < PASSWORD_COUNT) {
			mesMake((String)getText(R.string.pw_mes)).show() ;
			str = null ;
		} else if(!rep.number(str)) {
			mesMake((String)getText(R.string.pw_input_ex2)).show() ;
			str = null ;
		}
		return str ;
    }
    
    public void mainActivityMake() {
		setResult(102) ;
		finish() ;
    }
    
    public void mainActivitySetResult() {
    	setResult(RESULT) ;
    	finish() ;
    }
    
	public void setEnabled(boolean enabled) {
		for(int i = 0; i < BTN_COUNT; i++) {
			Button btn = (Button)findViewById(btnArray[i]) ;
			btn.setEnabled(enabled) ;
		}
		backBtn.setEnabled(enabled) ;
	}
	public void setImageVisibility(int visibility) {
		for (int i = 0; i < PASSWORD_COUNT; i++) {
			ImageView view = (ImageView)findViewById(imageArray[i]) ;
			view.setVisibility(visibility) ;
		}
	}
	
	/**
	 * Returns true only when the argument equals the typed digits exactly and is four characters
	 * long.
	 */
	public boolean chcekPassword(String password) {
		boolean bool = false ;
		if(password.equals(pwNo) && password.length() == PASSWORD_COUNT) {
			bool = true ;
		}
		return bool ;
	}
	
	/**
	 * Shared by all ten digit keys; it finds the digit by searching for the index whose "pw_btn_"
	 * id matches the clicked view.
	 */
	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int btn_id = v.getId() ;
			for (int i = 0; i < BTN_COUNT; i++) {
				if(ot.getIdentifier("pw_btn_" + String.valueOf(i), "id") == btn_id) {
					// The dot index is read before the digit is appended, so the first press shows
					// dot 0 and the fourth shows dot 3.
					ImageView view = (ImageView)findViewById(ot.getIdentifier
						("pw_view_" + String.valueOf(pwNo.length()), "id")) ;
					view.setVisibility(View.VISIBLE) ;
					pwNo += String.valueOf(i) ;
					// pwNo never grows past four characters, because every branch below either
					// disables the keys and finishes or calls inIt.
					if(pwNo.length() == PASSWORD_COUNT) {
						if(stateInt == 0) { // --------------------------------------- 0 비밀번호 입력.
							if(chcekPassword(fpw)){
								setEnabled(false) ;
								ScTabMain.passwordBoolean = true ;
								mainActivityMake() ;
							} else {
								mesMake((String)getText(ot.getIdentifier
										("pw_not_" + String.valueOf(stateInt), "string"))).show() ;
								inIt() ;
							}
						} else if(stateInt == 1) { // ---------------------------------- 1 비밀번호 변경
							// A correct current code switches this screen to new-code entry (state
							// 2) instead of finishing.
							if(chcekPassword(fpw)){
								stateInt = 2 ;
								inIt() ;
								pwTitle.setText(getText(ot.getIdentifier
										("pw_title_" + String.valueOf(stateInt), "string"))) ;
								pwTitleEx.setText(getText(ot.getIdentifier
										("pw_title_ex_" + String.valueOf(stateInt), "string"))) ;
							} else {
								mesMake((String)getText(ot.getIdentifier
										("pw_not_" + String.valueOf(stateInt), "string"))).show() ;
								inIt() ;
							}
						} else if (stateInt == 2) { // ------------------------------ 2 새 비밀번호 입력
							// The first entry of the new code is kept in newPwNo, and state 3 then
							// asks for it again and compares the two.
							newPwNo = pwNo.toString() ;
							stateInt = 3 ;
							inIt() ;
							pwTitle.setText(getText(ot.getIdentifier
									("pw_title_" + String.valueOf(stateInt), "string"))) ;
							pwTitleEx.setText(getText(ot.getIdentifier
									("pw_title_ex_" + String.valueOf(stateInt), "string"))) ;
						} else if (stateInt == 3) { // ------------------------------ 3 새 비밀번호 재입력
							// Only a matching second entry is saved. On a mismatch the screen
							// stays in state 3, so only the confirmation is retyped, not the first
							// entry.
							if(chcekPassword(newPwNo)){
								SharedPreferences sPr = getSharedPreferences
		        						("Sc_Recorder", MODE_MULTI_PROCESS) ;
										SharedPreferences.Editor sPredi = sPr.edit() ;
										sPredi.putString("password", pwNo) ;
										sPredi.commit() ;
								ScTabMain.passwordBoolean = false ;
								setEnabled(false);
								mainActivityMake() ;
								// front_no, the starting state, picks the toast: 1 or 2 each show
								// their own message, and any other start shows none.
								if(front_no == 1) {
									mToast.makeToast(getApplicationContext()
											, getText(R.string.new_pw_meg), Toast.LENGTH_SHORT) ;
								} else if (front_no == 2) {
									mToast.makeToast(getApplicationContext()
											, getText(R.string.stan_pw_meg), Toast.LENGTH_SHORT) ;
								}
							} else {
								mesMake((String)getText(ot.getIdentifier
										("pw_not_" + String.valueOf(stateInt), "string"))).show() ;
								inIt() ;
							}
						} else if (stateInt == 4) { // ------------------------------- 4 비밀번호 입력
							// Same check as state 0, but it finishes with RESULT instead of 102
							// and reuses the state-0 failure text.
							if(chcekPassword(fpw)){
								setEnabled(false) ;
								ScTabMain.passwordBoolean = true ;
								mainActivitySetResult() ;
							} else {
								mesMake((String)getText(ot.getIdentifier
										("pw_not_" + String.valueOf(0), "string"))).show() ;
								inIt() ;
							}
						}
					}
					break ;
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on each return to the screen, so a half-typed code does not
		// survive leaving it.
		inIt() ;
	}
}
