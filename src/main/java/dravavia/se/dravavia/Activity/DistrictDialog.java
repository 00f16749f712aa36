/*
 * Lets the user pick a district: it fetches customers and districts with two separate helper
 * requests, labels each district with its customer's name and shows them in a filterable list.
 * Both callbacks run on worker threads; the customersLoaded latch makes the district callback wait
 * until the customer callback has finished, even when that failed, so the name lookup sees the
 * complete customer list. The adapter is attached on the UI thread, and the search box filters
 * through it. When a row is chosen, saveDistrict stores the district in shared preferences and
 * asks MainActivity to show that district's units.
 */
package dravavia.se.dravavia.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import dravavia.se.dravavia.Activity.Adapters.DistrictAdapter;
import dravavia.se.dravavia.Activity.Items.DistrictItem;
import dravavia.se.dravavia.R;

/**
 * Dialog style class for getting a list of customers and districts in a server request
 * User chooses a specific district to check
 */
public class DistrictDialog extends DialogFragment {

    private ListView mDistrictList;
    private DistrictAdapter districtAdapter;
    /**
     * Each entry holds "name" (String) and "id" (Long); written by the customer thread and read by
     * the district thread only after the latch opens.
     */
    private ArrayList<Dictionary> customers;
    /**
     * Passed to the adapter so a row can call back into saveDistrict.
     */
    private DistrictDialog districtDialog;
    private EditText search;
    private ArrayList<DistrictItem> districtItems;
    // The districts take their customer's name, so they wait for the customers
    private final CountDownLatch customersLoaded = new CountDownLatch(1);


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get a reference of the dialog to pass on to listview
        districtDialog = this;

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Lists that are filled once the server responds
        customers = new ArrayList<Dictionary>();
        // Both lists are recreated on each onCreateDialog, so a rebuilt dialog starts empty.
        districtItems = new ArrayList<DistrictItem>();

        View view = getActivity().getLayoutInflater().inflate(R.layout.district_dialog, null);

        mDistrictList = (ListView) view.findViewById(R.id.listview);
        search = (EditText) view.findViewById(R.id.search_dialog);

        // Each request uses its own helper instance, so each has its own shared request fields and
        // lock.
        JsonHelpClass loadCustomersJson = new JsonHelpClass(getActivity());

        loadCustomersJson.getCustomers(new JsonHelpClass.LoadJsonCallback() {

            @Override
            public void done(JSONObject result) {
                // The districts wait for this, also when the answer cannot be read
                try {
                    // On a null result no customers are added and the districts keep their names
                    // unset.
                    if (result != null) {

                        // Expects a reply shaped as {"data":{"customers":[...]}}.
                        JSONArray jsonArray = (JSONArray) ( (JSONObject) result.get("data") ).get("customers");

                        for (int j = 0; j < jsonArray.size(); j++) {

                            JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                            String customerName = (String) jsonObject.get("customerName");
                            // json-simple parses integral numbers as Long, hence the unboxing
                            // cast.
                            long customerId = (long) jsonObject.get("customerId");

                            Dictionary dict = new Hashtable();
                            dict.put("name", customerName);
                            dict.put("id", customerId);

                            Log.i("dict", dict.toString());

                            customers.add(dict);

                        }

                    }
                } finally {
                    customersLoaded.countDown();
                }

            }
        });

        JsonHelpClass jsonHelpClass = new JsonHelpClass(getActivity());
        jsonHelpClass.getDistricts(new JsonHelpClass.LoadJsonCallback() {

            @Override
            public void done(JSONObject result) {
                try {
                    // Blocks only this worker thread; if interrupted, the list is never shown.
                    customersLoaded.await();
                } catch (InterruptedException e) {
                    return;
                }

                // Unlike the customer reply this one is not null-checked: a null result throws
                // here, the helper's thread prints it and the list stays empty.
                JSONArray jsonArray = (JSONArray) ( (JSONObject) result.get("data") ).get("districts");

                for (int j = 0; j < jsonArray.size(); j++) {

                    JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                    String districtName = (String) jsonObject.get("districtName");
                    long districtId = (long) jsonObject.get("districtId");
                    long customerId = (long) jsonObject.get("customerId");

                    DistrictItem districtItem = new DistrictItem(districtName, districtId, customerId);
                    districtItems.add(districtItem);

                    }

                // Matches each district to customers by id; with customerId 7, the customer whose
                // "id" is 7 gives its name. If ids repeat, the last match wins; with no match the
                // name stays as DistrictItem set it.
                for(int i = 0; i < districtItems.size(); i++) {

                    DistrictItem d = districtItems.get(i);

                    for(Dictionary dict : customers) {

                        if ((long) dict.get("id") == d.CustomerId) {

                            d.CustomerName = (String)dict.get("name");
                            districtItems.set(i, d);

                        }
                    }

                }

                // The adapter and list view are UI objects, so they are created and set on the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        // Add the array adapter to the list view in the dialog
                        districtAdapter = new DistrictAdapter(getActivity().getApplicationContext(), R.layout.district_rowitem, districtItems, districtDialog);
                        districtAdapter.addAll(districtItems);
                        mDistrictList.setAdapter(districtAdapter);

                        districtAdapter.notifyDataSetChanged();

                    }// public void run()
                });

                // Each keystroke filters by the whole current text.
                search.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Typing before the UI runnable has set districtAdapter makes this call
                        // throw; the exception is printed and that keystroke does not filter.
                        try {
                            districtAdapter.filter(s.toString());
                            districtAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {}

                });

            }
        });
        // The dialog is returned right away with an empty list; the list fills in when the replies
        // arrive.
        builder.setView(view);

        // Create the AlertDialog object and return it
        return builder.create();

    }// public Dialog onCreateDialog(Bundle savedInstanceState)

    //METHOD TO HIDE KEYBOARD
    public void hideSoftKeyboard() {

        // get a keyboard handler
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        // hide the keyboard
        inputMethodManager.hideSoftInputFromWindow(getActivity()
                .getCurrentFocus().getWindowToken(), 0);

    }

    /* save all settings here when selected from listadapter */
    public void saveDistrict(String districtname, String districtId) {

        // "myPrefs" is the same private file from which JsonHelpClass reads the login; the
        // district id is stored as a string.
        SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("myPrefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("districtname", districtname);
        editor.putString("district", districtId);
        // commit writes synchronously, so the MainActivity calls below already see the new
        // district.
        editor.commit();

        // The list may show already: let selectItem replace it with the new district's units
        ((MainActivity) getActivity()).setActiveFragment(0);
        ((MainActivity) getActivity()).selectItem(1);
        ((MainActivity) getActivity()).updateAdapter();

        // The dialog is dismissed only after MainActivity has been told to switch.
        dismiss();

    }//saveDistrict()

}
