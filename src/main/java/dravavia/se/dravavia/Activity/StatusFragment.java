/*
 * Shows one unit's details. It reads "id" and "batteryvalue" from its arguments, fetches the unit
 * through JsonHelpClass.getUnit, and fills in the serial number, status text, last contact time
 * and a coloured status dot. The status text and dot colour come from the list that UnitStatusList
 * holds, which MainActivity fills at login. The battery icon is chosen straight away from the
 * argument, while the rest waits for the callback, which checks that the fragment is still
 * attached. onCreateView casts its activity to MainActivity and calls setUpArrow, so it must be
 * hosted there as an inner screen.
 */
package dravavia.se.dravavia.Activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.simple.JSONObject;

import dravavia.se.dravavia.R;

public class StatusFragment extends Fragment {
    private long mId;
    private JSONObject unitObject;
    private String mSerialNumber,date;
    /**
     * Boxed, so it stays null when the answer is missing or unreadable; the callback uses that to
     * skip updating the views.
     */
    private Long status;
    private Double mBatteryValue;
    private RelativeLayout rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(
                R.layout.status, container, false);

        TextView statusText = (TextView) rootView.findViewById(R.id.status_value);
        TextView lastContactText = (TextView) rootView.findViewById(R.id.last_contact_value);
        TextView statusDot = (TextView) rootView.findViewById(R.id.status_dot);
        ImageView batteryView = (ImageView) rootView.findViewById(R.id.battery_value);

        //retrieve the arguments passed to this fragment
        Bundle bundle = this.getArguments();

        ((MainActivity) getActivity()).setUpArrow();

        if (bundle != null) {
            mId = bundle.getLong("id", 0);
            // -1 when no battery value was passed, which selects the empty-battery icon below.
            mBatteryValue = bundle.getDouble("batteryvalue", -1);

            JsonHelpClass jsonHelpClass = new JsonHelpClass(getActivity());
            jsonHelpClass.getUnit(mId, new JsonHelpClass.LoadJsonCallback() {
                @Override
                public void done(JSONObject result) {
                    if (result != null) {
                        // A failed cast or missing field lands in this catch; fields set before
                        // the failure keep their values.
                        try {

                            JSONObject data = (JSONObject) result.get("data");
                            unitObject = (JSONObject) data.get("unit");
                            mSerialNumber = (String) unitObject.get("serialNumber");
                            status = (Long) unitObject.get("status");
                            String json_date = (String) unitObject.get("lastContact");
                            date = getDate(json_date);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Nothing to show if the unit could not be read, or if the user has left
                        // the screen before the answer came
                        final Activity activity = getActivity();
                        if (status == null || activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                ((MainActivity) getActivity()).setActionbarTitle(mSerialNumber);

                                // Reads the same "status" field again from unitObject, which
                                // matches the status value set above.
                                long id = (Long) unitObject.get("status");
                                statusText.setText(getStatusString(id));

                                if (date != null) {
                                    Log.i("date", date);
                                    lastContactText.setText(date);
                                }
                                String type = UnitStatusList.getUnitStatus(status).type;
                                // The type string picks the dot colour; "Inactive" and "Scrapped"
                                // share the same grey.
                                switch (type) {
                                    case "Ok":
                                        statusDot.setTextColor(getActivity().getResources().getColor(R.color.green1));
                                        break;
                                    case "Warning":
                                        statusDot.setTextColor(getActivity().getResources().getColor(R.color.yellow1));
                                        break;
                                    case "Error":
                                        statusDot.setTextColor(getActivity().getResources().getColor(R.color.deep_red));
                                        break;
                                    case "Progress":
                                        statusDot.setTextColor(getActivity().getResources().getColor(R.color.blue));
                                        break;
                                    case "Inactive":
                                        statusDot.setTextColor(getActivity().getResources().getColor(R.color.grey2));
                                        break;
                                    case "Scrapped":
                                        statusDot.setTextColor(getActivity().getResources().getColor(R.color.grey2));
                                        break;
                                    default:
                                        statusDot.setTextColor(getActivity().getResources().getColor(R.color.transparent));
                                        break;
                                }
                            }
                        });

                    } else {
                        Log.e("status", "result is null");
                    }

                }
            });
        }
        /* Battery graphic */
        if (mBatteryValue < 0) {
            batteryView.setImageResource(R.drawable.iconbattery_pnull);
        } else if (mBatteryValue >= 0 && mBatteryValue <= 27) {
            batteryView.setImageResource(R.drawable.iconbattery_p0);
        } else if (mBatteryValue >= 28 && mBatteryValue <= 84) {
            batteryView.setImageResource(R.drawable.iconbattery_p25);
        } else if (mBatteryValue >= 85 && mBatteryValue <= 141) {
            batteryView.setImageResource(R.drawable.iconbattery_p50);
        } else if (mBatteryValue >= 142 && mBatteryValue <= 198) {
            batteryView.setImageResource(R.drawable.iconbattery_p75);
        } else if (mBatteryValue >= 199 && mBatteryValue <= 255) {
            batteryView.setImageResource(R.drawable.iconbattery_p100);
        }
        return rootView;
    }
    private String getDate(String input){
        // The pattern has no zone, so the time is read in the device's default time zone. parse
        // reads from the start of the text, so anything after the seconds is ignored.
        String formatString = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());

        Date date = null;
        try {
            date = format.parse(input);
        } catch (ParseException e) {
            Log.e("StatusFragment", "date = null");
        }
        // The output uses the medium date style and short time style of the default locale.
        return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, Locale.getDefault()).format(date);
    }

    private String getStatusString(long i){
        // Looks the status up through the host activity; an id not in the list yields an empty
        // description.
        UnitStatusList.UnitStatus  u  = ((MainActivity) getActivity()).getUnitStatus(i);
        return u.description;
    }

}
