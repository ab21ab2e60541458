/*
 * Dialog for choosing the app language. The position in the list is stored under "locale" in the
 * "Sc_Recorder" preferences. Tapping a row applies the language through MinuTool.setLocale, saves
 * the position and refreshes the dialog's texts. It then notifies the static listeners on
 * ScRecorderSetting and ScTabMain. On dismiss, ScTabMain's listener receives MAKE_HOLLO instead of
 * a language code.
 */
package com.melmenex.screcorderlite.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenex.screcorderlite.BasisDialogFragment;
import com.melmenex.screcorderlite.R;
import com.melmenex.screcorderlite.ScTabMain;
import com.melmenex.screcorderlite.utill.MinuTool;

import java.util.Locale;

public class LocaleDF extends BasisDialogFragment {
    /**
     * Parallel to LOCALE_STRING: both hold 15 entries, and index i in one matches index i in the
     * other. The stored "locale" value is such an index.
     */
    public static final String LOCALE[] = {"en", "ko", "zh", "es", "hi", "ru", "ja", "vi", "de", "tr", "zh-TW", "zh-CN", "pt", "fr", "it"};
    public static final String LOCALE_STRING[] = {"English", "한국어", "中国", "español", "हिंदी", "русский", "日本語", "Tiếng Việt", "Deutsch", "Türkçe", "中國(繁體)", "中国(简体)", "Portugal", "français", "Italia"};
    private AAdapter wa;
    /**
     * Kept after onCreateView so setText and the item listener can find views later.
     */
    private View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_MinWidth);//다이어로그 꾸미기
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {//dialogfragment 생성
        super.onCreateView(inf, container, savedInstanceState);
        v = inf.inflate(R.layout.locale_layout, container, false); // 레이아웃 불러옴
        getDialog().setTitle(R.string.selete_language);


        ListView listNo = (ListView) v.findViewById(R.id.no_list);
        TextView no_selete_name_txt = (TextView) v.findViewById(R.id.no_selete_name_txt);
        // Single-choice mode keeps one checked position, which AAdapter reads to pick each row's
        // background.
        listNo.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listNo.setSelector(R.drawable.list_selector);
        final Button widget_aidlog_close_btn = (Button) v.findViewById(R.id.widget_aidlog_close_btn);
        wa = new AAdapter(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, LOCALE_STRING);
        listNo.setAdapter(wa);
        SharedPreferences sha = getActivity().getSharedPreferences(
                "Sc_Recorder", Context.MODE_MULTI_PROCESS);

        // A stored index takes precedence. Without one, the device language decides and is saved.
        // For example, "ja" gives 6, and a code not in LOCALE falls back to 0, English.
        // getLanguage returns only a bare language code such as "zh", so getIndex never picks
        // "zh-TW" or "zh-CN".
        if (sha.getInt("locale", -1) != -1) {

            listNo.setSelection(sha.getInt("locale", 0));
            listNo.setItemChecked(sha.getInt("locale", 0), true);
            no_selete_name_txt.setText(LOCALE_STRING[sha.getInt("locale", -1)]);
        } else {
            int index = getIndex(Locale.getDefault().getLanguage());
            SharedPreferences.Editor pm = sha.edit();
            if (index != -1) {
                pm.putInt("locale", index);
                pm.commit();
                listNo.setSelection(index);
                listNo.setItemChecked(index, true);
                no_selete_name_txt.setText(LOCALE_STRING[index]);
            } else {
                pm.putInt("locale", 0);
                pm.commit();
                listNo.setSelection(0);
                listNo.setItemChecked(0, true);
                no_selete_name_txt.setText(LOCALE_STRING[0]);

            }
        }

        listNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                SharedPreferences sha = getActivity().getSharedPreferences(
                        "Sc_Recorder", Context.MODE_MULTI_PROCESS);

                // Tapping the language that already matches the default locale's language does
                // nothing.
                if (!Locale.getDefault().getLanguage().equals(LOCALE[arg2])) {

                    MinuTool mt = new MinuTool();
                    mt.setLocale(LOCALE[arg2], getActivity().getApplicationContext());
                    SharedPreferences.Editor pm = sha.edit();
                    pm.putInt("locale", arg2);
                    pm.commit();
                    // setText reads the index back from preferences rather than using its
                    // argument, so the commit above must happen first.
                    setText(arg2);
                    // The title and close button are set again from their resource ids so they are
                    // looked up after setLocale has run.
                    getDialog().setTitle(R.string.selete_language);
                    ((Button) v.findViewById(R.id.widget_aidlog_close_btn)).setText(R.string.alert_close);
                    if (ScRecorderSetting.onLocaleChange != null) {
                        ScRecorderSetting.onLocaleChange.onLocaleChangeListener(LOCALE[arg2]);
                    }
                    if (ScTabMain.onLocaleChange != null) {
                        ScTabMain.onLocaleChange.onLocaleChangeListener(LOCALE[arg2]);
                    }
                    // Redraws the rows so the "selected" background moves to the newly checked
                    // position.
                    wa.notifyDataSetChanged();


                }

            }
        });

        widget_aidlog_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    /**
     * Exact, case-sensitive linear search. Returns -1 when no entry matches.
     */
    public int getIndex(String locale) {
        for (int i = 0; i < LOCALE.length; i++) {
            if (LOCALE[i].equals(locale)) return i;
        }
        return -1;
    }

    public void setText(int icon) {
        SharedPreferences sha = getActivity().getSharedPreferences(
                "Sc_Recorder", Context.MODE_MULTI_PROCESS);
        TextView no_selete_name_txt = (TextView) v.findViewById(R.id.no_selete_name_txt);
        no_selete_name_txt.setText(LOCALE_STRING[sha.getInt("locale", -1)]);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        // Both static listeners can be null, so each is checked before it is called.
        if (ScTabMain.onLocaleChange != null) {
            ScTabMain.onLocaleChange.onLocaleChangeListener(MAKE_HOLLO);
        }
    }

    public static final String MAKE_HOLLO = "make_hollo";

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    /**
     * Reuses convertView when one is given. Each row's background is "selected" if that position
     * is checked in the ListView and "focused" otherwise. The parent must be a ListView because of
     * the cast in getView.
     */
    public class AAdapter extends ArrayAdapter<String> {
        Context context;

        public AAdapter(Context context, int textViewResourceId, String[] arg) {
            super(context, textViewResourceId, arg);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false because the adapter returns the row and the ListView
                // attaches it itself.
                row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            TextView tv = (TextView) row.findViewById(android.R.id.text1);
            tv.setText(this.getItem(position));
            if (((ListView) parent).isItemChecked(position))
                row.setBackgroundResource(R.drawable.selected);
            else row.setBackgroundResource(R.drawable.focused);

            return row;
        }

    }
}
