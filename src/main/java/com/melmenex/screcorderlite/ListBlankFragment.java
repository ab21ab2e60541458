/*
 * Shows the recordings stored for the current folder as a cursor-backed list, and can guard that
 * list behind a four-digit keypad overlay. The host talks to it through the static onSendToChild
 * callback, which onResume installs and onPause clears. The fragment answers through
 * ScTabMain.onSendToParent using numeric codes with string tags. In multi-select mode, checked row
 * ids are turned into parallel id and path lists that feed a share intent and a background
 * WorkRun, which deletes files and rows while DeleteHandler reports progress and reloads the list.
 * Keypad taps build pwNo, and a match with the stored preference removes the overlay and sets
 * ScTabMain.passwordBoolean.
 */
package com.melmenex.screcorderlite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmenex.screcorderlite.appwidget.ScRecorderService;
import com.melmenex.screcorderlite.scdb.DBAdqpter;
import com.galvalia.androidlibrary.ObjectTool;
import com.galvalia.androidlibrary.lettertool.RegExp;
import com.galvalia.screcorder.folder.FolderManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The inflated layout must hold list, list_text and top_list_scroll, plus the pw_main_layout
 * container that the keypad overlay is added to and removed from.
 */
public class ListBlankFragment extends BasisV4Fragent {
    /**
     * Runs on the thread that created it and turns WorkRun's messages into UI updates. arg2 is a
     * status code: 0 is progress, 1 means every file was found, 2 means some files were already
     * missing, and 3 means files were left, as the run stopped early or a delete failed. arg1 is
     * the number that goes with that code.
     */
    public class DeleteHandler extends Handler {
        @Override
        public void handleMessage(Message meg) {
            // Progress messages are forwarded to the host as code 2, and arg1 is the 1-based index
            // of the file being processed; every other code ends the run.
            if (meg.arg2 == 0) {
                if (ScTabMain.onSendToParent != null)
                    ScTabMain.onSendToParent.onSendToParent(2, "send_meg", meg.arg1);
            } else {
                // The run is over: onPause may close the database adapter again.
                delete_thread = null;
                // The host gets code 3 with the final number, whatever the outcome, before the
                // toast for that outcome is chosen.
                if (ScTabMain.onSendToParent != null)
                    ScTabMain.onSendToParent.onSendToParent(3, "send_meg", meg.arg1);
                if (meg.arg2 == 1) {
                    mToast.makeToast(getActivity(),
                            getText(R.string.sc_recorderlist_files_delete_done_me_f)
                                    + String.valueOf(meg.arg1)
                                    + getText(R.string.sc_recorderlist_files_delete_done_me), Toast.LENGTH_SHORT);
                } else if (meg.arg2 == 2) {
                    // more_id.size() minus arg1 gives the rows whose files were really deleted.
                    // For example, 5 selected with 2 already missing shows 3 deleted and 2 rows
                    // removed without a file.
                    mToast.makeToast(getActivity(),
                            getText(R.string.sc_recorderlist_files_DB_delete_count_f)
                                    + String.valueOf(more_id.size()
                                    - meg.arg1)
                                    + getText(R.string.sc_recorderlist_files_DB_delete_count)
                                    + " "
                                    + getText(R.string.sc_recorderlist_files_DB_delete_done_me_f)
                                    + String.valueOf(meg.arg1)
                                    + getText(R.string.sc_recorderlist_files_DB_delete_done_me), Toast.LENGTH_LONG);
                } else if (meg.arg2 == 3) {
                    mToast.makeToast(getActivity(),
                            getText(R.string.sc_recorder_files_delete_faill_me_f)
                                    + String.valueOf(meg.arg1)
                                    + getText(R.string.sc_recorder_files_delete_faill_me), Toast.LENGTH_SHORT);
                }

                // Choices are cleared before the reload so no stale checked positions point at
                // rows that are now gone, and checkAmc then reports the new total to the host.
                list.clearChoices();
                list.clearFocus();

                cursorAdapterUpgrade();
                checkAmc();
            }

        }
    }

    /**
     * Deletes the selected recordings one by one on a worker thread, reading more_id and
     * send_more_path by the same index, so both lists must stay unchanged and in matching order
     * until the run ends.
     */
    public class WorkRun implements Runnable {
        /**
         * st, audio_file and _id are scratch values for the current step only and are overwritten
         * on each pass.
         */
        private String st;
        private File audio_file;
        private String _id;

        /**
         * count is fixed when the thread is built. c_count starts at count and drops by one for
         * every file that is gone after its step: deleted, or already missing. not_is counts files
         * that were already gone.
         */
        int count = 0;
        int c_count = 0;
        int not_is = 0;
        /**
         * Messages go through this handler so every UI change happens on the handler's thread, not
         * on the worker.
         */
        Handler handler;

        public WorkRun(Handler handler, int size) {
            this.handler = handler;
            count = size;
            c_count = count;
        }

        @Override
        public void run() {
            try {
                for (int i = 0; i < count; i++) {
                    // The static interrupt flag is checked before each file, so a stop request
                    // ends the run between files. c_count then still counts the unprocessed files:
                    // stopping before the 3rd of 5 sends code 3 with 3.
                    if (ScRecorderService.interrupt == ScRecorderService.SET_INTERRUPT) {
                        Message meg = handler.obtainMessage();
                        meg.arg1 = c_count;
                        meg.arg2 = 3;
                        handler.sendMessage(meg);
                        return;
                    }

                    // Progress is sent before the step runs, so the host sees the index of the
                    // file about to be handled.
                    Message meg = handler.obtainMessage();
                    meg.arg1 = i + 1;
                    meg.arg2 = 0;
                    handler.sendMessage(meg);

                    _id = more_id.get(i);

                    st = send_more_path.get(i);
                    audio_file = new File(st);

                    // If a file exists but delete() returns false, its database row is kept and
                    // c_count is not lowered, so that file ends up in the code-3 total.
                    if (audio_file.exists()) {
                        if (audio_file.delete()) {

                            dba.delete(_id);
                            c_count -= 1;
                        }
                    } else {

                        // A missing file still has its row removed, so rows pointing at vanished
                        // files are cleaned up and counted as done.
                        dba.delete(_id);

                        not_is += 1;
                        c_count -= 1;

                    }
                    // Clearing the reference before the next step keeps nothing from the previous
                    // file between iterations.
                    audio_file = null;
                }

                // Files that could not be deleted end with code 3 and their number. Otherwise
                // code 1 needs not_is 0: 4 of 4 present gives code 1 with arg1 = 4, while 1
                // missing gives code 2 with arg1 = 1.
                if (c_count != 0) {
                    Message meg = handler.obtainMessage();
                    meg.arg1 = c_count;
                    meg.arg2 = 3;
                    handler.sendMessage(meg);
                } else if (count - not_is == count) {
                    Message meg = handler.obtainMessage();
                    meg.arg1 = count;
                    meg.arg2 = 1;
                    handler.sendMessage(meg);
                } else {
                    Message meg = handler.obtainMessage();
                    meg.arg1 = not_is;
                    meg.arg2 = 2;
                    handler.sendMessage(meg);
                }
            } catch (Exception e) {
                // Any exception, such as a failure inside the database delete, ends the run with
                // code 3 and the number of files still left at that moment.
                Message meg = handler.obtainMessage();
                meg.arg1 = c_count;
                meg.arg2 = 3;
                handler.sendMessage(meg);
            }

        }

    }

    /**
     * Static so the host can reach whichever instance is resumed. It is created once per resume
     * and set to null in onPause, so messages sent while paused find no receiver.
     */
    public static OnSendToChild onSendToChild = null;
    private OnFragmentInteractionListener mListener;
    private ScCursorAdapter sca = null;
    private DBAdqpter dba = null;
    public static final String STATE = "state";
    private ListView list;
    private TextView list_text;

    /**
     * True while the list is in multi-select mode. It changes how row taps and long presses are
     * handled in listInit.
     */
    private boolean selected = false;

    /**
     * The row view last tapped or long-pressed. Its tag is expected to be a ContentValues holding
     * a "path" entry.
     */
    private View selected_view;
    /**
     * Row ids of the checked items. They are filled by setMoreSeleteItem and paired by index with
     * send_more_path.
     */
    private ArrayList<String> more_id;
    /**
     * File paths of the checked items, in the same order as more_id.
     */
    private ArrayList<String> send_more_path;

    /**
     * Upper bound on checked rows. It caps select-all and undoes any single tap that goes past it.
     */
    public static final int MAX_SELETE = 20;
    private HorizontalScrollView hs;

    /**
     * Row count of the last query, used in the count toasts. It is updated on every reload.
     */
    private int list_size = 0;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Created with the fragment and used only to re-enable the list once the keypad's closing
     * animation has had time to run.
     */
    Handler ani_handler = new Handler();
    /**
     * A new handler is made for each delete run in getThread. delete_thread stays non-null until
     * DeleteHandler gets a final code.
     */
    Handler delete_handler;
    Thread delete_thread;

    /**
     * Re-enables the list after the overlay is gone. The null check covers a view that no longer
     * exists when the delayed post fires.
     */
    private Runnable ani_runnble = new Runnable() {
        public void run() {
            if (list != null) {
                list.setEnabled(true);
            }
        }
    };

    Button pwBtnNot;
    ImageButton backBtn;
    private static final int BTN_COUNT = 10; // 비밀버튼 개수
    private static final int PASSWORD_COUNT = 4; // 비밀번호 자릿수

    /**
     * Digits typed so far on the keypad. Between taps it holds 0 to 3 digits, because a fourth
     * digit is checked and then either accepted or reset at once.
     */
    public String pwNo = "";

    /**
     * Filled by btnInit with the ids of pw_btn_0 to pw_btn_9. setEnabled depends on these, so it
     * must not run before btnInit.
     */
    public int[] btnArray = new int[BTN_COUNT];
    /**
     * Ids of the four dot images, one per typed digit position. They are filled by btnInit.
     */
    public int[] imageArray = new int[PASSWORD_COUNT];
    private ObjectTool ot;

    /**
     * The inflated keypad layout while the overlay is shown. It is null when no keypad is on
     * screen, which other code uses as a test.
     */
    LinearLayout child = null;

    public ListBlankFragment() {
    }

    /**
     * Builds the keypad overlay over the list and disables the list so rows cannot be tapped
     * through it. It ends with inIt so each new overlay starts empty and with its keys enabled.
     */
    public void btnInit(View v) {
        list.setEnabled(false);

        LinearLayout f_layout = (LinearLayout) v
                .findViewById(R.id.pw_main_layout);
        child = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.pw_layout, null, false);
        f_layout.setVisibility(View.VISIBLE);
        child.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        f_layout.addView(child);

        // 리소스아이디 생성자
        ot = new ObjectTool(getActivity());

        // 비밀번호 키패드 등록
        pwBtnNot = (Button) v.findViewById(R.id.pw_btn_not);
        pwBtnNot.setEnabled(false);

        backBtn = (ImageButton) v.findViewById(R.id.pw_btn_x);
        pwBtnNot.setEnabled(false);

        TextView pwTitle = (TextView) v.findViewById(R.id.pw_title);
        TextView pwTitleEx = (TextView) v.findViewById(R.id.pw_title_ex);
        pwTitle.setText(getString(R.string.pw_title_0));
        pwTitleEx.setText(getString(R.string.pw_title_ex_0));

        // Deletes the last digit. After the substring, the new length equals the removed digit's
        // position, so "123" becomes "12" and the dot at index 2 is hidden.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwNo.length() != 0) {
                    pwNo = pwNo.substring(0, pwNo.length() - 1);
                    ((ImageView) v.getRootView().findViewById(
                            imageArray[pwNo.length()]))
                            .setVisibility(View.INVISIBLE);
                }

            }
        });
        // Every digit key gets its own OnClick instance. The handler recovers the digit by
        // matching the view id, not from anything stored on the button.
        for (int i = 0; i < BTN_COUNT; i++) {
            btnArray[i] = ot.getIdentifier("pw_btn_" + String.valueOf(i), "id");
            ((Button) v.findViewById(btnArray[i])).setOnClickListener(new OnClick());
        }
        for (int ii = 0; ii < PASSWORD_COUNT; ii++) {
            imageArray[ii] = ot.getIdentifier(
                    "pw_view_" + String.valueOf(ii), "id");
            ((ImageView) v.findViewById(imageArray[ii])).setVisibility(View.INVISIBLE);
        }

        inIt();
    }

    /**
     * Turns a key press into a digit by looking for the index whose pw_btn_ id matches the tapped
     * view, then lights the dot at the current length before appending.
     */
    class OnClick implements Button.OnClickListener {
        @Override
        public void onClick(View v) {

            int id = v.getId();

            for (int i = 0; i < BTN_COUNT; i++) {
                if (ot.getIdentifier("pw_btn_" + String.valueOf(i), "id") == id) {
                    ((ImageView) getActivity().findViewById(
                            ot.getIdentifier("pw_view_" + String.valueOf(pwNo.length()), "id")))
                            .setVisibility(View.VISIBLE);

                    pwNo += String.valueOf(i);
                    // A check runs only when the fourth digit arrives. A success locks the keypad
                    // and records the unlock in ScTabMain. A failure sends an error to the host
                    // and clears the entry.
                    if (pwNo.length() == PASSWORD_COUNT) {
                        if (chcekPassword()) {
                            setEnabled(false);

                            ScTabMain.passwordBoolean = true;
                            pwRemove();
                        } else {
                            ScTabMain.onSendToParent.onSendToParent(1, "send_meg", getString(R.string.pw_not_0));
                            inIt();
                        }

                    }
                }
            }
        }

    }

    /**
     * Resets the entry: clears pwNo, hides every dot and re-enables all keys and the back button.
     */
    public void inIt() {
        pwNo = "";
        setImageVisibility(View.INVISIBLE);
        setEnabled(true);
    }

    /**
     * Strips all whitespace from pwNo, then rejects blank, short and non-numeric input, sending a
     * host message for each case and returning null. Only input that passes every check is
     * returned.
     */
    public String testTextView() {
        RegExp re = new RegExp();

        String str = pwNo;
        str = str.trim().replaceAll("\\p{Space}", "");
        if (re.blank(str)) {
            ScTabMain.onSendToParent.onSendToParent(1, "send_meg", getString(R.string.blank_mes));
            return null;
        } else if (str.length() < PASSWORD_COUNT) {
            ScTabMain.onSendToParent.onSendToParent(1, "send_meg", getString(R.string.pw_mes));
            return null;
        } else if (!re.number(str)) {
            ScTabMain.onSendToParent.onSendToParent(1, "send_meg", getString(R.string.pw_input_ex2));
            return null;
        }
        return str;
    }

    /**
     * Detaches the keypad layout from its container and sets child to null, which tells other code
     * that the overlay is gone.
     */
    public void remove() {
        LinearLayout f_layout = (LinearLayout) getActivity().findViewById(
                R.id.pw_main_layout);

        f_layout.removeView(child);
        child = null;
        f_layout = null;
    }

    /**
     * The closing animation starts but the view is removed at once. The list is then re-enabled
     * only after the animation's duration, through ani_handler. With no overlay present, the list
     * is enabled right away.
     */
    public void pwRemove() {
        if (child != null) {

            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.pw_ani);
            child.startAnimation(animation);
            remove();
            // Tells the host the unlock is finished, using the "ani_end" marker under the
            // callback_amc tag.
            ScTabMain.onSendToParent.onSendToParent(4, "callback_amc", "ani_end");
            mToast.makeToast(
                    getActivity(),
                    getString(R.string.sc_recorderlist_count_me_f)
                            + String.valueOf(list_size)
                            + getString(R.string.sc_recorderlist_count_me),
                    Toast.LENGTH_SHORT);
            ani_handler.postDelayed(ani_runnble, animation.getDuration());

        } else {
            list.setEnabled(true);
        }

    }

    /**
     * Toggles all ten digit keys and the back button together. It is looked up through the
     * activity, so the keypad must already be attached.
     */
    public void setEnabled(boolean enabled) {
        for (int i = 0; i < BTN_COUNT; i++) {
            ((Button) getActivity().findViewById(btnArray[i])).setEnabled(enabled);
        }

        backBtn.setEnabled(enabled);

    }

    public void setImageVisibility(int v) {
        for (int i = 0; i < PASSWORD_COUNT; i++) {
            ((ImageView) getActivity().findViewById(imageArray[i])).setVisibility(v);
        }
    }

    /**
     * Reads the stored password from the shared "Sc_Recorder" preferences each time, so a change
     * made elsewhere applies at the next check.
     */
    public boolean chcekPassword() {

        SharedPreferences sp = getActivity().getSharedPreferences("Sc_Recorder",
                Context.MODE_MULTI_PROCESS);
        String fpw = sp.getString("password", "");

        // The length test means a stored value that is not exactly four characters never unlocks,
        // even when pwNo equals it.
        return fpw.equals(pwNo) && (fpw.length() == PASSWORD_COUNT);

    }

    /**
     * Packs both strings into the argument bundle under ARG_PARAM1 and ARG_PARAM2 before the
     * fragment is attached.
     */
    public static ListBlankFragment newInstance(String param1, String param2) {
        ListBlankFragment fragment = new ListBlankFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_blank, container,
                false);
        list = (ListView) v.findViewById(R.id.list);
        list.setDivider(new ColorDrawable(Color.GRAY));
        list.setDividerHeight(1);
        list.setSmoothScrollbarEnabled(true);
        list.setSelector(R.drawable.list_selector);
        // The list starts in single-choice mode. Multi-select is switched on only by the host
        // through callback_amc code 2.
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        list_text = (TextView) v.findViewById(R.id.list_text);
        hs = (HorizontalScrollView) v.findViewById(R.id.top_list_scroll);

        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback is built only while the static field is empty. Since onPause clears it,
        // each resume installs a fresh one bound to this instance.
        if (onSendToChild == null) {
            onSendToChild = new OnSendToChild() {
                @Override
                public void onSendToChild(int i_num, String str, Object ob) {
                    // "send_ui_update" messages refresh the list or show count and failure toasts.
                    // "callback_amc" messages drive multi-select, share and delete.
                    if (str.equals("send_ui_update")) {
                        switch (i_num) {
                            case 1:
                                cursorAdapterUpgrade();
                                break;

                            case 2:
                                // The count toast is skipped while the keypad overlay is showing.
                                if (child == null)
                                    mToast.makeToast(
                                            getActivity().getApplicationContext(),
                                            getString(R.string.sc_recorderlist_count_me_f)
                                                    + String.valueOf(list_size)
                                                    + getString(R.string.sc_recorderlist_count_me),
                                            Toast.LENGTH_SHORT);

                                break;
                            case 3:
                                cursorAdapterUpgrade();
                                mToast.makeToast(getActivity().getApplicationContext(),
                                        getString(R.string.sc_recorderlist_count_me_f)
                                                + String.valueOf(list_size)
                                                + getString(R.string.sc_recorderlist_count_me),
                                        Toast.LENGTH_SHORT);

                                break;
                            // For load failures, ob is put into the message twice, between the row
                            // count and the failure text.
                            case 4:
                                cursorAdapterUpgrade();
                                mToast.makeToast(
                                        getActivity(),
                                        getString(R.string.file_load_pro_fail_meg_f)
                                                + String.valueOf(list_size)
                                                + " "
                                                + getString(R.string.file_load_pro_fail_meg)
                                                + String.valueOf(ob)
                                                + getString(R.string.file_load_pro_fail2_meg_f)
                                                + String.valueOf(ob)
                                                + getString(R.string.file_load_pro_fail2_meg),
                                        Toast.LENGTH_LONG);
                                break;
                            case 5:
                                SharedPreferences sp = getActivity().getSharedPreferences("Sc_Recorder",
                                        Context.MODE_MULTI_PROCESS);

                                // Cases 5 and 6 re-enable the list unless the password lock is on
                                // and has not been passed in this session.
                                if (sp.getBoolean("password_key", false)) {
                                    if (ScTabMain.passwordBoolean)

                                        list.setEnabled(true);

                                } else {
                                    list.setEnabled(true);
                                }
                                break;
                            case 6:
                                SharedPreferences sp2 = getActivity().getSharedPreferences("Sc_Recorder",
                                        Context.MODE_MULTI_PROCESS);

                                if (sp2.getBoolean("password_key", false)) {
                                    if (ScTabMain.passwordBoolean)

                                        list.setEnabled(true);

                                } else {
                                    list.setEnabled(true);
                                }
                                break;

                        }

                    } else if (str.equals("callback_amc")) {
                        switch (i_num) {
                            // Leaving multi-select drops both selection lists, so a later delete
                            // or share must rebuild them through setMoreSeleteItem.
                            case 1:
                                selected = false;
                                if (list != null) {
                                    list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                                    list.clearChoices();

                                    list.clearFocus();

                                    list.setSelector(R.drawable.list_selector);
                                }

                                if (more_id != null) {
                                    more_id.clear();
                                    more_id = null;
                                }

                                if (send_more_path != null) {
                                    send_more_path.clear();
                                    send_more_path = null;
                                }

                                sca.notifyDataSetChanged();
                                break;
                            case 2:
                                selected = true;
                                if (list != null) {
                                    list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                                    list.clearChoices();
                                    list.clearFocus();
                                    list.setSelector(R.drawable.list_selector_standard);
                                }
                                checkAmc();
                                break;
                            case 3: // list all select
                                // Acts as a toggle: with nothing checked it checks up to
                                // MAX_SELETE rows, otherwise it unchecks every row, then sends the
                                // matching share intent.
                                long[] lo = list.getCheckedItemIds();
                                if (lo.length == 0) {
                                    selectItem(true);
                                } else {
                                    selectItem(false);
                                }

                                ScTabMain.onSendToParent.onSendToParent(2, "callback_amc", getIntentSend());
                                break;
                            case 4: // list count
                                int count = list.getCheckedItemCount();

                                // The selection lists are rebuilt only when something is checked,
                                // so with zero checked the previous lists stay as they were.
                                if (!(count == 0))
                                    setMoreSeleteItem();

                                ScTabMain.onSendToParent.onSendToParent(3, "callback_amc", String.valueOf(count));
                                break;
                            case 6:
                                // Case 6 clears the checks and reloads, then falls through to case
                                // 7. The delete thread uses the more_id and send_more_path lists
                                // built earlier, not the checks just cleared.
                                list.clearChoices();
                                list.clearFocus();
                                cursorAdapterUpgrade();
                                checkAmc();
                                // 6, 7: 선택한 파일 삭제
                            case 7:
                                // getThread reads more_id.size(), so a selection must have been
                                // resolved through setMoreSeleteItem before a delete is requested.
                                delete_thread = getThread();
                                delete_thread.start();

                                break;
                        }
                    }

                }
            };

        }

        // The adapter is made again after onPause has closed and dropped it, so each resume starts
        // with an open one before the query.
        if (dba == null) {
            dba = new DBAdqpter(getActivity());
        }
        cursorAdapterUpgrade();

        SharedPreferences sp = getActivity().getSharedPreferences("Sc_Recorder",
                Context.MODE_MULTI_PROCESS);

        // With the lock on and not yet passed, any old overlay is removed first so btnInit never
        // stacks a second keypad. Otherwise the list becomes usable at once.
        if (sp.getBoolean("password_key", false)) {
            if (ScTabMain.passwordBoolean == false) {
                remove();
                btnInit(getView());
            } else {
                remove();
                list.setEnabled(true);

            }
        } else {
            remove();
            list.setEnabled(true);
        }

        // Posted so the scroll runs after layout, when the scroll view knows its content width and
        // can show the right end of the path.
        hs.post(new Runnable() {
            @Override
            public void run() {
                hs.fullScroll(View.FOCUS_RIGHT);
            }
        });

    }

    /**
     * The handler is created on the calling thread, so DeleteHandler's UI work runs there. The
     * worker is sized to the current more_id list.
     */
    public Thread getThread() {
        delete_handler = new DeleteHandler();
        return new Thread(new WorkRun(delete_handler, more_id.size()));
    }

    @Override
    public void onPause() {
        super.onPause();
        onSendToChild = null;
        // A multi-delete still running keeps using the adapter; its end reloads the list with it.
        if (dba != null && delete_thread == null) {
            if (dba.isOpen())
                dba.close();
            dba = null;
        }
    }

    /**
     * Rebuilds the selection first, then adds a file Uri only for paths that still exist. With 3
     * checked and 1 missing, the intent carries 2 streams.
     */
    public Intent getIntentSend() {
        setMoreSeleteItem();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        File audio_file;

        for (String i : send_more_path) {
            audio_file = new File(i);
            if (audio_file.exists()) {
                Uri uri = Uri.fromFile(audio_file);
                uris.add(uri); // 선택한 항목만 파일도 가져옴
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // ACTION_SEND_MULTIPLE with an EXTRA_STREAM list lets a chooser receive all selected files
        // at once.
        intent.setType("audio/mp4");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return intent;
    }

    /**
     * Turns the checked row ids into ids and paths taken from the "_id" and "_data" columns. The
     * assignments at the end replace whatever lists were there.
     */
    public void setMoreSeleteItem() {

        long[] lo = list.getCheckedItemIds();

        if (more_id == null) {
            more_id = new ArrayList<String>();
        } else {
            more_id.clear();
        }

        if (send_more_path == null) {
            send_more_path = new ArrayList<String>();
        } else {
            send_more_path.clear();
        }

        more_id = dba.getArrayList(lo, "_id");
        send_more_path = dba.getArrayList(lo, "_data");
    }

    public int checkAmc() {

        // With nothing checked it reports the whole list size as code 0, otherwise the checked
        // count as code 1. For example, 0 of 12 checked sends code 0 with "12".
        int count = list.getCheckedItemCount();

        if (count == 0) {
            count = list.getCount();
            ScTabMain.onSendToParent.onSendToParent(0, "callback_amc", String.valueOf(count));
        } else {
            ScTabMain.onSendToParent.onSendToParent(1, "callback_amc", String.valueOf(count));
        }
        sca.notifyDataSetChanged();
        return count;
    }

    /**
     * Always reports the full row count under code 1, whatever is checked.
     */
    public int getListCountAmc() {
        int count = list.getCount();
        ScTabMain.onSendToParent.onSendToParent(1, "callback_amc", String.valueOf(count));
        sca.notifyDataSetChanged();
        return count;
    }

    /**
     * Checking is capped at MAX_SELETE with a toast. For example, 35 rows gives only positions 0
     * to 19 checked, while unchecking walks every row.
     */
    public void selectItem(boolean boo) {
        int count = list.getCount();
        if (boo && count > MAX_SELETE) {
            count = MAX_SELETE;
            mToast.makeToast(
                    getActivity(),
                    getString(R.string.setting_max_selete_meg_f)
                            + String.valueOf(MAX_SELETE)
                            + getString(R.string.setting_max_selete_meg),
                    Toast.LENGTH_SHORT);
        }

        for (int i = 0; i < count; i++) {
            list.setItemChecked(i, boo);
        }
        checkAmc();
    }

    /**
     * Shows the current folder path, then queries the rows whose _string_etc_1 equals that path,
     * newest date_added first. The same filter is used in listInit.
     */
    public Cursor cursorAdapterUpgrade() {
        list_text.setText(FolderManager.getFolderListPath());
        Cursor cs = dba.getDB().query("sc_table_list", null, "_string_etc_1=?",
                new String[]{FolderManager.getFolderListPath()}, null, null, "date_added desc");

        // listInit builds the adapter on a cursor of its own, which changeCursor closes.
        if (sca == null) {
            listInit();
        }
        sca.changeCursor(cs);

        // list_size is taken from the new cursor, so the count toasts match what the list shows.
        list_size = cs.getCount();
        sca.notifyDataSetChanged();

        return cs;
    }

    /**
     * Builds the adapter with FLAG_REGISTER_CONTENT_OBSERVER and sets the click handlers. It is
     * called once, from cursorAdapterUpgrade, while sca is null, and returns the row count of its
     * own cursor.
     */
    public int listInit() {

        Cursor cs = dba.getDB().query("sc_table_list", null, "_string_etc_1=?",
                new String[]{FolderManager.getFolderListPath()}, null, null, "date_added desc");
        sca = new ScCursorAdapter(getActivity(), cs,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        list.setAdapter(sca);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                selected_view = view;
                // In single mode a tap plays the row's file if it exists on disk. The list is
                // disabled until the host re-enables it, for example through send_ui_update case 5
                // or 6.
                if (selected == false) {
                    sca.notifyDataSetChanged();
                    ContentValues cv = (ContentValues) selected_view.getTag();
                    String st = cv.getAsString("path");
                    File audio_file = new File(st);
                    if (audio_file.exists()) {
                        list.setEnabled(false);
                        ScTabMain.onSendToParent.onSendToParent(2, "sc_player", st);
                    } else {
                        mToast.makeToast(getActivity().getBaseContext(),
                                getString(R.string.sc_recorder_file_notis_me), Toast.LENGTH_SHORT);
                    }

                } else { // <-- list 다선택 조건문
                    // The tap has already checked the row, so going over the limit undoes that one
                    // tap. The count therefore never stays above MAX_SELETE.
                    if (list.getCheckedItemCount() > MAX_SELETE) {
                        list.setItemChecked(position, false);
                        list.getCheckedItemCount();
                        mToast.makeToast(
                                getActivity(),
                                getString(R.string.setting_max_selete_meg_f)
                                        + String.valueOf(MAX_SELETE)
                                        + getString(R.string.setting_max_selete_meg),
                                Toast.LENGTH_SHORT);
                    }
                    // Every multi-select tap sends a fresh share intent for the current checks and
                    // then updates the count shown by the host.
                    ScTabMain.onSendToParent.onSendToParent(2, "callback_amc", getIntentSend());
                    checkAmc();
                }

            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Long presses are ignored in multi-select mode, and false leaves them unconsumed.
                // Otherwise the row view goes to the host under "send_alert_id", and true consumes
                // the press.
                if (selected) {
                    return false;
                } else {
                    selected_view = view;
                    ScTabMain.onSendToParent.onSendToParent(2, "send_alert_id", selected_view);
                    sca.notifyDataSetChanged();
                    return true;
                }
            }
        });

        return cs.getCount();
    }

    /**
     * Callback interface for passing interactions from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
