/*
 * Shows a list of units as cards in a RecyclerView and opens a status or settings fragment for the
 * tapped unit. The constructor keeps the caller's list as the shown list and copies it into a full
 * list, and filter() refills the shown list from that full list by serial. onBindViewHolder copies
 * the bound unit's id, alarm code, serial, battery level and lock flag into the holder, and the
 * holder's button listeners read those fields at click time. The activity, context and fragment
 * manager are static fields set by the constructor, so a card can only open fragments once an
 * adapter has been built.
 */
package dravavia.se.dravavia.Activity.Adapters;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dravavia.se.dravavia.Activity.Items.UnitItem;
import dravavia.se.dravavia.Activity.MainActivity;
import dravavia.se.dravavia.Activity.SettingsFragment;
import dravavia.se.dravavia.Activity.StatusFragment;
import dravavia.se.dravavia.Activity.UnitStatusList;
import dravavia.se.dravavia.R;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    /**
     * Static because the static ViewHolder's click listeners cannot reach instance fields; each
     * new adapter overwrites these values for every holder, including holders made by earlier
     * adapters.
     */
    private static Context mContext;
    private static FragmentManager mFragmentManager;
    private static MainActivity mainActivity;
    /**
     * Holds one card's views plus the bound unit's values; the value fields are rewritten on each
     * bind, so a recycled holder's buttons act on whichever unit it shows now.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView statusDot;
        public TextView deviceName;
        public TextView deviceSerial;
        public Button statusButton;
        public Button settingsButton;
        public TextView rssiValue;
        public ImageView batteryView;
        public Double batteryValue;
        public long unitId;
        public String alarmCode;
        public String serial;
        public boolean settingsLocked;

        public ViewHolder(View itemView) {
            super(itemView);
            statusDot = (TextView) itemView.findViewById(R.id.thumbnail);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
            deviceSerial = (TextView) itemView.findViewById(R.id.device_serial);
            rssiValue = (TextView) itemView.findViewById(R.id.rssi_value);
            statusButton = (Button) itemView.findViewById(R.id.status_button);
            settingsButton = (Button) itemView.findViewById(R.id.settings_button);
            batteryView = (ImageView) itemView.findViewById(R.id.battery);

            // Opens StatusFragment for this card's unit, passing the id and, only when the level
            // is known, the battery level; when the level is unknown the batteryvalue key is
            // absent and reads as the Bundle default.
            statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment frag = new StatusFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", unitId);
                    if (batteryValue != null)
                        bundle.putDouble("batteryvalue", batteryValue);
                    mainActivity.setActiveFragment(0);
                    mainActivity.hideKeyboard();
                    frag.setArguments(bundle);
                    // replace swaps out whatever fragment is in frame_container, and
                    // addToBackStack lets Back undo the transaction and return to the previous
                    // fragment.
                    mFragmentManager.beginTransaction().replace(R.id.frame_container, frag).addToBackStack(null).commit();
                }
            });

            // Opens SettingsFragment with the unit id, lock flag, alarm code and serial; the
            // button can only be tapped while onBindViewHolder has enabled it.
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.setActiveFragment(0);
                    Fragment frag = new SettingsFragment();
                    mainActivity.hideKeyboard();
                    Bundle bundle = new Bundle();
                    bundle.putLong("unitId", unitId);
                    bundle.putBoolean("settingsLocked", settingsLocked);
                    bundle.putString("alarmcode", alarmCode);
                    bundle.putString("serialnumber", serial);
                    frag.setArguments(bundle);
                    mFragmentManager.beginTransaction().replace(R.id.frame_container, frag).addToBackStack(null).commit();
                }
            });
        }
    }
    /**
     * mItems is what the RecyclerView shows and counts; mAllItems is the unfiltered set taken at
     * construction, so items the caller adds to the list later are dropped by the next filter()
     * call.
     */
    List<UnitItem> mItems;
    List<UnitItem> mAllItems;
    List<Long> mStatusList;
    private View convertView;

    public CardAdapter(Activity activity, Context context, List list, FragmentManager fragmentManager) {
        mainActivity = (MainActivity) activity;
        mContext = context;
        mFragmentManager = fragmentManager;
        // Kept by reference, not copied. filter() clears and refills this list, so the caller's
        // list changes too. mAllItems holds the full set taken here.
        mItems = list;
        mAllItems = new ArrayList<UnitItem>();
        mAllItems.addAll(mItems);
        // Statuses in the constructor list's order; neither filter() nor binding updates this
        // list.
        mStatusList = new ArrayList<Long>();
        for (UnitItem u : mItems) {
            mStatusList.add(u.getStatus());
        }
    }

    /**
     * Rebuilds mItems from mAllItems by a case-insensitive substring match on serial, for example
     * text "ab" keeps serial "XAB12"; empty text restores every item, and notifyDataSetChanged
     * rebinds the visible cards.
     */
    public void filter(String charText) {
        String filtertext = charText.toLowerCase(Locale.getDefault());
        mItems.clear();
        if (filtertext.length() == 0) {
            mItems.addAll(mAllItems);
        } else {
            for (UnitItem u : mAllItems) {
                if (u.getSerial().toLowerCase(Locale.getDefault()).contains(filtertext)) {
                    mItems.add(u);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                .cardview, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Copies the unit's values into the holder so the button listeners use this item and not
        // one the holder showed before.
        UnitItem unitItem = mItems.get(i);
        viewHolder.deviceName.setText(unitItem.getName());
        viewHolder.deviceSerial.setText(unitItem.getSerial());
        viewHolder.unitId = unitItem.getUnitID();
        viewHolder.alarmCode = unitItem.getAlarmCode();
        viewHolder.serial = unitItem.getSerial();
        viewHolder.batteryValue = unitItem.getBatteryLevel();
        viewHolder.settingsLocked = unitItem.isSettingLocked();

        long status = unitItem.getStatus();
        // UnitStatusList maps the status code to a type string; any type not listed in the switch
        // gives a transparent dot, and Inactive and Scrapped share the same grey.
        String localStatus = UnitStatusList.getUnitStatus(status).type;
        String unitInfo = unitItem.getLastUnitSettingsInfo();
        long protocolType = unitItem.getProtocolType();

        // Status-punkten

        switch (localStatus) {
            case "Ok": viewHolder.statusDot.setTextColor(mContext.getResources().getColor(R.color.green1)); break;
            case "Warning": viewHolder.statusDot.setTextColor(mContext.getResources().getColor(R.color.yellow1)); break;
            case "Error": viewHolder.statusDot.setTextColor(mContext.getResources().getColor(R.color.deep_red)); break;
            case "Progress": viewHolder.statusDot.setTextColor(mContext.getResources().getColor(R.color.blue)); break;
            case "Inactive": viewHolder.statusDot.setTextColor(mContext.getResources().getColor(R.color.grey2)); break;
            case "Scrapped": viewHolder.statusDot.setTextColor(mContext.getResources().getColor(R.color.grey2)); break;
            default: viewHolder.statusDot.setTextColor(mContext.getResources().getColor(R.color.transparent)); break;
        }

        // Battery level is bucketed into five icons by inclusive ranges, for example 100 lies
        // within 85 to 141 and shows iconbattery_p50; a null level shows iconbattery_pnull.
        if (viewHolder.batteryValue != null) {
            if (viewHolder.batteryValue >= 0 && viewHolder.batteryValue <= 27)
                viewHolder.batteryView.setImageResource(R.drawable.iconbattery_p0);
            else if (viewHolder.batteryValue >= 28 && viewHolder.batteryValue <= 84)
                viewHolder.batteryView.setImageResource(R.drawable.iconbattery_p25);
            else if (viewHolder.batteryValue >= 85 && viewHolder.batteryValue <= 141)
                viewHolder.batteryView.setImageResource(R.drawable.iconbattery_p50);
            else if (viewHolder.batteryValue >= 142 && viewHolder.batteryValue <= 198)
                viewHolder.batteryView.setImageResource(R.drawable.iconbattery_p75);
            else if (viewHolder.batteryValue >= 199 && viewHolder.batteryValue <= 255)
                viewHolder.batteryView.setImageResource(R.drawable.iconbattery_p100);
        }
        else
            viewHolder.batteryView.setImageResource(R.drawable.iconbattery_pnull);

        // Settings is enabled only for protocol type 0 with settings info present; every branch
        // sets both enabled state and colour because holders are reused and would otherwise keep
        // the previous unit's state.
        if (protocolType == 0) {
            if (unitInfo == null) {
                viewHolder.settingsButton.setEnabled(false);
                viewHolder.settingsButton.setTextColor(mContext.getResources().getColor(R.color.grey2));
            }
            else {
                viewHolder.settingsButton.setTextColor(mContext.getResources().getColor(R.color.blue));
                viewHolder.settingsButton.setEnabled(true);
            }
        }
        else {
            viewHolder.settingsButton.setEnabled(false);
            viewHolder.settingsButton.setTextColor(mContext.getResources().getColor(R.color.grey2));
        }

        // RSSI is shown as four dots in black, with more filled dots for higher values, for
        // example 10 falls in 8 to 11 and gives two filled dots; a null RSSI gives four empty dots
        // in grey.
        if (unitItem.getRssi() != null) {
            Double rssiValue = unitItem.getRssi();
            viewHolder.rssiValue.setTextColor(Color.BLACK);
            if (rssiValue >= 0 && rssiValue <= 7)
                viewHolder.rssiValue.setText("○○○●");
            else if (rssiValue >= 8 && rssiValue <= 11)
                viewHolder.rssiValue.setText("○○●●");
            else if (rssiValue >= 12 && rssiValue <= 18)
                viewHolder.rssiValue.setText("○●●●");
            else if (rssiValue >= 19 && rssiValue <= 254)
                viewHolder.rssiValue.setText("●●●●");
        }
        else {
            viewHolder.rssiValue.setTextColor(mContext.getResources().getColor(R.color.grey2));
            viewHolder.rssiValue.setText("○○○○");
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the count drops after filter() narrows it.
        return mItems.size();
    }
}
