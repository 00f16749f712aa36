/*
 * Collects a username and password and tests them against the server before letting the user in. A
 * tap on sign-in stores both in the shared preferences first, then loads the unit status list in
 * the device language as the check. An ok answer fills UnitStatusList and finishes on the UI
 * thread. Any other answer removes the stored pair and shows a toast, leaving the screen open for
 * another try.
 */
package dravavia.se.dravavia.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import dravavia.se.dravavia.R;

/**
 * Sign-in screen that MainActivity starts when no credentials are stored. The credentials are kept
 * only when the server accepts them; finishing gives MainActivity result code 0, "login finished".
 */
public class LoginActivity extends AppCompatActivity {
    private SharedPreferences mPref;
    private EditText mUsername, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);
        Button signIn = (Button) findViewById(R.id.sign_in_button);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /* Stores the credentials, which every request sends, and checks them by loading the status list */
    private void login() {
        // Kept in a field because the callback's failure branch needs the same preferences to undo
        // the write.
        mPref = getSharedPreferences("myPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString("username", mUsername.getText().toString());
        editor.putString("password", mPassword.getText().toString());
        // apply updates the in-memory preferences at once, so the request made next already sees
        // the new pair.
        editor.apply();

        JsonHelpClass mJsonHelpClass = new JsonHelpClass(this);
        mJsonHelpClass.getUnitStatusList(Locale.getDefault().getLanguage(), new JsonHelpClass.LoadJsonCallback() {
            @Override
            public void done(JSONObject result) {
                // A null answer is treated like a refusal.
                if (result != null && (Boolean) result.get("ok")) {
                    JSONObject data = (JSONObject) result.get("data");
                    UnitStatusList.addData((JSONArray) data.get("status"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else {
                    // Both keys are removed, so a refused pair is never left stored.
                    SharedPreferences.Editor editor = mPref.edit();
                    editor.remove("username");
                    editor.remove("password");
                    editor.apply();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.wrong_username_password), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
