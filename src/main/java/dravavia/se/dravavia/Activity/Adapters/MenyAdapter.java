/*
 * Feeds the navigation drawer's RecyclerView with one header row followed by one row per title, so
 * the item count is the title count plus one. The view type picks the layout. The header is filled
 * from the stored preferences on every bind, with the constructor's name and district as
 * fallbacks. The header's change-district control calls back into MainActivity to open the
 * district dialog.
 */
package dravavia.se.dravavia.Activity.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dravavia.se.dravavia.Activity.MainActivity;
import dravavia.se.dravavia.R;

/**
 * The drawer menu: position 0 is a header with the username, the district and the change-district
 * option, the titles follow from position 1.
 */
public class MenyAdapter extends RecyclerView.Adapter<MenyAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private String[] mNavTitles;
    private String name;
    private String district;
    private Context mContext;
    private MainActivity mainActivity;

    /**
     * Holds the views of both layouts. Ids absent from the inflated layout come back null from
     * findViewById, so only the fields of the matching row type may be used.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView name;
        TextView district;
        View changeDistrict;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.rowText);
            name = (TextView) itemView.findViewById(R.id.name);
            district = (TextView) itemView.findViewById(R.id.district);
            changeDistrict = itemView.findViewById(R.id.change_district);
        }
    }

    public MenyAdapter(String[] titles, String name, String district, Context context, MainActivity mainActivity) {
        this.mNavTitles = titles;
        this.name = name;
        this.district = district;
        this.mContext = context;
        this.mainActivity = mainActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.meny_header : R.layout.meny_item;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            // Read again, they change after sign-in and when a district is chosen
            SharedPreferences pref = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            // A key missing from the preferences keeps the last value. The result is written back
            // to the fields, so later binds fall back to it.
            name = pref.getString("username", name);
            district = pref.getString("districtname", district);
            holder.name.setText(name);
            holder.district.setText(district);
            holder.changeDistrict.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.showDistrictDialog();
                }
            });
        } else {
            // Shifts by one past the header: with titles {A, B}, position 1 shows A and position 2
            // shows B.
            holder.textView.setText(mNavTitles[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        return mNavTitles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }
}
