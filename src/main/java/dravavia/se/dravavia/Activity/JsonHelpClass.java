/*
 * Sends HTTP POST requests to server endpoints and hands each parsed JSON reply to the caller's
 * LoadJsonCallback. Each public request method starts a new thread. That thread takes requestLock,
 * writes the url, command, loading message and, for list requests, the list flag into shared
 * fields, then creates a JsonSendReceiveClass task. The task's field initializers copy those
 * fields and its initializer block releases the lock, so a request made close behind cannot
 * overwrite them first. The thread then blocks for the task's result and calls done on itself,
 * passing null if the request failed inside the task. Each request carries the login read from
 * shared preferences, and non-list requests show a progress dialog on the hosting activity.
 */
package dravavia.se.dravavia.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import dravavia.se.dravavia.R;

/**
 * This class help with utility functions, like Http request to server
 */
class JsonHelpClass extends Activity {

    /**
     * username and password are refilled by readFromSharedPref in each task just before its body
     * is built.
     */
    private String username, password, url, command, loadingMessage;
    private String serverUrl;
    /**
     * The hosting activity, used for resources, shared preferences, dialogs and posting work to
     * its UI thread.
     */
    private Activity mContext;

    /* Check if input is a list or not which requires some changes */
    private boolean inputIsList = false;

    /* Held from the moment a request sets the fields above until its task has taken them,
       so that requests made close together each keep their own */
    private final ReentrantLock requestLock = new ReentrantLock();

    /* Constructor */
    public JsonHelpClass(Activity activity) {

        super();
        this.mContext = activity;

        // Read once; each request appends its own endpoint path to it.
        serverUrl = mContext.getResources().getString(R.string.server_url);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /* Interface to return json objects through interfaces */
    interface LoadJsonCallback {

        /**
         * Called on the request's worker thread, not the UI thread; result is null when the
         * request failed inside the task.
         */
        void done(JSONObject result);
    }

    /* These methods initiates the Async class and performs the HTTP post's to server
       They also take interfaces as arguments elsewhere are the returned objects accessible */

    public void getDistricts(final LoadJsonCallback callback) {

        // A new thread per call, so the blocking get below never holds up the caller.
        new Thread() {

            @Override
            public void run() {

                // The lock is released only in JsonSendReceiveClass's initializer block, so every
                // path that takes it must go on to create exactly one task on this same thread.
                requestLock.lock();
                url = serverUrl + "/District.ashx";
                command = "GetDistricts";
                loadingMessage = mContext.getResources().getString(R.string.loading_districts);

                try {

                    // get blocks this thread until doInBackground returns, so done receives that
                    // value.
                    JSONObject returnObject = new JsonSendReceiveClass().execute().get();
                    callback.done(returnObject);

                } catch (Exception e) {
                    // An exception from execute, get or the callback itself is only printed; done
                    // is not called again.
                    e.printStackTrace();
                }
            }
        }
                .start();
    }

    /**
     * The body gets "unitId" and "settingValues", the latter JSON text carried as a string value.
     */
    public void updateUnitSettingProfile(final String deviceId, final String settingValues, final LoadJsonCallback callback) {

        new Thread() {

            @Override
            public void run() {

                requestLock.lock();
                url = serverUrl + "/UnitSettings.ashx";
                command = "UpdateUnitSettingsForUnit";
                loadingMessage = mContext.getResources().getString(R.string.sending_settings);

                try {

                    JSONObject returnObject = new JsonSendReceiveClass("unitId", deviceId, "settingValues", settingValues).execute().get();
                    callback.done(returnObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
                .start();
    }

    /**
     * Sends only the command and the authentication block.
     */
    public void getCustomers(final LoadJsonCallback callback) {

        new Thread() {

            @Override
            public void run() {

                requestLock.lock();
                url = serverUrl + "/Customer.ashx";
                command = "GetCustomers";
                loadingMessage = mContext.getResources().getString(R.string.loading);

                try {

                    JSONObject returnObject = new JsonSendReceiveClass().execute().get();
                    callback.done(returnObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
                .start();
    }

    /**
     * The id goes in as one string under "customerIds".
     */
    public void getUnits(final String id, final LoadJsonCallback callback) {

        new Thread() {

            @Override
            public void run() {

                requestLock.lock();
                url = serverUrl + "/Unit.ashx";
                command = "GetUnits";
                loadingMessage = mContext.getResources().getString(R.string.loading);

                try {

                    JSONObject returnObject = new JsonSendReceiveClass("customerIds", id).execute().get();
                    callback.done(returnObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
                .start();
    }

    /**
     * The id is sent under "districtId".
     */
    public void getUnitsForDistrict(final String id, final LoadJsonCallback callback) {

        new Thread() {

            @Override
            public void run() {

                requestLock.lock();
                url = serverUrl + "/Unit.ashx";
                command = "GetUnitsForDistrict";
                loadingMessage = mContext.getResources().getString(R.string.loading_units);

                try {

                    JSONObject returnObject = new JsonSendReceiveClass("districtId", id).execute().get();
                    callback.done(returnObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
                .start();
    }

    /**
     * The numeric id is sent as its decimal string under "unitId".
     */
    public void getUnit(final long id, final LoadJsonCallback callback) {

        new Thread() {

            @Override
            public void run() {

                requestLock.lock();
                url = serverUrl + "/Unit.ashx";
                command = "GetUnit";
                loadingMessage = mContext.getResources().getString(R.string.loading);

                try {

                    JSONObject returnObject = new JsonSendReceiveClass("unitId", String.valueOf(id)).execute().get();
                    callback.done(returnObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
                .start();
    }

    /**
     * The flag is set while the lock is held; the task copies it and resets the shared field, so
     * only this request sends the list and skips the progress dialog.
     */
    public void getUnitsBySerialNumbers(final ArrayList serial, final LoadJsonCallback callback) {

        new Thread() {

            @Override
            public void run() {

                requestLock.lock();
                inputIsList = true;

                url = serverUrl + "/Unit.ashx";
                command = "GetUnitsBySerialNumbers";
                loadingMessage = mContext.getResources().getString(R.string.loading);

                try {

                    JSONObject returnObject = new JsonSendReceiveClass("serialNumbers", serial).execute().get();
                    callback.done(returnObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
                .start();
    }

    /**
     * Sends the same "serialNumbers" list field, also without a progress dialog.
     */
    public void checkUnitStatus(final ArrayList list, final LoadJsonCallback callback) {

        new Thread() {

            @Override
            public void run() {

                requestLock.lock();
                inputIsList = true;

                url = serverUrl + "/Unit.ashx";
                command = "CheckUnitStatus";
                loadingMessage = mContext.getResources().getString(R.string.loading);

                try {

                    JSONObject returnObject = new JsonSendReceiveClass("serialNumbers", list).execute().get();
                    callback.done(returnObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
                .start();
    }

    /**
     * Sends "language" and shows the logging-in message while it waits.
     */
    public void getUnitStatusList(final String language, final LoadJsonCallback callback) {

        new Thread() {

            @Override
            public void run() {

                requestLock.lock();
                url = serverUrl + "/Unit.ashx";
                command = "GetUnitStatusList";
                loadingMessage = mContext.getResources().getString(R.string.logging_in);

                try {

                    JSONObject returnObject = new JsonSendReceiveClass("language", language).execute().get();
                    callback.done(returnObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
                .start();
    }

    /**
     * The id is sent as a string under "profileId".
     */
    public void getSetting(final long id, final LoadJsonCallback callback) {

        new Thread() {

            @Override
            public void run() {

                requestLock.lock();
                url = serverUrl + "/UnitSettings.ashx";
                command = "GetSettingProfile";
                loadingMessage = mContext.getResources().getString(R.string.loading_settings);

                try {

                    JSONObject returnObject = new JsonSendReceiveClass("profileId", String.valueOf(id)).execute().get();
                    callback.done(returnObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
                .start();
    }

    /**
     * The id is sent as a string under "unitId" to the settings endpoint.
     */
    public void getUnitSettingsForUnit(final long id, final LoadJsonCallback callback) {

        new Thread() {

            @Override
            public void run() {

                requestLock.lock();
                url = serverUrl + "/UnitSettings.ashx";
                command = "GetUnitSettingsForUnit";
                loadingMessage = mContext.getResources().getString(R.string.loading_settings);

                try {

                    JSONObject returnObject = new JsonSendReceiveClass("unitId", String.valueOf(id)).execute().get();
                    callback.done(returnObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
                .start();
    }

    /**
     * One POST per instance; the execute parameters go unused, and the body comes from the
     * constructor inputs and the copied fields.
     */
    class JsonSendReceiveClass extends AsyncTask<String, Integer, JSONObject> {

        private ProgressDialog pDialog;
        /**
         * Description and value pairs; a pair whose value is null is left out of the body.
         */
        private String input, inputDescription;
        private String input2, inputDescription2;
        private String input3, inputDescription3;
        private SharedPreferences mPref;
        /**
         * Written to the body only when the copied list flag is true, and then always under the
         * key "serialNumbers".
         */
        private ArrayList list;

        /* This request's own url, command, message and list flag, taken when it is made */
        private final String url = JsonHelpClass.this.url, command = JsonHelpClass.this.command,
                loadingMessage = JsonHelpClass.this.loadingMessage;
        private boolean inputIsList = JsonHelpClass.this.inputIsList;

        {
            // Java runs field initializers and initializer blocks in textual order before the
            // constructor body, so the copies above are taken before the shared flag is reset and
            // the lock released.
            JsonHelpClass.this.inputIsList = false;
            // ReentrantLock must be released by the thread that holds it; the task is built on the
            // same worker thread that locked it.
            requestLock.unlock();
        }

        /* Constructors that takes in inputs to write in the post message */
        /* input descriptions are the names in which you find them */

        public JsonSendReceiveClass(String inputDescription, String input) {

            super();
            this.input = input;
            this.inputDescription = inputDescription;

        }

        public JsonSendReceiveClass(String inputDescription, String input, String inputDescription2, String input2) {

            super();
            this.input = input;
            this.inputDescription = inputDescription;

            this.input2 = input2;
            this.inputDescription2 = inputDescription2;

        }

        public JsonSendReceiveClass(String inputDescription, String input, String inputDescription2, String input2, String inputDescription3, String input3) {

            super();
            this.input = input;
            this.inputDescription = inputDescription;

            this.input2 = input2;
            this.inputDescription2 = inputDescription2;

            this.input3 = input3;
            this.inputDescription3 = inputDescription3;

        }

        /**
         * Only the list is used; input stays null, so this description is not written to the body.
         */
        public JsonSendReceiveClass(String inputDescription, ArrayList input) {

            super();
            this.list = input;
            this.inputDescription = inputDescription;

        }

        /* Constructor without any input parameters */

        public JsonSendReceiveClass() {

            super();

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            try {

                // Dialog creation is posted to the activity's UI thread, so it may show after
                // doInBackground has already started.
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (!inputIsList) {

                            pDialog = new ProgressDialog(mContext);
                            // Set progress dialog message
                            pDialog.setMessage(loadingMessage);
                            // Not cancelable: it closes only through onPostExecute.
                            pDialog.setCancelable(false);
                            // Show progress dialog
                            pDialog.show();

                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            HttpClient httpClient = new DefaultHttpClient();
            // Limits establishing the connection to 10000 ms.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); // Timeout Limit

            HttpPost httpPost = null;

            try {

                httpPost = new HttpPost(url);

                // Put the input params into a new json object
                JSONObject sendObjectJson = new JSONObject();
                // The body has the form {"command":...,
                // "authentication":{"username":...,"password":...}, named fields..., optional
                // "serialNumbers":[...]}.
                sendObjectJson.put("command", command);

                // Credentials are read again for each request, so a changed login applies to the
                // next one.
                readFromSharedPref();

                JSONObject authenticationObject = new JSONObject();
                authenticationObject.put("username", username);
                authenticationObject.put("password", password);

                sendObjectJson.put("authentication", authenticationObject);

                /* check if inputs are not null and put them in json object */
                if (input != null) {
                    sendObjectJson.put(inputDescription, input);
                }

                if (input2 != null) {
                    sendObjectJson.put(inputDescription2, input2);
                }

                if (input3 != null) {
                    sendObjectJson.put(inputDescription3, input3);
                }

                if (inputIsList) {
                    sendObjectJson.put("serialNumbers", list);
                }

                StringEntity se = new StringEntity(sendObjectJson.toString());
                // Log only the command, the request body carries the credentials
                Log.i("Send", String.valueOf(command));
                httpPost.addHeader("content-type", "application/x-www-form-urlencoded");
                httpPost.setEntity(se);

                HttpResponse httpResponse = httpClient.execute(httpPost);

                // The reply must be a UTF-8 JSON object at top level; anything else throws in the
                // parse or cast and ends in the catch below.
                if (httpResponse != null) {
                    // Create a json object from the received response
                    InputStream input = httpResponse.getEntity().getContent();

                    JSONObject jsonObject;
                    JSONParser parser = new JSONParser();

                    jsonObject = (JSONObject) parser.parse(new InputStreamReader(input, "UTF-8"));

                    Log.i("Response", jsonObject.toString());

                    return jsonObject;

                }


            } catch (Exception e) {
                // Any failure (connecting, parsing or casting) is printed, shown as a toast with
                // the exception text, and ends in a null return.
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    public void run() {

                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });

                Log.i("Error", "error");
            }

            // Return the Json Object
            return null;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(JSONObject result) {

            // The null check covers list requests, which never create a dialog, and the case where
            // the posted show has not run yet.
            mContext.runOnUiThread(new Runnable() {

                @Override public void run() {

                    if (pDialog != null && pDialog.isShowing()) {

                        pDialog.dismiss();
                    }
                }
            });

            super.onPostExecute(result);
        }

        private void readFromSharedPref() {

            // Missing keys give null, which goes into the body as JSON null.
            mPref = mContext.getSharedPreferences("myPrefs", MODE_PRIVATE);

            username = mPref.getString("username", null);
            password = mPref.getString("password", null);

        }

    }

}
