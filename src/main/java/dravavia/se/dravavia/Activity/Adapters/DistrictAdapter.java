/*
 * Lists districts with their customer names through an ArrayAdapter and reports a tapped row back
 * to a DistrictDialog. filter() narrows shownData, which getCount and getView both read, and
 * notifyDataSetChanged makes the list redraw from it. Rows are recycled through a tag-stored
 * holder, and each row's click listener carries the district it was last bound to.
 */
package dravavia.se.dravavia.Activity.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dravavia.se.dravavia.Activity.DistrictDialog;
import dravavia.se.dravavia.Activity.Items.DistrictItem;
import dravavia.se.dravavia.R;

public class DistrictAdapter extends ArrayAdapter<DistrictItem> implements Filterable {

    private List<DistrictItem> shownData;
    private List<DistrictItem> allData;
    private DistrictDialog districtDialog;

    public DistrictAdapter(Context context, int resource, List<DistrictItem> objects, DistrictDialog dialog) {
        // The objects list is not passed to the superclass, so getCount and getView read
        // shownData instead of the ArrayAdapter's own list.
        super(context, resource);
        this.shownData = objects;
        this.allData = new ArrayList<>();
        this.allData.addAll(objects);
        this.districtDialog = dialog;
    }

    /**
     * shownData is the displayed list and is the caller's own. It is refilled from
     * allData, the full copy. Matches on name or customer name, case-insensitive; empty text
     * shows all.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        shownData.clear();
        if (charText.length() == 0) {
            shownData.addAll(allData);
        } else {
            for (DistrictItem item : allData) {
                if (item.Name.toLowerCase(Locale.getDefault()).contains(charText) || item.CustomerName.toLowerCase(Locale.getDefault()).contains(charText)) {
                    shownData.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Overridden because the superclass holds no items here; the list's size comes only from
     * shownData.
     */
    @Override
    public int getCount() {
        return this.shownData.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final DistrictItem districtItem = shownData.get(position);

        // A row is inflated only when no recycled view is passed in; a recycled view reuses the
        // ViewHolder stored in its tag, so findViewById runs once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.district_rowitem, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.district_name);
            viewHolder.customer = (TextView) convertView.findViewById(R.id.costumer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(districtItem.Name);
        viewHolder.customer.setText(districtItem.CustomerName);

        // The listener is set on every call so a recycled row reports the district it now shows;
        // the id is passed as a string, so DistrictId 12 becomes "12".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                districtDialog.saveDistrict(districtItem.Name, String.valueOf(districtItem.DistrictId));
            }
        });

        return convertView;
    }

    /**
     * Caches a row's two text views and is stored as the row view's tag.
     */
    private static class ViewHolder {
        TextView name;
        TextView customer;
    }
}
