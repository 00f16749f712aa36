package dravavia.se.dravavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dravavia.se.dravavia.Activity.MainActivity;
import unitserver.UnitServer;

/** Runs each test against a fresh server stand-in on the app's server_url. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    private UnitServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new UnitServer(app.getString(R.string.server_url));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("myPrefs", 0);
    }

    /** Stores what a sign-in (and a district choice, unless null) stores, and starts the app. */
    protected MainActivity start(String username, String password, String district) {
        SharedPreferences.Editor editor = prefs().edit().putString("username", username).putString("password", password);
        if (district != null) {
            editor.putString("district", district).putString("districtname", "Harbour");
        }
        editor.commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the app signed in at the Harbour district and waits for its unit cards. */
    protected MainActivity startAtUnitList() {
        MainActivity main = start("anna", "north-7", "10");
        idleUntil(() -> cards(main) != null && cards(main).getAdapter() != null);
        return main;
    }

    protected static RecyclerView cards(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.card_list);
    }

    /** The card of the unit at this position of the list, scrolled into view. */
    protected static View card(Activity activity, int position) {
        cards(activity).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return cards(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the status screen from the card at this position and waits for its serial as the title. */
    protected static void openStatus(MainActivity main, int position) {
        String serial = text(card(main, position), R.id.device_serial);
        card(main, position).findViewById(R.id.status_button).performClick();
        idleUntil(() -> serial.contentEquals(main.getSupportActionBar().getTitle()));
    }

    protected static void idleUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the handlers that the drawer and the dialog delay by 350 ms. */
    protected static void idleDelayed() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Whether a shown TextView in the tree has this text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
