/*
 * Drives a full launch in one JUnit method, with a UnitServer listening on the app's server_url.
 * Each round builds the activity named by the current intent and runs the main looper for a while,
 * so server answers and posted work land. It then takes the next activity that one started, and
 * the last activity built is the one captured. The server is stopped in a finally block, so a
 * failed round still stops it.
 */
package dravavia.se.dravavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unitserver.UnitServer;

/**
 * The app's start under Robolectric, its host here (not part of the test run): launches the app as
 * the launcher does, against the server stand-in, brings up each activity it starts, then prints the
 * texts on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnitServer server = new UnitServer(app.getString(R.string.server_url));
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity shown = null;
            while (intent != null) {
                shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                // 100 rounds of idle plus a 20 ms sleep give about 2 s for requests answered off
                // the main thread to post back.
                for (int i = 0; i < 100; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                // This is null when the activity started nothing, which ends the loop with shown
                // still set.
                intent = shadowOf(shown).getNextStartedActivity();
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("Screen of " + shown.getClass().getSimpleName() + ":");
            print(root);
            // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
            // render real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, so an empty field hinted Search shows as
            // [Search].
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
