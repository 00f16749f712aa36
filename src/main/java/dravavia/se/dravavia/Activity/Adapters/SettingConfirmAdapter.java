/*
 * Shows setting changes as cards, each a row of setting name, old value and new value taken from
 * one String array. The caller's list is kept by reference and read on every bind and count, and
 * each array must have at least three entries.
 */
package dravavia.se.dravavia.Activity.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import dravavia.se.dravavia.R;

public class SettingConfirmAdapter extends RecyclerView.Adapter<SettingConfirmAdapter.ViewHolder> {
    /**
     * Static, so every instance shares the context of the most recently built adapter;
     * onBindViewHolder reads its colours through it.
     */
    private static Context mContext;
    private View convertView;
    List<String[]> mItems;

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView settingChanged;
        public TextView oldValue;
        public TextView newValue;

        public ViewHolder (View itemView) {
            super(itemView);
            settingChanged = (TextView) itemView.findViewById(R.id.setting_changed);
            oldValue = (TextView) itemView.findViewById(R.id.from_value);
            newValue = (TextView) itemView.findViewById(R.id.to_value);
        }
    }

    public SettingConfirmAdapter(Context context, List list) {
        mContext = context;
        mItems = list;
    }

    @Override
    public SettingConfirmAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                .confirm_cardview,viewGroup,false);
        SettingConfirmAdapter.ViewHolder viewHolder = new SettingConfirmAdapter.ViewHolder(convertView);
        convertView.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SettingConfirmAdapter.ViewHolder viewHolder, int i) {
        // item[0] is the setting name, item[1] the old value and item[2] the new value.
        String[] item = mItems.get(i);
        viewHolder.settingChanged.setText(item[0]);
        // Om värdet saknas så skriv &mdash; istället
        if (item[1].equals("") || item[1].equals("\u2014")) {
            item[1] = "\u2014";
            viewHolder.oldValue.setTextColor(mContext.getResources().getColor(R.color.grey2));
        } else {
            // A reused holder may have shown a missing value
            viewHolder.oldValue.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }
        viewHolder.oldValue.setText(item[1]);
        viewHolder.newValue.setText(item[2]);
    }

    @Override
    public int getItemCount() {
        // Reads the list live, so items the caller adds count once the adapter is notified.
        return mItems.size();
    }

}
