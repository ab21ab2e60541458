/*
 * Dialog for switching a daily repeating alarm on or off and choosing its time. The state lives in
 * the "Sc_Recorder" preferences under "alarm", "alarm_hor" and "alarm_min". The radio group writes
 * the "alarm" flag and then calls setAlarm or endAlarm. A time change reschedules the alarm when
 * the flag is on and calls endAlarm when it is off. setAlarm and endAlarm build matching
 * PendingIntents: request code 0 and the same AlarmReceiver component. That match lets cancel find
 * the alarm that setAlarm registered.
 */
package com.melmenex.screcorderlite.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.melmenex.screcorderlite.BasisDialogFragment;
import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.alarm.AlarmReceiver;

import java.util.Calendar;

public class AlarmDF extends BasisDialogFragment {
    private TimePicker time;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_MinWidth);//다이어로그 꾸미기
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {//dialogfragment 생성
        super.onCreateView(inf, container, savedInstanceState);
        SharedPreferences sha = getActivity().getSharedPreferences(
                "Sc_Recorder", Context.MODE_MULTI_PROCESS);

        View v = inf.inflate(R.layout.alarm_layout, container, false); // 레이아웃 불러옴

        getDialog().setTitle(R.string.alarm_recorder);
        RadioGroup timeRadiogroup = (RadioGroup) v.findViewById(R.id.alarm_g);

        time = (TimePicker) v.findViewById(R.id.alarm_timepicker);
        // The saved time is restored only while the alarm is on. These setters run before the time
        // listener is attached, so restoring the time does not reschedule the alarm.
        if (sha.getBoolean("alarm",false)){
            time.setCurrentHour(sha.getInt("alarm_hor",0));
            time.setCurrentMinute(sha.getInt("alarm_min", 0));
        }

        time.setIs24HourView(false);
        Log.i("time hour", String.valueOf(time.getCurrentHour()));
        time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                SharedPreferences sha = getActivity().getSharedPreferences(
                        "Sc_Recorder", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor edit = sha.edit();
                // With the alarm off, every change of the picker goes to endAlarm, which also
                // resets the stored time to 0:00.
                if (sha.getBoolean("alarm",false)){
                    setAlarm(hourOfDay, minute);
                }else {
                    endAlarm();
                }
            }
        });
        // The initial check is made before the change listener is attached, so it neither rewrites
        // "alarm" nor schedules anything.
        if (sha.getBoolean("alarm",false)) {
            timeRadiogroup.check(R.id.alarm_yes);
        }else {
            timeRadiogroup.check(R.id.alarm_no);
        }

        timeRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                SharedPreferences sha = getActivity().getSharedPreferences(
                        "Sc_Recorder", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor edit = sha.edit();
                switch (checkedId) {
                    case R.id.alarm_yes:

                        edit.putBoolean("alarm", true);
                        // The flag is committed before setAlarm or endAlarm runs, so the time
                        // listener sees the new state on the next change.
                        edit.commit();
                        setAlarm(time.getCurrentHour(), time.getCurrentMinute());
                        break;

                    case R.id.alarm_no:

                        edit.putBoolean("alarm", false);
                        edit.commit();
                        endAlarm();
                        break;
                }
            }
        });
        final Button alert_close_btn = (Button) v.findViewById(R.id.alert_close_btn);
        alert_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }

    /**
     * Resets the stored hour and minute to 0, then cancels any alarm that matches the
     * PendingIntent built below.
     */
    public void endAlarm() {

        SharedPreferences sha = getActivity().getSharedPreferences(
                "Sc_Recorder", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sha.edit();
        edit.putInt("alarm_hor", 0);
        edit.putInt("alarm_min", 0);
        edit.commit();
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent start_in = new Intent(getActivity()
                .getApplicationContext(), AlarmReceiver.class);
        start_in.putExtra("start_alarm", "start");
        // Intent matching ignores extras but compares the component. Request code 0 plus
        // AlarmReceiver therefore identifies the PendingIntent that setAlarm registered.
        PendingIntent start_pin = PendingIntent.getBroadcast(getActivity()
                .getApplicationContext(), 0, start_in, 0);
        am.cancel(start_pin);
    }

    /**
     * Stores hor and min, then schedules AlarmReceiver for the next occurrence of that time and
     * every day after it.
     */
    public void setAlarm(int hor, int min) {
        SharedPreferences sha = getActivity().getSharedPreferences(
                "Sc_Recorder", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sha.edit();
        edit.putInt("alarm_hor", hor);
        edit.putInt("alarm_min", min);
        edit.commit();
        //작동 시작할 일, 시, 분 설정
        Calendar cal = Calendar.getInstance();


        // The alarm moves to tomorrow when the time is already past or equal to now. At 14:30,
        // 14:30 and 9:00 move to tomorrow, while 14:45 and 20:00 stay today. DATE + 1 relies on
        // Calendar's lenient rollover, so the 31st becomes the 1st of the next month.
        if (hor <= cal.get(Calendar.HOUR_OF_DAY)) {
            if (hor == cal.get(Calendar.HOUR_OF_DAY) && (cal.get(Calendar.MINUTE)) >= min) {
                cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
            } else if (hor < cal.get(Calendar.HOUR_OF_DAY)) {
                cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
            }
        }
        // SECOND and MILLISECOND keep their current values, so the first trigger carries the
        // seconds of the moment setAlarm ran.
        cal.set(Calendar.HOUR_OF_DAY, hor);
        cal.set(Calendar.MINUTE, min);
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        //알람 설정 서비스
        Intent start_in = new Intent(getActivity()
                .getApplicationContext(), AlarmReceiver.class);
        start_in.putExtra("start_alarm", "start");
        PendingIntent start_pin = PendingIntent.getBroadcast(getActivity()
                .getApplicationContext(), 0, start_in, 0);
        //캘린더에서 시간을 가져와 벨을 울릴 시간을 설정
        //그 후 그 시간에 부터 알람리시버에 등록
        Log.i("day2", String.valueOf(cal.get(Calendar.DATE)));
        Log.i("hour", String.valueOf(hor));
        Log.i("min", String.valueOf(min));
        // RTC_WAKEUP counts wall-clock time and wakes the device. After the first trigger the
        // alarm repeats every INTERVAL_DAY.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, start_pin);


    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void onPause() {
        // The dialog is closed whenever the fragment pauses, so it is not shown again on return.
        super.onPause(); //종료
        dismiss();
    }


}
