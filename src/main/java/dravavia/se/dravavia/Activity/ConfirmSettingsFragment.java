/*
 * Shows the pending setting changes passed in the fragment arguments as rows of old and new
 * values, and builds one JSON object that maps setting ids to the values to send. All rows and map
 * entries are made during onCreateView, and the JSON object is built from them once, so every
 * confirm click sends the same payload. The click posts that payload with the unit id through
 * JsonHelpClass.updateUnitSettingProfile. Its callback arrives on a worker thread, so it moves to
 * the UI thread to show a toast and, on success, to step back two screens.
 */
package dravavia.se.dravavia.Activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import dravavia.se.dravavia.Activity.Adapters.SettingConfirmAdapter;
import dravavia.se.dravavia.R;

/**
 * Fragment for confirming settings befor sending it to server
 */
public class ConfirmSettingsFragment extends Fragment {

    private JSONObject sendJsonObject;
    /**
     * Maps setting id text to new value text; a later put with the same key overwrites an earlier
     * one, so a "changes" entry wins over the volume or link entry that uses the same id.
     */
    private Dictionary dict = new Hashtable();
    private RelativeLayout rootView;
    private RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Rows for the adapter, in order: the volume row, the link row, then each "changes" entry,
     * each as a String[] that begins with label, old value and new value.
     */
    private List<String[]> mList;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (RelativeLayout) inflater.inflate(
                R.layout.confirm_settings, container, false);

        // Tell the activity to update the toolbar
        ((MainActivity) getActivity()).setUpArrow();

        final Button confirm = (Button) rootView.findViewById(R.id.confirm_button);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.confirm_view);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Get bundles from host activity
        Bundle bundle = getArguments();

        // Requires arguments to be set; -1 and null below mean the setting was not changed and
        // produce no row.
        final long unitId = bundle.getLong("unitId");
        int oldVolume = bundle.getInt("oldVolume", -1);
        int newVolume = bundle.getInt("newVolume", -1);
        String oldLinkValue = bundle.getString("oldLinkValue", null);
        String newLinkValue = bundle.getString("newLinkValue", null);
        int newLinkValueInt = bundle.getInt("newLinkValueInt", -1);
        // Precondition: "changes" must be present; an empty list adds no rows. Each element is
        // cast to String[] below and must hold at least four entries.
        ArrayList changes = bundle.getStringArrayList("changes");

        mList = new ArrayList<String[]>();

        if (newVolume != -1) {
            String[] volumeObject = {getString(R.string.speaker_volume), String.valueOf(oldVolume),String.valueOf(newVolume)};
            mList.add(volumeObject);
            // The row shows newVolume but one less is sent, e.g. newVolume 5 is shown as "5" and
            // stored as "4" under the SpeakerVolume id.
            dict.put(String.valueOf(SettingsFragment.SettingId.SpeakerVolume.value), String.valueOf(newVolume - 1));
        }

        // The row shows the old and new link strings, while the value sent is the separate int
        // newLinkValueInt.
        if (oldLinkValue != null) {
            String[] linkObject = {getString(R.string.link_test), oldLinkValue, newLinkValue};
            mList.add(linkObject);
            dict.put("284", String.valueOf(newLinkValueInt));
        }

        for (int i = 0; i < changes.size(); i++) {
            String[] array = (String[]) changes.get(i);
            // Entry 3 is the setting id and entry 2 the value sent; the whole array also becomes
            // the displayed row.
            dict.put(array[3], array[2]);
            mList.add(array);

        }

        SettingConfirmAdapter adapter = new SettingConfirmAdapter(getActivity().getApplicationContext(), mList);
        mRecyclerView.setAdapter(adapter);

        // Built only after every put above, so the JSON holds all entries; Hashtable gives no
        // fixed key order.
        sendJsonObject = new JSONObject((Map) dict);

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                JsonHelpClass sendJsonHelpClass = new JsonHelpClass(getActivity());
                // The settings go as JSON text inside a string field next to the unit id; done is
                // called on the helper's worker thread.
                sendJsonHelpClass.updateUnitSettingProfile(String.valueOf(unitId), sendJsonObject.toJSONString(), new JsonHelpClass.LoadJsonCallback(){

                    @Override
                    public void done(final JSONObject result) {

                        getActivity().runOnUiThread(new Runnable(){
                            @Override
                            public void run(){

                                // A null result means the request failed inside the helper, which
                                // already showed its own error toast, so nothing is shown here.
                                if (result != null) {

                                    // The reply must carry a boolean "ok"; the screens are popped
                                    // only when it is true.
                                    Boolean ok = (Boolean) result.get("ok");

                                    if (ok) {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.ok_send_settings, Toast.LENGTH_SHORT).show();

                                        // Back past the confirm and settings screens to the unit list
                                        MainActivity activity = (MainActivity) getActivity();
                                        activity.onBackPressed();
                                        activity.onBackPressed();

                                    } else {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.error_send_settings, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }});
            }
        });

        return rootView;
    }

}
