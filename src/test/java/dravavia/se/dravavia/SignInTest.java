/*
 * Covers the sign-in paths: a first start without credentials, a refused pair typed in, and a
 * stored pair that is accepted or refused. Activities are built directly and results are handed
 * over by hand. Waits poll the main looper until the server's answers have been run.
 */
package dravavia.se.dravavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import dravavia.se.dravavia.Activity.LoginActivity;
import dravavia.se.dravavia.Activity.MainActivity;

public class SignInTest extends AppTestBase {
    /**
     * Builds a LoginActivity from the given intent and taps sign-in with the typed pair; the
     * server answer still has to be waited for.
     */
    private LoginActivity signIn(Intent intent, String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    /**
     * Each poll round also runs the 350 ms delayed handlers, because the dialog appears only after
     * them. The list is returned once it holds the server's three districts.
     */
    static ListView districtList(MainActivity main) {
        idleUntil(() -> {
            idleDelayed();
            return main.getFragmentManager().findFragmentByTag("DistrictDialog") != null;
        });
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("DistrictDialog");
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void firstStartSignsInAndAsksForADistrict() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no credentials stored, MainActivity starts LoginActivity for a result.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = signIn(intent, "anna", "north-7");
        idleUntil(login::isFinishing);
        assertEquals("anna", prefs().getString("username", null));
        assertEquals("north-7", prefs().getString("password", null));

        // RESULT_CANCELED is what a finish without setResult delivers, so this plays the login's
        // end back to MainActivity.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, districtList(main).getAdapter().getCount());
    }

    @Test
    public void wrongCredentialsAreNotKept() {
        LoginActivity login = signIn(new Intent(app, LoginActivity.class), "anna", "wrong");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.wrong_username_password), ShadowToast.getTextOfLatestToast());
        // A refusal keeps the sign-in screen open and removes both stored keys.
        assertFalse(login.isFinishing());
        assertFalse(prefs().contains("username"));
        assertFalse(prefs().contains("password"));
    }

    @Test
    public void storedCredentialsAskForADistrict() {
        MainActivity main = start("erik", "south-3", null);
        // Stored credentials skip the sign-in screen entirely.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(3, districtList(main).getAdapter().getCount());
    }

    @Test
    public void wrongStoredPasswordShowsTheToast() {
        start("erik", "north-7", null);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.wrong_username_password), ShadowToast.getTextOfLatestToast());
    }
}
