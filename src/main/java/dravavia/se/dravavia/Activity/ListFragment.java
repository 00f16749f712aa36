/*
 * Shows the units of the stored district as cards and filters them as the user types. On view
 * creation it reads the district id from the preferences, asks JsonHelpClass for that district's
 * units, and turns each JSON unit into a UnitItem. Only once the whole list is built does it post
 * to the UI thread, where a new CardAdapter is created and set on the RecyclerView. The search box
 * forwards each text change to that adapter once it exists.
 */
package dravavia.se.dravavia.Activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import dravavia.se.dravavia.Activity.Adapters.CardAdapter;
import dravavia.se.dravavia.Activity.Items.UnitItem;
import dravavia.se.dravavia.R;

/**
 * The unit list: one card per unit of the chosen district, with a search box on serial.
 */
public class ListFragment extends Fragment {
    private CardAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list, container, false);
        final MainActivity activity = (MainActivity) getActivity();
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.card_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        EditText search = (EditText) rootView.findViewById(R.id.search);

        // Also when the list comes back after Back
        activity.setTitle(1);

        // Read on each view creation, so the list follows a district chosen since the last one.
        String district = activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString("district", null);
        new JsonHelpClass(activity).getUnitsForDistrict(district, new JsonHelpClass.LoadJsonCallback() {
            @Override
            public void done(JSONObject result) {
                // Any answer that is not non-null with ok set leaves the list without an adapter,
                // and the search box then does nothing.
                if (result != null && (Boolean) result.get("ok")) {
                    JSONArray units = (JSONArray) ((JSONObject) result.get("data")).get("units");
                    final List<UnitItem> list = new ArrayList<>();
                    for (Object o : units) {
                        JSONObject unit = (JSONObject) o;
                        UnitItem unitItem = new UnitItem();
                        unitItem.setName((String) unit.get("name"));
                        unitItem.setSerial((String) unit.get("serialNumber"));
                        unitItem.setUnitID((Long) unit.get("unitId"));
                        unitItem.setStatus((Long) unit.get("status"));
                        unitItem.setRssi(toDouble(unit.get("rssi")));
                        unitItem.setBatteryLevel(toDouble(unit.get("batteryLevel")));
                        unitItem.setAlarmCode((String) unit.get("alarmCode"));
                        // A missing or null settingsLocked counts as unlocked instead of failing
                        // on a cast.
                        unitItem.setSettingLocked(Boolean.TRUE.equals(unit.get("settingsLocked")));
                        unitItem.setLastUnitSettingsInfo((String) unit.get("lastUnitSettingsInfo"));
                        unitItem.setProtocolType((Long) unit.get("protocolType"));
                        list.add(unitItem);
                    }
                    // The adapter is made and attached on the UI thread, where RecyclerView must
                    // be changed. mAdapter is written there too, the same thread on which the
                    // search watcher reads it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter = new CardAdapter(activity, activity, list, activity.getFragmentManager());
                            recyclerView.setAdapter(mAdapter);
                        }
                    });
                }
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter != null) {
                    mAdapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        return rootView;
    }

    /* json-simple gives whole numbers as Long and others as Double */
    private static Double toDouble(Object number) {
        return number == null ? null : ((Number) number).doubleValue();
    }
}
