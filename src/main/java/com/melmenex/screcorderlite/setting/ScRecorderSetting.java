/*
 * Builds the recorder settings screen. It reads values from the "Sc_Recorder" shared preferences,
 * binds them to seek bars, radio buttons and image views, and writes each change back as the user
 * makes it. onCreate installs static callbacks, picks the recording-time ceiling, then runs
 * btnInit, btnMethodSetting and iconSetting in that order, because btnMethodSetting uses the seek
 * bars that btnInit finds. Many buttons open a dialog fragment through showWidgetSeleteDF under
 * one shared tag. The password radio group, the PasswordActivity results and the PwAsyns
 * background task together switch the stored PASSWORD_KEY flag and run one of two DBAdqpter
 * operations.
 */
package com.melmenex.screcorderlite.setting;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.melmenex.screcorderlite.BasisActivity;
import com.melmenex.screcorderlite.LogoActivity;
import com.melmenex.screcorderlite.OnLocaleChangeListener;
import com.melmenex.screcorderlite.OnSendToParent;
import com.melmenex.screcorderlite.OnStateMain;
import com.melmenex.screcorderlite.PasswordActivity;
import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.ScTabMain;
import com.melmenex.screcorderlite.appwidget.ScRecorderService;
import com.melmenex.screcorderlite.scdb.DBAdqpter;
import com.melmenex.screcorderlite.utill.VersionUtill;
import com.galvalia.androidlibrary.ObjectTool;
import com.galvalia.androidlibrary.lettertool.UnitMake;
import com.galvalia.androidlibrary.media.SoRecorder;

import java.io.File;

/**
 * Settings activity. Its public string constants are preference keys that other classes read and
 * write in the same "Sc_Recorder" preferences.
 */
public class ScRecorderSetting extends BasisActivity {
	/**
	 * Request code for the PasswordActivity launch made by makePasswordSetting. onActivityResult
	 * handles it apart from every other request code.
	 */
	public final static int REQUEST = 1;
	public static final String WIDGET_DF_TAG = "widget_selete_df";
	public static final String IMAGE_ID = "image_id";
	public static final String RADIO_ID = "radio_id";
	public static final String PASSWORD_KEY = "password_key";
	public static final String PASSWORD = "password";
	public static final String SAVE_TIME = "save_time";
	public static final String STORAGE = "storage";
	public static final String CHECK_COUNT = "check_conut";
	/**
	 * The save-time bar runs from 0 to maxOneTime - MIN_TIME, and the stored SAVE_TIME is the
	 * progress plus MIN_TIME. With MAX_TIME the bar's maximum is 35990, and progress 0 is stored
	 * as 10.
	 */
	public static final int MIN_TIME = 10;
	public static final int MAX_TIME = 36000;
	public static final int MAX_TIME_FREE = 4200;
	/**
	 * The storage bar runs from 0 to MAX - MIN (900), and STORAGE is stored as the progress plus
	 * MIN. Progress 400 is stored and shown as 500MB.
	 */
	public static final int MIN = 100;
	public static final int MAX = 1000;
	/**
	 * These keys hold either an index into WidgetSeleteDF.ICONS or ICONS_2, or the matching
	 * UseImageDF request code, which marks that a picked image URI is stored instead.
	 */
	public static final String WIDGET_ICON_KEY_OFF = "widget_icon_key_off";
	public static final String WIDGET_ICON_KEY_ON = "widget_icon_key_on";
	public static final String NOTIFICATION_ICON_KEY = "notification_icon_key";
	public static final String PW_REQUEST = "pw_request";
	/**
	 * Set once PasswordActivity has returned PasswordActivity.RESULT for the REQUEST launch. After
	 * that, choosing pw_no turns the password off without asking again for as long as this
	 * activity instance lives.
	 */
	private boolean pwBoolean = false;
	public static final int DEFULT_STORAGE = 500;
	/**
	 * 18000 is above MAX_TIME_FREE, so btnMethodSetting caps it with Math.min when the lower
	 * ceiling applies.
	 */
	public static final int DEFULT_TIME = 18000;
	public static final int DEFULT_TIME_FREE = 4200;
	private SeekBar save_time_seek, storage_seek;
	private final String DIALOG_IMAGE = "dialog_image";
	private UnitMake um = new UnitMake();
	/**
	 * The background task that is currently running, if any. It is replaced before each new run
	 * and cleared again in onPostExecute.
	 */
	public PwAsyns pwAsyns = null;

	/**
	 * Static hooks that let other components call into the live activity. onLocaleChange exists
	 * only between onResume and onPause, and the other two exist only between onCreate and
	 * onDestroy.
	 */
	public static OnLocaleChangeListener onLocaleChange = null;
	public static OnStateMain onStateMain = null;
	public static OnSendToParent onSendToParent = null;
	public static final String LOCALE = "locale";
	public static final String QUALITY = "quality";
	public static final String LOGO = "logo";
	public static final String SMS = "sms";
	public static final String SMS_START = "sms_start";
	public static final String SMS_STOP = "sms_stop";
	public static final String PLAYER_AUTO = "player_auto";
	/**
	 * The ceiling for one recording, chosen in onCreate. It sets the save-time bar's maximum and
	 * the limit for the arrow buttons.
	 */
	public static int maxOneTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the service-start state string arrives, the settings screen closes itself.
		onStateMain = new OnStateMain() {

			public void onStateMain(String recorderState, Object ob) {
				if (recorderState.equals("com.melmenex.screcorderlite.widget.START_SERVICE"))
					finish();
			}
		};

		// Routes messages from the dialog fragments. Either image request code starts the gallery
		// picker with that same code, so the result can be matched in onActivityResult. Id 0
		// redraws both widget icons.
		onSendToParent = new OnSendToParent() {

			public void onSendToParent(int id, String arg, Object ob) {
				switch (id) {
				case UseImageDF.ON_REQUEST_CODE:
					getImage(id);
					break;
				case UseImageDF.OFF_REQUEST_CODE:
					getImage(id);
					break;
				case 0:
					iconSetting();
					break;
				}
			}
		};

		// A stored "gume" value of 1, which is also the default when the key is missing, selects
		// the longer MAX_TIME. Any other value selects MAX_TIME_FREE.
		SharedPreferences sha = getSharedPreferences("Sc_Recorder",
				Context.MODE_MULTI_PROCESS);
		if (sha.getInt("gume", 1) == 1) {
			maxOneTime = MAX_TIME;
		} else {
			maxOneTime = MAX_TIME_FREE;
		}
		// The layout must be set before btnInit, btnMethodSetting and iconSetting run, because all
		// three look up views by id.
		setContentView(R.layout.recorder_setting_layout);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		btnInit();
		btnMethodSetting();
		iconSetting();
	}

	/**
	 * Draws the off and on widget icons from the stored icon keys. For each icon it shows either a
	 * drawable looked up by name from the icon arrays or the saved content URI.
	 */
	public void iconSetting() {
		ObjectTool ot = new ObjectTool(getBaseContext());
		SharedPreferences sha = getSharedPreferences("Sc_Recorder",
				Context.MODE_MULTI_PROCESS);
		// A stored value equal to OFF_REQUEST_CODE means a custom image. Any other value is used
		// as an array index, so an index equal to that code would be read as a custom image.
		if (sha.getInt(WIDGET_ICON_KEY_OFF, 0) != UseImageDF.OFF_REQUEST_CODE) {
			ImageView off_image = (ImageView) findViewById(R.id.off_image);
			off_image.setImageResource(ot.getIdentifier(
					WidgetSeleteDF.ICONS[sha.getInt(WIDGET_ICON_KEY_OFF, 0)],
					"drawable"));
		} else {
			// The URI was stored by setImage. If the key is missing, the empty default is parsed
			// instead.
			ImageView off_image = (ImageView) findViewById(R.id.off_image);
			off_image.setImageURI(Uri.parse(sha.getString("image_off_uri", "")));
		}

		if (sha.getInt(WIDGET_ICON_KEY_ON, 0) != UseImageDF.ON_REQUEST_CODE) {
			ImageView on_image = (ImageView) findViewById(R.id.on_image);
			on_image.setImageResource(ot.getIdentifier(
					WidgetSeleteDF.ICONS_2[sha.getInt(WIDGET_ICON_KEY_ON, 0)],
					"drawable"));
		} else {
			ImageView on_image = (ImageView) findViewById(R.id.on_image);
			on_image.setImageURI(Uri.parse(sha.getString("image_on_uri", "")));
		}
	}

	/**
	 * Finds the two seek bars that the listeners in btnMethodSetting use, and shows the app name
	 * with the first entry of LogoActivity.getVersion.
	 */
	public void btnInit() {
		save_time_seek = (SeekBar) findViewById(R.id.save_time_seek);
		storage_seek = (SeekBar) findViewById(R.id.storage_seek);
		TextView version = (TextView) findViewById(R.id.setting_version);
		version.setText(getString(R.string.app_name_en) + " "
				+ LogoActivity.getVersion(this)[0]);
	}

	/**
	 * Formats a time with UnitMake.timerMake. Both branches make the same call, so the result
	 * depends only on time, and the long overload below works the same way.
	 */
	public String getMaxtime(int time, int id) {
		String meg;
		if (id == 1)
			meg = um.timerMake(time, ScTabMain.INSERT_UNIT, "00", 0);
		else
			meg = um.timerMake(time, ScTabMain.INSERT_UNIT, "00", 0);
		return meg;
	}

	public String getMaxtime(long time, int id) {
		String meg;
		if (id == 1)
			meg = um.timerMake(time, ScTabMain.INSERT_UNIT, "00", 0);
		else
			meg = um.timerMake(time, ScTabMain.INSERT_UNIT, "00", 0);
		return meg;
	}

	/**
	 * Builds the storage label. max_i is storage-bar progress, so 400 gives "500MB". The remaining
	 * time comes from the SD-card path when one is stored and SD_USE is true, and from
	 * SoRecorder.getMaxTime otherwise.
	 */
	public String getMaxtimeMes(int max_i) {
		SharedPreferences sha = getSharedPreferences("Sc_Recorder",
				Context.MODE_MULTI_PROCESS);
		if (sha.getString(ScRecorderService.SD_PATH, null) != null
				&& sha.getBoolean(ScRecorderService.SD_USE, false)) {

			return getString(R.string.sd_title)
					+ "\n"
					+ getString(R.string.margin_title)
					+ " : "
					+ String.valueOf(max_i + MIN)
					+ "MB\n"
					+ getText(R.string.margin_time)
					+ " : "
					+ um.timerMake(SoRecorder.getSDMaxTime(sha.getString(
							ScRecorderService.SD_PATH, null)),
							ScTabMain.INSERT_UNIT, "00", 0);
		} else {
			return getString(R.string.margin_title)
					+ " : "
					+ String.valueOf(max_i + MIN)
					+ "MB\n"
					+ getText(R.string.margin_time)
					+ " : "
					+ um.timerMake(SoRecorder.getMaxTime(),
							ScTabMain.INSERT_UNIT, "00", 0);
		}

	}

	/**
	 * Looks up a view by its resource-id name instead of by an R.id constant. The name must match
	 * an id in the current layout, or the lookup finds no view.
	 */
	public TextView getTextView(String name) {
		TextView vv = (TextView) findViewById(new ObjectTool(this)
				.getIdentifier(name, "id"));
		return vv;
	}

	/**
	 * Rewrites the per-recording time label. The argument is a time value, not bar progress, so
	 * callers add MIN_TIME first.
	 */
	public void setSaveTimeView(int time) {
		TextView save_time_view = getTextView("save_time_view");
		save_time_view.setText(getString(R.string.one_margin_time) + " : "
				+ getMaxtime(time, 2));
	}

	/**
	 * Opens one settings dialog, chosen by a number from 1 to 11. Any dialog already shown under
	 * WIDGET_DF_TAG is dismissed first, so a new one does not open on top of it. Numbers outside
	 * the switch open nothing.
	 */
	private void showWidgetSeleteDF(int id) {

		FragmentManager f = getFragmentManager();
		FragmentTransaction ft = f.beginTransaction();
		DialogFragment prev = (DialogFragment) f
				.findFragmentByTag(WIDGET_DF_TAG);
		if (prev != null) {
			prev.dismiss();
			ft.remove(prev);
			Log.i("is", "dialog");
		}
		// Each dialog below is shown through show(FragmentManager, tag), which makes its own
		// transaction.
		ft.addToBackStack(null);
		RadioSetDF radioDF;
		// 1 widget icons, 2 notification icon, 3 notification message, 7 locale, 8 SMS, 9 alarm,
		// 11 custom image. 4, 5, 6 and 10 all use RadioSetDF, which is told which setting it edits
		// through the id passed to newInstance.
		switch (id) {
		case 1:
			WidgetSeleteDF widgetDF = new WidgetSeleteDF();
			widgetDF.show(getFragmentManager(), WIDGET_DF_TAG);
			break;
		case 2:
			NotiIconDF notiDF = new NotiIconDF();
			notiDF.show(getFragmentManager(), WIDGET_DF_TAG);
			break;
		case 3:
			NotiMessageDF notiMegDF = new NotiMessageDF();
			notiMegDF.show(getFragmentManager(), WIDGET_DF_TAG);
			break;
		case 4:
			radioDF = RadioSetDF.newInstance(id);
			radioDF.show(getFragmentManager(), WIDGET_DF_TAG);
			break;
		case 5:
			radioDF = RadioSetDF.newInstance(id);
			radioDF.show(getFragmentManager(), WIDGET_DF_TAG);
			break;
		case 6:
			radioDF = RadioSetDF.newInstance(id);
			radioDF.show(getFragmentManager(), WIDGET_DF_TAG);
			break;
		case 7:
			LocaleDF localeDF = new LocaleDF();
			localeDF.show(getFragmentManager(), WIDGET_DF_TAG);
			break;
		case 8:
			SmsDF smsDF = new SmsDF();
			smsDF.show(getFragmentManager(), WIDGET_DF_TAG);
			break;
		case 9:
			AlarmDF alarmDF = new AlarmDF();
			alarmDF.show(getFragmentManager(), WIDGET_DF_TAG);
			break;
		case 10:
			radioDF = RadioSetDF.newInstance(id);
			radioDF.show(getFragmentManager(), WIDGET_DF_TAG);
			break;
		case 11:
			UseImageDF useImageDF = UseImageDF.newInstance();
			useImageDF.show(getFragmentManager(), WIDGET_DF_TAG);
			break;
		}
	}

	/**
	 * Looks up every control, attaches its listener, then loads the stored time, storage and
	 * password state into the controls. localeUiUpdate calls it again after the layout is
	 * replaced.
	 */
	public void btnMethodSetting() {

		Button pwBtn = (Button) findViewById(R.id.pw_btn);
		RadioGroup pwRadiogroup = (RadioGroup) findViewById(R.id.pw_radiogroup);
		ImageButton sen_prev = (ImageButton) findViewById(R.id.start_save_time_prev);
		ImageButton sen_next = (ImageButton) findViewById(R.id.end_save_time_next);
		ImageButton sen_prev2 = (ImageButton) findViewById(R.id.start_save_time_prev2);
		ImageButton sen_next2 = (ImageButton) findViewById(R.id.end_save_time_next2);
		Button logo_alert = (Button) findViewById(R.id.logo_alert);
		Button recorder_quality = (Button) findViewById(R.id.recorder_quality);

		Button app_recom_btn = (Button) findViewById(R.id.app_recom);
		Button deve_blog_btn = (Button) findViewById(R.id.deve_blog);
		Button update_btn = (Button) findViewById(R.id.update_go);
		Button email_btn = (Button) findViewById(R.id.email_send);
		TextView start_storage = (TextView) findViewById(R.id.start_storage);
		TextView end_storage = (TextView) findViewById(R.id.end_storage);
		TextView start_save_time = (TextView) findViewById(R.id.start_save_time);
		TextView end_save_time = (TextView) findViewById(R.id.end_save_time);
		Button widget_make_btn = (Button) findViewById(R.id.widget_make_btn);
		Button use_widget_make_btn = (Button) findViewById(R.id.use_widget_make_btn);
		Button noti_make_btn = (Button) findViewById(R.id.noti_make_btn);
		Button noti_message_make_btn = (Button) findViewById(R.id.noti_message_make_btn);
		Button noti_time_btn = (Button) findViewById(R.id.noti_time_btn);
		Button language_btn = (Button) findViewById(R.id.language_btn);
		Button sms_txt = (Button) findViewById(R.id.sms_txt);
		Button alarm_txt = (Button) findViewById(R.id.alarm_txt);
		Button player_auto_txt = (Button) findViewById(R.id.player_auto_txt);

		alarm_txt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showWidgetSeleteDF(9);
			}
		});

		sms_txt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showWidgetSeleteDF(8);
			}
		});
		player_auto_txt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showWidgetSeleteDF(10);
			}
		});

		language_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showWidgetSeleteDF(7);
			}
		});

		widget_make_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showWidgetSeleteDF(1);
			}
		});

		use_widget_make_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showWidgetSeleteDF(11);
			}
		});

		noti_make_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showWidgetSeleteDF(2);
			}
		});

		noti_message_make_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showWidgetSeleteDF(3);
			}
		});

		noti_time_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showWidgetSeleteDF(4);
			}
		});

		logo_alert.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showWidgetSeleteDF(5);
			}
		});
		recorder_quality.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showWidgetSeleteDF(6);
			}
		});

		app_recom_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				VersionUtill m_u = new VersionUtill();
				startActivity(m_u.makeIntent(getApplicationContext()));
			}
		});
		email_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent email = new Intent(Intent.ACTION_SEND);
				String[] toEmail = { getString(R.string.deve_email_ad) };
				email.putExtra(Intent.EXTRA_EMAIL, toEmail);
				email.setType("message/rfc822");
				startActivity(Intent.createChooser(email,
						getString(R.string.email_client_select_title)));
			}
		});

		update_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				VersionUtill m_u = new VersionUtill();
				startActivity(m_u.makeIntent(getApplicationContext()));
			}
		});

		deve_blog_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.deve_blog_ad));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// The four arrow buttons move the save-time bar by 60 or by 1 and save the new value at
		// once, because setProgress alone does not reach onStopTrackingTouch, which is where
		// dragging saves.
		sen_next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int max_time = save_time_seek.getProgress() + 60;
				// A step that would pass the bar's maximum is dropped, not clamped. With a maximum
				// of 4190, progress 4150 plus 60 gives 4210, so nothing changes.
				if (max_time <= maxOneTime - MIN_TIME) {
					save_time_seek.setProgress(max_time);
					SharedPreferences sha = getSharedPreferences(
							"Sc_Recorder", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor ed = sha.edit();
					ed.putInt(SAVE_TIME, max_time + MIN_TIME);
					ed.commit();
				}
			}
		});

		sen_prev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int max_time = save_time_seek.getProgress() - 60;
				// The lower bound is progress 0, which is stored as MIN_TIME. From progress 30, a
				// step of -60 is ignored.
				if (max_time >= 0) {
					save_time_seek.setProgress(max_time);
					SharedPreferences sha = getSharedPreferences(
							"Sc_Recorder", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor ed = sha.edit();
					ed.putInt(SAVE_TIME, max_time + MIN_TIME);
					ed.commit();
				}
			}
		});

		sen_next2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int max_time = save_time_seek.getProgress() + 1;
				if (max_time <= maxOneTime - MIN_TIME) {
					save_time_seek.setProgress(max_time);
					SharedPreferences sha = getSharedPreferences(
							"Sc_Recorder", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor ed = sha.edit();
					ed.putInt(SAVE_TIME, max_time + MIN_TIME);
					ed.commit();
				}
			}
		});

		sen_prev2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int max_time = save_time_seek.getProgress() - 1;
				if (max_time >= 0) {
					save_time_seek.setProgress(max_time);
					SharedPreferences sha = getSharedPreferences(
							"Sc_Recorder", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor ed = sha.edit();
					ed.putInt(SAVE_TIME, max_time + MIN_TIME);
					ed.commit();
				}
			}
		});

		// The bar's maximum must be set before setProgress below, or a larger stored value would
		// be cut to the bar's default maximum.
		save_time_seek.setMax(maxOneTime - MIN_TIME);
		start_storage.setText(String.valueOf(MIN) + "MB");
		end_storage.setText(String.valueOf(MAX) + "MB");
		storage_seek.setMax(MAX - MIN);

		SharedPreferences sha = getSharedPreferences("Sc_Recorder",
				Context.MODE_MULTI_PROCESS);

		// Hands the stored storage size to SoRecorder before getMaxtimeMes builds the label that
		// shows the remaining time.
		SoRecorder.setBite(sha.getInt(STORAGE, DEFULT_STORAGE));
		// This is the stored time turned into progress. The default 18000 gives progress 17990,
		// which shows again as 18000 through the + MIN_TIME below. A time above the bar's limit
		// shows as the limit.
		int max_time = Math.min(sha.getInt(SAVE_TIME, DEFULT_TIME), maxOneTime) - MIN_TIME;

		LinearLayout buy_lin = (LinearLayout) findViewById(R.id.buy_layout);
		Button buy_setting_btn = (Button) findViewById(R.id.buy_setting_btn);
		// With "gume" equal to 1, the buy button and its message are removed from the layout.
		// Otherwise the button opens the purchase intent from VersionUtill.
		if (sha.getInt("gume", 1) == 1) {
			TextView buy_setting_meg = (TextView) findViewById(R.id.buy_setting_meg);
			buy_lin.removeView(buy_setting_btn);
			buy_lin.removeView(buy_setting_meg);
		} else {
			buy_setting_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					VersionUtill m_u = new VersionUtill();
					startActivity(m_u.makeIntentBuy(getApplicationContext()));
				}
			});
		}
		start_save_time.setText(getMaxtime(MIN_TIME, 1));
		end_save_time.setText(getMaxtime(maxOneTime, 1));
		save_time_seek.setProgress(max_time);

		// save_time_view
		TextView save_time_view = getTextView("save_time_view");

		save_time_view.setText(getString(R.string.one_margin_time) + " : "
				+ getMaxtime(max_time + MIN_TIME, 2));
		setSaveTimeView(max_time + MIN_TIME);

		// Turns the stored megabytes back into bar progress. The default of 500 gives 400.
		int max_i = sha.getInt(STORAGE, DEFULT_STORAGE) - MIN;
		TextView storage_view = getTextView("storage_view");
		storage_view.setText(getMaxtimeMes(max_i));

		storage_seek.setProgress(max_i);
		// While dragging, onProgressChanged only updates the label. The preference is written
		// once, when the finger lifts.
		save_time_seek
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
						SharedPreferences sha = getSharedPreferences(
								"Sc_Recorder", Context.MODE_MULTI_PROCESS);
						SharedPreferences.Editor ed = sha.edit();
						ed.putInt(SAVE_TIME, seekBar.getProgress() + MIN_TIME);
						ed.commit();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// This also fires for the setProgress calls made by the arrow buttons, so the
					// label follows them as well.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						setSaveTimeView(progress + MIN_TIME);
					}
				});

		// The storage bar writes STORAGE only when dragging stops, but it passes each new size to
		// SoRecorder while it moves.
		storage_seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				SharedPreferences sha = getSharedPreferences("Sc_Recorder",
						Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor ed = sha.edit();
				ed.putInt(STORAGE, seekBar.getProgress() + MIN);
				ed.commit();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// The size is handed to SoRecorder before the message is rebuilt, in the same order
			// used when the screen is set up.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				SoRecorder.setBite(progress + MIN);
				TextView storage_view = getTextView("storage_view");
				storage_view.setText(getMaxtimeMes(progress));
			}
		});

		// The radio state is set before the listener is attached, so loading the stored flag does
		// not run the change handler.
		if (!sha.getBoolean(PASSWORD_KEY, false)) {
			pwRadiogroup.check(R.id.pw_no);
			Log.i("pw2", "ok2");
		} else {
			pwRadiogroup.check(R.id.pw_yes);
			Log.i("pw3", "ok3");
		}
		setRadioGroup(pwRadiogroup, true);

		pwBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				makePassword();
			}
		});
	}

	/**
	 * Opens PasswordActivity in state 2 when no password is stored and in state 1 when one is.
	 * Request code 102 falls into the non-REQUEST branch of onActivityResult, where only the image
	 * request codes are acted on.
	 */
	public void makePassword() {
		SharedPreferences sha = getSharedPreferences("Sc_Recorder",
				Context.MODE_MULTI_PROCESS);
		Intent intent_password = new Intent(getBaseContext(),
				PasswordActivity.class);

		if (sha.getString(PASSWORD, "").equals(""))
			intent_password.putExtra("state", 2);
		else
			intent_password.putExtra("state", 1);

		intent_password.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(intent_password, 102);
	}

	/**
	 * Asks PasswordActivity, in state 4, to confirm the password before protection is turned off.
	 * The result comes back under REQUEST.
	 */
	public void makePasswordSetting() {
		SharedPreferences sha = getSharedPreferences("Sc_Recorder",
				Context.MODE_MULTI_PROCESS);
		Intent intent_password = new Intent(getBaseContext(),
				PasswordActivity.class);
		intent_password.putExtra("state", 4);
		intent_password.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(intent_password, REQUEST);
	}

	public RadioButton getRabtn(int id) {
		return (RadioButton) findViewById(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.setting_menu, menu);
		return true;
	}

	/**
	 * Home and the close item both end the activity. The method returns false for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
                finish();
            break;
		case R.id.help_settings:
			showDF(1);
			break;
		case R.id.setting_close:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Rebuilds the whole screen after a locale change. The layout is inflated again with new
	 * strings, so every view lookup, listener and stored value has to be bound again, and the menu
	 * is invalidated to pick up the new text.
	 */
	public void localeUiUpdate() {
		setContentView(R.layout.recorder_setting_layout);
		clearApplicationCache(null);
		System.gc();
		btnInit();
		btnMethodSetting();
		invalidateOptionsMenu();
		setTitle(R.string.setting_activity_name);
		iconSetting();
	}

	@Override
	protected void onResume() {
		super.onResume();

		setTitle(R.string.setting_activity_name);

		// Registered only while the activity is in the foreground, and cleared in onPause.
		onLocaleChange = new OnLocaleChangeListener() {

			public void onLocaleChangeListener(String locale) {
				localeUiUpdate();
			}
		};

		// The settings screen does not stay open while SoRecorder reports a recording in progress.
		if (SoRecorder.recorderState.equals("start"))
			finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onLocaleChange = null;
	}

	@Override
	protected void onDestroy() {
		// The static references are cleared so a finished activity is not called back.
		onStateMain = null;
		onSendToParent = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("pw", "ok");
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the confirmation from makePasswordSetting. Success turns protection off and
		// runs PwAsyns with "no".
		if (requestCode == REQUEST) {
			if (resultCode == PasswordActivity.RESULT) {
				Log.i("pw", "ok");
				pwBoolean = true;
				SharedPreferences sha = getSharedPreferences("Sc_Recorder",
						Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor ed = sha.edit();
				if (sha.getBoolean(PASSWORD_KEY, false)) {
					ed.putBoolean(PASSWORD_KEY, false);
					ed.commit();
					// A running task is cancelled with cancel(false), which does not interrupt
					// doInBackground but makes AsyncTask call onCancelled instead of
					// onPostExecute. The new task then takes its place.
					if (pwAsyns == null)
						pwAsyns = new PwAsyns();
					else {
						pwAsyns.cancel(false);
						pwAsyns = null;
						pwAsyns = new PwAsyns();
					}
					pwAsyns.execute("no");

				}
			} else {
				// The password was not confirmed, so the radio is put back on pw_yes with the
				// listener detached. Without detaching, this check would run the pw_yes handler.
				Log.i("pw", "no");
				RadioGroup pwRadiogroup = (RadioGroup) findViewById(R.id.pw_radiogroup);
				setRadioGroup(pwRadiogroup, false);
				pwRadiogroup.check(R.id.pw_yes);
				setRadioGroup(pwRadiogroup, true);
			}
		} else {
			// The picker returns no data when the user backs out, and in that case nothing
			// changes.
			if (data == null)
				return;
			switch (requestCode) {
			case UseImageDF.ON_REQUEST_CODE:
				setImage(data.getData(), requestCode);
				break;
			case UseImageDF.OFF_REQUEST_CODE:
				setImage(data.getData(), requestCode);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Saves a picked image as the on or off widget icon. The URI is resolved through the content
	 * resolver's "_data" column, and the file must exist on disk. On any failure, such as a null
	 * cursor, a missing column or a missing file, a toast is shown and nothing is stored.
	 */
	public void setImage(Uri uri, int on_off) {
		Log.i("uri", uri.toString());
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, null, null, null,
					null);
			cursor.moveToFirst();
			String path = cursor.getString(
					cursor.getColumnIndex("_data")).toString();
			cursor.close();
			File file = new File(path);
			Log.i("path", path);
			if (!file.exists())
				throw new Exception();
			SharedPreferences sha = getSharedPreferences("Sc_Recorder",
					Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor pm = sha.edit();
			// The request code itself is stored as the icon key, which is the marker iconSetting
			// checks for before it loads the saved URI.
			if (on_off == UseImageDF.OFF_REQUEST_CODE) {
				pm.putInt(WIDGET_ICON_KEY_OFF, UseImageDF.OFF_REQUEST_CODE);
				pm.putString("image_off_uri", uri.toString());
				ImageView off_image = (ImageView) findViewById(R.id.off_image);
				off_image.setImageURI(uri);

			} else if (on_off == UseImageDF.ON_REQUEST_CODE) {
				pm.putInt(WIDGET_ICON_KEY_ON, UseImageDF.ON_REQUEST_CODE);
				pm.putString("image_on_uri", uri.toString());
				ImageView on_image = (ImageView) findViewById(R.id.on_image);
				on_image.setImageURI(uri);
			}
			pm.commit();
		} catch (Exception e) {
			// The cursor may still be open if an exception came before the close call in the try
			// block.
			if (cursor != null)
				cursor.close();
			mToast.makeToast(getBaseContext(),
					getString(R.string.widget_setting_error), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Opens the system content picker for images. The request code tells onActivityResult which
	 * icon the picked image is for.
	 */
	public void getImage(int requestCode) {
		Intent intent = new Intent();
		Log.i("requestCode", String.valueOf(requestCode));
		intent.setAction(android.content.Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Attaches or removes the password radio listener. Removing it lets code call check() without
	 * running the handler.
	 */
	public void setRadioGroup(RadioGroup pwRadiogroup, boolean enable) {
		if (enable) {
			pwRadiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							SharedPreferences sha = getSharedPreferences(
									"Sc_Recorder", Context.MODE_MULTI_PROCESS);
							SharedPreferences.Editor ed = sha.edit();

							switch (checkedId) {
							case R.id.pw_no:
								Log.i("R.id.pw_no", String.valueOf(checkedId));
								// With no password stored, choosing pw_no just clears the flag.
								// With a password stored, confirmation through PasswordActivity is
								// needed unless this instance already has it.
								if (sha.getString(PASSWORD, "").length() == 0) {
									if (sha.getBoolean(PASSWORD_KEY, false)) {
										ed.putBoolean(PASSWORD_KEY, false);
										ed.commit();
										if (pwAsyns == null)
											pwAsyns = new PwAsyns();
										else {
											pwAsyns.cancel(false);
											pwAsyns = null;
											pwAsyns = new PwAsyns();
										}
										pwAsyns.execute("no");
									}
								} else {
									if (!pwBoolean)
										makePasswordSetting();
									else {
										if (sha.getBoolean(PASSWORD_KEY, false)) {
											ed.putBoolean(PASSWORD_KEY, false);
											ed.commit();
											if (pwAsyns == null)
												pwAsyns = new PwAsyns();
											else {
												pwAsyns.cancel(false);
												pwAsyns = null;
												pwAsyns = new PwAsyns();
											}
											pwAsyns.execute("no");

										}
									}
								}

								break;
							case R.id.pw_yes:
								Log.i("R.id.pw_yes", String.valueOf(checkedId));
								// The handler does nothing when protection is already on.
								if (!sha.getBoolean(PASSWORD_KEY, false)) {
									if (sha.getString(PASSWORD, "").length() == 0) {
										mesMake(
												(String) getText(R.string.pw_ex3))
												.show();
										// No password is set yet, so the choice goes back to
										// pw_no. This runs the pw_no branch, which with an empty
										// password and the flag off changes nothing.
										group.check(R.id.pw_no);
									} else {
										ed.putBoolean(PASSWORD_KEY, true);
										ed.commit();

										if (pwAsyns == null)
											pwAsyns = new PwAsyns();
										else {
											pwAsyns.cancel(false);
											pwAsyns = null;
											pwAsyns = new PwAsyns();
										}
										// Any argument other than "no" makes PwAsyns call
										// deleteResolverAudioDB. The media-store change notice
										// then goes out to any observers of the external audio
										// URI.
										pwAsyns.execute("");
										ScTabMain.passwordBoolean = false;
										getContentResolver().notifyChange(
												MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
												null);
									}
								}
								break;
							}

						}
					});
		} else {
			pwRadiogroup.setOnCheckedChangeListener(null);
		}
	}

	/**
	 * Runs one DBAdqpter operation off the main thread. "no" calls insetAudioResolverDB, and any
	 * other argument calls deleteResolverAudioDB. The adapter is closed on both paths.
	 */
	public class PwAsyns extends AsyncTask<String, Void, Void> {
		/**
		 * True while the task is running or after it has been cancelled, and false once it has
		 * finished normally.
		 */
		public boolean isCancelled = true;

		@Override
		protected void onPreExecute() {
			isCancelled = true;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Only the first argument is read, so execute needs at least one.
			String id = params[0];
			DBAdqpter dba = new DBAdqpter(getApplicationContext());
			try {
				if (id.equals("no")) {
					dba.insetAudioResolverDB();
					dba.close();
				} else {
					dba.deleteResolverAudioDB();
					dba.close();
				}
				Log.i("AsyncTask", "AsyncTask done!");
			} catch (Exception e) {
				Log.i("doInBackground", "line 119 error");
				if (dba.isOpen())
					dba.close();

			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// Clearing the activity's reference lets the next toggle create a new task without
			// cancelling this finished one.
			isCancelled = false;
			pwAsyns = null;
		}

		@Override
		protected void onCancelled() {
			// Called instead of onPostExecute after cancel, so pwAsyns is left for the caller that
			// replaced it.
			isCancelled = true;
		}
	}

}
