/*
 * Exercises the drawer, the district dialog, logout and Back on MainActivity with the UnitServer
 * behind it. Each test starts from preferences written by AppTestBase and drives the views by
 * clicks. It then polls the main looper until the loaded cards or the next title appear. Drawer
 * rows follow MenyAdapter's layout, with the header at index 0 and the titles after it.
 */
package dravavia.se.dravavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import dravavia.se.dravavia.Activity.LoginActivity;
import dravavia.se.dravavia.Activity.MainActivity;

/** District choice, the drawer menu, logout and Back. */
public class MenuTest extends AppTestBase {
    /**
     * Builds a fresh row through the list adapter with no recycled view, so rows not laid out on
     * screen can be read too.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Child index, not adapter position; it matches MenyAdapter's positions only while the drawer
     * list is unscrolled.
     */
    private static View menu(MainActivity main, int position) {
        return ((RecyclerView) main.findViewById(R.id.RecyclerView)).getChildAt(position);
    }

    @Test
    public void districtDialogFiltersAndStoresTheChoice() {
        // No district is passed, so the app opens the district dialog on start.
        MainActivity main = start("anna", "north-7", null);
        ListView list = SignInTest.districtList(main);
        assertEquals("Harbour", text(row(list, 0), R.id.district_name));
        assertEquals("North Water", text(row(list, 0), R.id.costumer));

        EditText search = (EditText) list.getRootView().findViewById(R.id.search_dialog);
        search.setText("lake");
        assertEquals(1, list.getAdapter().getCount());
        // Each query leaves one district. The last one, "old", leaves the district whose choice is
        // checked next.
        search.setText("old");
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).performClick();

        assertEquals("11", prefs().getString("district", null));
        assertEquals("Old Town", prefs().getString("districtname", null));
        idleUntil(() -> cards(main) != null && cards(main).getAdapter() != null);
        assertEquals("SN-3001", text(card(main, 0), R.id.device_serial));
        assertEquals(1, cards(main).getAdapter().getItemCount());
        // The header shows the new name because MenyAdapter rereads districtname from the
        // preferences on each bind.
        assertEquals("Old Town", text(menu(main, 0), R.id.district));
    }

    @Test
    public void drawerHeaderChangesDistrictAndItemOpensTheList() {
        MainActivity main = startAtUnitList();
        assertEquals("anna", text(menu(main, 0), R.id.name));
        assertEquals("Harbour", text(menu(main, 0), R.id.district));

        menu(main, 0).findViewById(R.id.change_district).performClick();
        ListView list = SignInTest.districtList(main);
        // Row 2 of the unfiltered three-district list; its single unit is checked below.
        row(list, 2).performClick();
        idleUntil(() -> cards(main).getAdapter() != null && cards(main).getAdapter().getItemCount() == 1);
        assertEquals("SN-4001", text(card(main, 0), R.id.device_serial));

        openStatus(main, 0);
        // Position 1 is the first title, one past the header. idleDelayed then runs the drawer's
        // delayed handlers before the list is awaited.
        menu(main, 1).performClick();
        idleDelayed();
        idleUntil(() -> cards(main) != null && cards(main).getAdapter() != null);
        assertEquals("Units", main.getSupportActionBar().getTitle());
    }

    @Test
    public void logoutClearsCredentialsAndRestarts() {
        MainActivity main = startAtUnitList();
        main.findViewById(R.id.menu_footer).performClick();
        assertFalse(prefs().contains("username"));
        assertFalse(prefs().contains("password"));
        assertFalse(prefs().contains("district"));

        // A new MainActivity built from the restart intent, with the credentials gone, must send
        // the user to the sign-in screen.
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backReturnsFromStatusThenAsksToExit() {
        MainActivity main = startAtUnitList();
        openStatus(main, 0);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.DrawerLayout);
        // The status screen locks the drawer closed, and Back to the list must unlock it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));

        main.onBackPressed();
        idleUntil(() -> cards(main) != null && cards(main).getAdapter() != null);
        assertEquals("Units", main.getSupportActionBar().getTitle());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));

        // A second Back on the list asks before exiting, and only the positive button finishes the
        // activity.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(exit.getWindow().getDecorView(), app.getString(R.string.exit_confirmation)));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(main::isFinishing);
    }
}
