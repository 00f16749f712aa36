/*
 * Shows one unit's settings as an editable screen and passes the user's edits to a confirmation
 * screen. onCreateView reads the unit id, serial number and lock flag from the arguments and asks
 * JsonHelpClass for the unit's settings. In the callback it builds Setting lists for test alarm
 * hours, alarm codes and link reload, and sets the volume slider. It then adds one table row per
 * Setting on the UI thread. Each row's TextWatcher and the slider listener keep a per-group
 * changed flag, and these flags together decide whether Apply is blue and clickable. Apply
 * collects every Setting whose old and new values differ and opens ConfirmSettingsFragment with
 * them.
 */
package dravavia.se.dravavia.Activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import dravavia.se.dravavia.Activity.Items.Setting;
import dravavia.se.dravavia.Activity.Items.SettingObject;
import dravavia.se.dravavia.R;

/**
 * Registers itself as listener of its own volume SeekBar, so slider moves update the shown level
 * and the Apply button state.
 */
public class SettingsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * The "settings" object taken from the server reply, handed to UnitSettingsProfile.addData.
     */
    private JSONObject mProfileObject;

    private FragmentManager mFragmentManager;
    private SeekBar mSeekBar;
    /**
     * Volume as loaded, on the SeekBar's zero-based scale; the slider text and the values passed
     * on Apply add one to it.
     */
    private int mVolume;

    private Button mApplyButton;
    /**
     * One flag per group of settings, true while that group differs from what was loaded. Each
     * listener sets its own flag and greys out Apply only when all the other flags are false as
     * well, so the button stays enabled while any group has a change.
     */
    private boolean mVolumeChanged = false, mAlarmChanged = false, mTimeChanged = false, mLinkChanged = false,
            mRechargeChanged = false;

    private TableLayout alarmcodeTable, testalarmTable, rechargeTable;

    private ArrayList<String> spinnerItems;
    private ArrayAdapter adapter;

    /**
     * Values looked up in the loaded profile by SettingId; onCreateView copies their value and
     * readOnly into the Setting objects that the rows edit.
     */
    private SettingObject mAlarmcodeObjectA, mAlarmcodeObjectB, mAlarmcodeObjectC,mAlarmcodeObjectD,
            mAlarmcodeObjectE, mAlarmcodeObjectF,mAlarmcodeObjectG,mAlarmcodeObjectH,mAlarmcodeObjectI,
            mAlarmcodeObjectJ, TestAlarmHoursToFirst, TestAlarmHoursBetween;
    private String oldLinkValue, newLinkValue, mSerialNumber;
    private int newLinkValueInt;
    /**
     * Comes from the "settingsLocked" argument; when true every row is disabled and lockSetting
     * shows the locked dialog once the rows are built.
     */
    private boolean mSettingsLocked;
    private LinearLayout lockedDialog;
    private LayoutInflater inflater;
    /**
     * Each list backs one table. A row's view id and its watcher both use the Setting's index in
     * its list, so rows must be added in list order.
     */
    private List<Setting> mTestAlarmList, mAlarmCodeList, mAlarmRechargeList;
    private Spinner mSpinner;
    private Setting linkSetting;
    private TextView mSliderProgress;
    /**
     * Taken from the "unitId" argument, defaulting to 0; used to load the settings and passed on
     * to the confirm screen.
     */
    private long mUnitId;
    /**
     * Filled on Apply with one String array per changed Setting: description, old value, new value
     * and setting id.
     */
    private ArrayList listToSend;

    /**
     * Numeric setting ids used to look values up in the loaded profile; the same id is sent as the
     * last element of each change entry.
     */
    public enum SettingId {
        SpeakerVolume(1), GSMAlarmCodeA(67), GSMAlarmCodeB(73),GSMAlarmCodeC(79),GSMAlarmCodeD(85),
        GSMAlarmCodeE(91),GSMAlarmCodeF(97),GSMAlarmCodeG(103),GSMAlarmCodeH(109),GSMAlarmCodeI(115),
        GSMAlarmCodeJ(121), TestAlarmHoursToFirst(279), TestAlarmHoursBetween(278), LinkTestAlarmReload(285);
        int value;

        SettingId(int value) {
            this.value = value;
        }
}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.settings, container, false);
        lockedDialog = (LinearLayout)v.findViewById(R.id.locked_dialog);
        this.inflater = inflater;

        ((MainActivity) getActivity()).setUpArrow();

        mFragmentManager = getFragmentManager();

        mSliderProgress = (TextView) v.findViewById(R.id.slider_text);
        mSeekBar = (SeekBar) v.findViewById(R.id.intensitySlider);
        mSeekBar.setOnSeekBarChangeListener(this);
        alarmcodeTable = (TableLayout)v.findViewById(R.id.my_table);
        testalarmTable = (TableLayout)v.findViewById(R.id.test_alarm_table);
        rechargeTable = (TableLayout)v.findViewById(R.id.alarm_recharge_table);
        mApplyButton = (Button) v.findViewById(R.id.apply_button);

        Bundle bundle = getArguments();
        listToSend = new ArrayList();

        // Without arguments nothing is loaded and the lists stay null, so a later Apply shows the
        // send-error toast.
        if (bundle != null) {
            mSettingsLocked = bundle.getBoolean("settingsLocked", false);
            mUnitId = bundle.getLong("unitId", 0L);
            mSerialNumber = bundle.getString("serialnumber", "");

            // Loading continues in done(). A null reply skips parsing but still reaches the
            // row-building step; there the null lists raise a NullPointerException, which is
            // caught and printed.
            new JsonHelpClass(getActivity()).getUnitSettingsForUnit(mUnitId, new JsonHelpClass.LoadJsonCallback() {
                @Override
                public void done(JSONObject jsonObject) {
                    try {
                        if (jsonObject != null) {
                            Log.i("result", jsonObject.toJSONString());
                            // Expects a reply shaped as {"data": {"settings": {...}}}. A missing
                            // "data" raises a NullPointerException that reaches the outer catch,
                            // which locks the screen.
                            JSONObject data = (JSONObject) jsonObject.get("data");

                            mProfileObject = (JSONObject) data.get("settings");

                            UnitSettingsProfile settingsProfile = new UnitSettingsProfile();

                            // A NullPointerException while adding the profile locks the screen,
                            // but the lookups below still run.
                            try {
                                settingsProfile.addData(mProfileObject);
                            } catch (NullPointerException e) {
                                //Settings are not available
                                lockSetting(true);
                            }
                            // Volume is requested as array type, alarm codes as numeric strings,
                            // and the hour and link settings as numeric. The type string is passed
                            // to getSettingValue with each id.
                            SettingObject obj = settingsProfile.getSettingValue(SettingId.SpeakerVolume.value,
                                    SettingObject.SettingType.arrayType.toString());
                            mAlarmcodeObjectA = settingsProfile.getSettingValue(SettingId.GSMAlarmCodeA.value,
                                    SettingObject.SettingType.numericstringType.toString());
                            mAlarmcodeObjectB = settingsProfile.getSettingValue(SettingId.GSMAlarmCodeB.value,
                                    SettingObject.SettingType.numericstringType.toString());
                            mAlarmcodeObjectC = settingsProfile.getSettingValue(SettingId.GSMAlarmCodeC.value,
                                    SettingObject.SettingType.numericstringType.toString());
                            mAlarmcodeObjectD = settingsProfile.getSettingValue(SettingId.GSMAlarmCodeD.value,
                                    SettingObject.SettingType.numericstringType.toString());
                            mAlarmcodeObjectE = settingsProfile.getSettingValue(SettingId.GSMAlarmCodeE.value,
                                    SettingObject.SettingType.numericstringType.toString());
                            mAlarmcodeObjectF = settingsProfile.getSettingValue(SettingId.GSMAlarmCodeF.value,
                                    SettingObject.SettingType.numericstringType.toString());
                            mAlarmcodeObjectG = settingsProfile.getSettingValue(SettingId.GSMAlarmCodeG.value,
                                    SettingObject.SettingType.numericstringType.toString());
                            mAlarmcodeObjectH = settingsProfile.getSettingValue(SettingId.GSMAlarmCodeH.value,
                                    SettingObject.SettingType.numericstringType.toString());
                            mAlarmcodeObjectI = settingsProfile.getSettingValue(SettingId.GSMAlarmCodeI.value,
                                    SettingObject.SettingType.numericstringType.toString());
                            mAlarmcodeObjectJ = settingsProfile.getSettingValue(SettingId.GSMAlarmCodeJ.value,
                                    SettingObject.SettingType.numericstringType.toString());
                            // Order matters: hours to first alarm is index 0 and hours between
                            // alarms is index 1, matching the row ids built later.
                            mTestAlarmList = new ArrayList<>();
                            TestAlarmHoursToFirst = settingsProfile.getSettingValue(SettingId.TestAlarmHoursToFirst.value,
                                    SettingObject.SettingType.numericType.toString());
                            TestAlarmHoursBetween = settingsProfile.getSettingValue(SettingId.TestAlarmHoursBetween.value,
                                    SettingObject.SettingType.numericType.toString());
                            mTestAlarmList.add(new Setting(TestAlarmHoursToFirst.name, TestAlarmHoursToFirst.value,
                                    SettingId.TestAlarmHoursToFirst.value, TestAlarmHoursToFirst.readOnly));
                            mTestAlarmList.add(new Setting(TestAlarmHoursBetween.name,
                                    TestAlarmHoursBetween.value,
                                    SettingId.TestAlarmHoursBetween.value, TestAlarmHoursBetween.readOnly));

                            spinnerItems = new ArrayList<>();
                            adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item,spinnerItems);

                            SettingObject link = settingsProfile.getSettingValue(SettingId.LinkTestAlarmReload.value,
                                    SettingObject.SettingType.numericType.toString());

                            Setting linkReloadSetting = new Setting(link.name, link.value, SettingId.LinkTestAlarmReload.value,
                                    link.readOnly);

                            // The recharge table holds a single Setting, the link reload value.
                            mAlarmRechargeList = new ArrayList<>();
                            mAlarmRechargeList.add(linkReloadSetting);

                            mAlarmCodeList = new ArrayList<>();
                            mAlarmCodeList.add(new Setting("A", mAlarmcodeObjectA.value, SettingId.GSMAlarmCodeA.value,
                                    mAlarmcodeObjectA.readOnly));
                            mAlarmCodeList.add(new Setting("B", mAlarmcodeObjectB.value, SettingId.GSMAlarmCodeB.value,
                                    mAlarmcodeObjectB.readOnly));
                            mAlarmCodeList.add(new Setting("C", mAlarmcodeObjectC.value, SettingId.GSMAlarmCodeC.value,
                                    mAlarmcodeObjectC.readOnly));
                            mAlarmCodeList.add(new Setting("D", mAlarmcodeObjectD.value, SettingId.GSMAlarmCodeD.value,
                                    mAlarmcodeObjectD.readOnly));
                            mAlarmCodeList.add(new Setting("E", mAlarmcodeObjectE.value, SettingId.GSMAlarmCodeE.value,
                                    mAlarmcodeObjectE.readOnly));
                            mAlarmCodeList.add(new Setting("F", mAlarmcodeObjectF.value, SettingId.GSMAlarmCodeF.value,
                                    mAlarmcodeObjectF.readOnly));
                            mAlarmCodeList.add(new Setting("G", mAlarmcodeObjectG.value, SettingId.GSMAlarmCodeG.value,
                                    mAlarmcodeObjectG.readOnly));
                            mAlarmCodeList.add(new Setting("H", mAlarmcodeObjectH.value, SettingId.GSMAlarmCodeH.value,
                                    mAlarmcodeObjectH.readOnly));
                            mAlarmCodeList.add(new Setting("N", mAlarmcodeObjectI.value, SettingId.GSMAlarmCodeI.value,
                                    mAlarmcodeObjectI.readOnly));
                            mAlarmCodeList.add(new Setting("V", mAlarmcodeObjectJ.value, SettingId.GSMAlarmCodeJ.value,
                                    mAlarmcodeObjectJ.readOnly));

                            // A null, empty or blank stored value falls back to 0. Otherwise the
                            // text must parse as an integer, or parseInt throws into the outer
                            // catch. Example: a stored "4" gives progress 4, which the slider text
                            // shows as 5.
                            mVolume = Integer.parseInt(
                                    String.valueOf(((obj.value != null) && !obj.value.trim().isEmpty())
                                            ? obj.value : 0));
                            // mVolume is assigned first, so any onProgressChanged triggered here
                            // sees progress equal to mVolume and leaves mVolumeChanged false.
                            mSeekBar.setProgress(mVolume);
                        }
                        //Views have to be updated on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                        // Rows get their list index as id; the watchers use that
                                        // index to find their Setting again.
                                        for (int i = 0; i < mTestAlarmList.size(); i++) {
                                            addTestAlarmRow(i, mTestAlarmList.get(i).isLocked(), mTestAlarmList.get(i).getDescription(), mTestAlarmList.get(i).getOldValue());
                                        }
                                        for (int i = 0; i < mAlarmCodeList.size(); i++) {
                                            addAlarmCodeRow(i, mAlarmCodeList.get(i).isLocked(), mAlarmCodeList.get(i).getDescription(), mAlarmCodeList.get(i).getOldValue());
                                        }
                                        for (int i = 0; i < mAlarmRechargeList.size(); i++) {
                                            addRechargeRow(i, mAlarmRechargeList.get(i).isLocked(), mAlarmRechargeList.get(i).getDescription(), mAlarmRechargeList.get(i).getOldValue());
                                        }
                                    ((MainActivity) getActivity()).setActionbarTitle(mSerialNumber);
                                    // Called after the rows exist; rows were already disabled
                                    // individually when mSettingsLocked was true, and
                                    // lockSetting(false) does nothing.
                                    lockSetting(mSettingsLocked);
                                } catch (NullPointerException e){
                                    e.printStackTrace();
                                }
                                }
                            });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The settings could not be read: lock the screen, as when they are not available
                        lockSetting(true);
                    }
                }
            });
        } else {
            Log.e("Settings", "Bundle is null");
        }

        // Apply builds the change list and, when any changed flag is set, navigates to the confirm
        // screen.
        mApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ConfirmSettingsFragment();
                Bundle args = new Bundle();

                    // Volume is added only when the slider has moved, with both values shifted by
                    // one to match the slider text. Example: loaded 4 moved to 6 sends oldVolume 5
                    // and newVolume 7.
                    if ((mSeekBar.getProgress()) != mVolume) {
                        args.putInt("oldVolume", mVolume + 1);
                        args.putInt("newVolume", (mSeekBar.getProgress()) + 1);
                    }
                    // mTestAlarmList is null when the settings were never loaded; that case shows
                    // the send-error toast instead. The other two lists are filled in the same
                    // block, so they are set whenever this one is.
                    if (mTestAlarmList != null) {
                        for (Setting setting : mTestAlarmList) {
                            // Uses the Setting's old and new values rather than the flags to
                            // decide what goes into the list.
                            if (!setting.getOldValue().equals(setting.getNewValue())) {
                                String[] sendStringArray = new String[]{setting.getDescription(), setting.getOldValue(), setting.getNewValue(),
                                        String.valueOf(setting.getId())};
                                listToSend.add(sendStringArray);
                            }
                        }
                        for (Setting setting : mAlarmCodeList) {
                            if (!setting.getOldValue().equals(setting.getNewValue())) {
                                // Alarm code entries get the alarmcode string and a space in front
                                // of their letter, for example "<alarmcode> A".
                                String[] sendStringArray = new String[]{getString(R.string.alarmcode) + " " + setting.getDescription(), setting.getOldValue(), setting.getNewValue(),
                                        String.valueOf(setting.getId())};
                                listToSend.add(sendStringArray);
                            }
                        }
                        for (Setting setting : mAlarmRechargeList) {
                            if (!setting.getOldValue().equals(setting.getNewValue())) {
                                String[] sendStringArray = new String[]{setting.getDescription(), setting.getOldValue(), setting.getNewValue(),
                                        String.valueOf(setting.getId())};
                                listToSend.add(sendStringArray);
                            }
                        }
                        // The list is stored under "changes" before the flags are checked.
                        args.putStringArrayList("changes", listToSend);
                        // The flags, not the list, decide whether anything is sent. When all flags
                        // are false, a no-changes toast appears and there is no navigation.
                        if (!(mVolumeChanged || mAlarmChanged || mLinkChanged || mTimeChanged || mRechargeChanged)) {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.no_changes, Toast.LENGTH_SHORT).show();
                        } else {
                            // The flags are cleared before navigating, so a second press with no
                            // further edits shows the no-changes toast.
                            mVolumeChanged = false;
                            mAlarmChanged = false;
                            mLinkChanged = false;
                            mTimeChanged = false;
                            mRechargeChanged = false;
                            // Hide keyboard
                            View view1 = getActivity().getCurrentFocus();
                            // getCurrentFocus returns null when no view holds focus, and then
                            // there is no window token to hide the keyboard from.
                            if (view1 != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                            }
                            // The same list is also stored under the key "test", next to
                            // "changes".
                            args.putStringArrayList("test", listToSend);
                            args.putLong("unitId", mUnitId);
                            fragment.setArguments(args);
                            // Replaces the content of frame_container with the confirm screen and
                            // adds the step to the back stack, so Back returns to this screen.
                            mFragmentManager.beginTransaction()
                                    .replace(R.id.frame_container, fragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                    else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.error_send_settings, Toast.LENGTH_SHORT).show();
                }
            }

        });
        return v;
    }

    /**
     * Shows progress plus one as the level and sets the volume flag by comparing against the
     * loaded value. When the slider returns to the loaded value, Apply is greyed only if no other
     * group has a change. Example: loaded 4 and slider at 4 shows 5 and clears the flag.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        mSliderProgress.setText(String.valueOf(i + 1));

        if ((mSeekBar.getProgress()) != mVolume) {
            mApplyButton.setClickable(true);
            mApplyButton.setBackgroundColor(getResources().getColor(R.color.blue));
            mVolumeChanged = true;
        } else {
            if (!(mAlarmChanged || mLinkChanged || mTimeChanged || mRechargeChanged)) {
                mApplyButton.setClickable(false);
                mApplyButton.setBackgroundColor(getResources().getColor(R.color.grey2));
            }
            mVolumeChanged = false;

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Acts only for true; false leaves every view as it is. The work is posted to the UI thread
     * and disables the slider and, if present, the spinner. It also greys and disables Apply and
     * shows the locked dialog.
     */
    private void lockSetting(boolean locked) {
        if (locked) {
            //Needs to run on UI thread. Other threads will not be able to change lockview visibility
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSeekBar.setEnabled(false);
                    if (mSpinner != null) {
                        mSpinner.setEnabled(false);
                    }
                    mApplyButton.setBackgroundColor(getResources().getColor(R.color.grey2));
                    mApplyButton.setClickable(false);
                    lockedDialog.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Inflates one alarm code row with its label and loaded value, and disables it when the
     * Setting or the whole screen is locked. id is the row's index in mAlarmCodeList and also
     * becomes the row's view id.
     */
    private void addAlarmCodeRow(final int id, boolean locked, String description, final String value){

        final TableRow tr = (TableRow)inflater.inflate(R.layout.alarmcode_edit_view, null);
        final TextView desc = (TextView)tr.findViewById(R.id.testalarm_edit_desc);
        final EditText edit = (EditText)tr.findViewById(R.id.editTextTestalarm);
        tr.setId(id);
        desc.setText(description);
            edit.setText(value);
        if(locked || mSettingsLocked) {
            // An empty value in a locked row is shown as a dash, so the disabled field is not
            // blank.
            if(edit.getText().toString().equals(""))
                edit.setText("—");
            edit.setEnabled(false);
            edit.setBackgroundColor(getResources().getColor(R.color.white2));
        }
        alarmcodeTable.addView(tr);

        // The watcher is attached after the text is set, so neither the loaded value nor the dash
        // placeholder counts as an edit.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change is judged against the loaded text, so typing the original value back
                // clears the row's mark.
                if ((value.equals(s.toString()))) {
                    mAlarmCodeList.get(id).setChanged(false);
                } else {
                    mAlarmCodeList.get(id).setChanged(true);
                }
                // Recomputes the group flag over every code. It becomes true at the first changed
                // Setting and stays false only when none is changed.
                for (Setting setting: mAlarmCodeList) {
                    if (setting.isChanged()) {
                        mAlarmChanged = true;
                        break;
                    } else {
                        mAlarmChanged = false;
                    }
                }
                // Apply turns blue for any alarm code change, and turns grey only if the volume,
                // time, link and recharge flags are also false.
                if (mAlarmChanged) {
                    mApplyButton.setBackgroundColor(getResources().getColor(R.color.blue));
                    mApplyButton.setClickable(true);
                } else if (!(mVolumeChanged || mLinkChanged || mTimeChanged || mRechargeChanged)) {
                    mApplyButton.setBackgroundColor(getResources().getColor(R.color.grey2));
                    mApplyButton.setClickable(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Stores the typed text as the Setting's new value, which Apply compares with the
                // old value.
                mAlarmCodeList.get(id).setNewValue(s.toString());
            }
        });
    }

    /**
     * Builds a test alarm hours row the same way as an alarm code row, but with the two-line
     * layout and black description text. Edits update mTimeChanged, and id is the index in
     * mTestAlarmList.
     */
    private void addTestAlarmRow(final int id, boolean locked, String description, final String values){

        final TableRow tr = (TableRow)inflater.inflate(R.layout.twolines_edit_view, null);
        final TextView desc = (TextView)tr.findViewById(R.id.testalarm_edit_desc);
        final EditText edit = (EditText)tr.findViewById(R.id.editTextTestalarm);
        tr.setId(id);
        desc.setText(description);
        desc.setTextColor(getResources().getColor(R.color.text_black));
        edit.setText(values);
        // A locked row with an empty value shows a dash and cannot be edited; the watcher below is
        // attached after this, so the dash is not counted as a change.
        if(locked || mSettingsLocked) {
            if(edit.getText().toString().equals(""))
                edit.setText("—");
            edit.setEnabled(false);
            edit.setBackgroundColor(getResources().getColor(R.color.white2));
        }
        testalarmTable.addView(tr);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change is marked only when the text differs from the hours value this row was
                // built with.
                if ((values.equals(s.toString()))) {
                    mTestAlarmList.get(id).setChanged(false);
                } else {
                    mTestAlarmList.get(id).setChanged(true);
                }
                // mTimeChanged ends true if any test alarm Setting is marked changed, otherwise
                // false.
                for (Setting setting: mTestAlarmList) {
                    if (setting.isChanged()) {
                        mTimeChanged = true;
                        break;
                    } else {
                        mTimeChanged = false;
                    }
                }
                // Apply is greyed only when no other group, volume included, still has a change.
                if (mTimeChanged) {
                    mApplyButton.setBackgroundColor(getResources().getColor(R.color.blue));
                    mApplyButton.setClickable(true);
                } else if (!(mVolumeChanged || mLinkChanged || mAlarmChanged || mRechargeChanged)) {
                    mApplyButton.setBackgroundColor(getResources().getColor(R.color.grey2));
                    mApplyButton.setClickable(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The new value is kept even when it matches the old one; Apply leaves such
                // Settings out because their values are equal.
                mTestAlarmList.get(id).setNewValue(s.toString());
            }
        });
    }

    /**
     * Builds the link reload row in the recharge table with the same two-line layout. Edits update
     * mRechargeChanged, and id is the index in mAlarmRechargeList.
     */
    private void addRechargeRow(final int id, boolean locked, String description, final String values){

        final TableRow tr = (TableRow)inflater.inflate(R.layout.twolines_edit_view, null);
        final TextView desc = (TextView)tr.findViewById(R.id.testalarm_edit_desc);
        final EditText edit = (EditText)tr.findViewById(R.id.editTextTestalarm);
        tr.setId(id);
        desc.setText(description);
        desc.setTextColor(getResources().getColor(R.color.text_black));
        edit.setText(values);
        // A locked row with an empty value shows a dash and is disabled before its watcher exists.
        if(locked || mSettingsLocked) {
            if(edit.getText().toString().equals(""))
                edit.setText("—");
            edit.setEnabled(false);
            edit.setBackgroundColor(getResources().getColor(R.color.white2));
        }
        rechargeTable.addView(tr);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The row compares against its loaded value, so restoring the original text clears
                // its changed mark.
                if ((values.equals(s.toString()))) {
                    mAlarmRechargeList.get(id).setChanged(false);
                } else {
                    mAlarmRechargeList.get(id).setChanged(true);
                }
                // With a single Setting in this list, mRechargeChanged simply follows that
                // Setting's changed mark.
                for (Setting setting: mAlarmRechargeList) {
                    if (setting.isChanged()) {
                        mRechargeChanged = true;
                        break;
                    } else {
                        mRechargeChanged = false;
                    }
                }
                // Apply is greyed only when the volume, link, alarm code and time flags are all
                // false as well.
                if (mRechargeChanged) {
                    mApplyButton.setBackgroundColor(getResources().getColor(R.color.blue));
                    mApplyButton.setClickable(true);
                } else if (!(mVolumeChanged || mLinkChanged || mAlarmChanged || mTimeChanged)) {
                    mApplyButton.setBackgroundColor(getResources().getColor(R.color.grey2));
                    mApplyButton.setClickable(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The typed text becomes the Setting's new value, which Apply compares with the
                // old value when it builds the change list.
                mAlarmRechargeList.get(id).setNewValue(s.toString());
            }
        });
    }
}
