/*
 * Checks the unit cards, the status screen, and the settings flow through apply, confirm and send,
 * against the UnitServer's fixed units. Helpers read colors, drawable resource ids and table
 * fields from the screen. They wait on concrete signs of loading: an adapter on the card list, ten
 * rows in the first settings table, the confirm list, or an expected toast. The last test binds
 * CardAdapter directly to sweep the battery and signal thresholds without the server.
 */
package dravavia.se.dravavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import dravavia.se.dravavia.Activity.Adapters.CardAdapter;
import dravavia.se.dravavia.Activity.Items.UnitItem;
import dravavia.se.dravavia.Activity.MainActivity;

/** The unit list, status, settings, confirm and send. */
public class UnitsTest extends AppTestBase {
    private int color(int id) {
        return app.getColor(id);
    }

    /**
     * Returns the resource id the ImageView's drawable was made from, as recorded by Robolectric's
     * shadow, so icons compare as R.drawable ids.
     */
    private static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes the row at that index of the table and the EditText inside it.
     */
    private static EditText row(MainActivity main, int table, int row) {
        return (EditText) ((TableLayout) main.findViewById(table)).getChildAt(row).findViewById(R.id.editTextTestalarm);
    }

    /**
     * The apply button's background color shows whether anything differs from the loaded values:
     * grey2 when nothing does, blue when something does.
     */
    private static int background(MainActivity main) {
        return ((ColorDrawable) main.findViewById(R.id.apply_button).getBackground()).getColor();
    }

    private MainActivity settingsOf(int position) {
        MainActivity main = startAtUnitList();
        openSettings(main, position);
        return main;
    }

    private static void openSettings(MainActivity main, int position) {
        card(main, position).findViewById(R.id.settings_button).performClick();
        idleUntilLoaded(main);
    }

    /**
     * Ten rows in the first table mark the settings as loaded.
     */
    private static void idleUntilLoaded(MainActivity main) {
        idleUntil(() -> main.findViewById(R.id.my_table) != null
                && ((TableLayout) main.findViewById(R.id.my_table)).getChildCount() == 10);
    }

    private static void apply(MainActivity main) {
        main.findViewById(R.id.apply_button).performClick();
        idleUntil(() -> main.findViewById(R.id.confirm_view) != null);
    }

    private void confirm(MainActivity main, int toast) {
        main.findViewById(R.id.confirm_button).performClick();
        // Polls until the latest toast is the given string, the sign that the send got its answer.
        idleUntil(() -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unitListShowsTheDistrictsUnitsAndFiltersBySerial() {
        MainActivity main = startAtUnitList();
        assertEquals("Units", main.getSupportActionBar().getTitle());
        assertEquals(4, cards(main).getAdapter().getItemCount());
        View first = card(main, 0);
        assertEquals("Pump station", text(first, R.id.device_name));
        assertEquals("SN-1001", text(first, R.id.device_serial));
        assertEquals(color(R.color.green1), ((TextView) first.findViewById(R.id.thumbnail)).getCurrentTextColor());
        assertEquals(R.drawable.iconbattery_p100, icon(first, R.id.battery));
        assertEquals("●●●●", text(first, R.id.rssi_value));
        assertTrue(first.findViewById(R.id.settings_button).isEnabled());

        ((EditText) main.findViewById(R.id.search)).setText("sn-20");
        // The lowercase query still matches the upper-case serials, leaving 2 of the 4 cards with
        // SN-2003 first.
        assertEquals(2, cards(main).getAdapter().getItemCount());
        assertEquals("SN-2003", text(card(main, 0), R.id.device_serial));
    }

    @Test
    public void statusScreenShowsTheUnit() {
        MainActivity main = startAtUnitList();
        openStatus(main, 1);
        assertEquals("SN-1002", main.getSupportActionBar().getTitle());
        assertEquals("Low battery", text(main.getWindow().getDecorView(), R.id.status_value));
        // Builds the expected text with the default locale's medium date and short time format.
        String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new GregorianCalendar(2026, 11, 15, 17, 5).getTime());
        assertEquals(date, text(main.getWindow().getDecorView(), R.id.last_contact_value));
        assertEquals(color(R.color.yellow1), ((TextView) main.findViewById(R.id.status_dot)).getCurrentTextColor());
        assertEquals(R.drawable.iconbattery_p50, icon(main.getWindow().getDecorView(), R.id.battery_value));
    }

    /** Lets the server answer, then runs what the answer posted to the screen. */
    private static void waitForAnswer() throws InterruptedException {
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusScreenOutlivesAnEarlyBackAndARefusedAnswer() throws Exception {
        MainActivity main = startAtUnitList();
        // Back is pressed after the request went out but before its answer runs on the main
        // looper. The answer then arrives for a screen already gone and must not break the list.
        card(main, 1).findViewById(R.id.status_button).performClick();
        main.getFragmentManager().executePendingTransactions();
        Thread.sleep(1000);
        main.onBackPressed();
        main.getFragmentManager().executePendingTransactions();
        waitForAnswer();
        idleUntil(() -> cards(main) != null && cards(main).getAdapter() != null);
        assertEquals("Units", main.getSupportActionBar().getTitle());

        // A changed stored password makes the server refuse, and the status field must stay empty.
        prefs().edit().putString("password", "changed").commit();
        card(main, 1).findViewById(R.id.status_button).performClick();
        waitForAnswer();
        assertEquals("", text(main.getWindow().getDecorView(), R.id.status_value));
    }

    @Test
    public void settingsScreenLoadsAndOnlyAnEditEnablesApply() {
        MainActivity main = settingsOf(0);
        SeekBar volume = (SeekBar) main.findViewById(R.id.intensitySlider);
        // Progress 4 shows as 5, because the shown volume is the progress plus one.
        assertEquals(4, volume.getProgress());
        assertEquals("5", text(main.getWindow().getDecorView(), R.id.slider_text));
        assertEquals("112", row(main, R.id.my_table, 0).getText().toString());
        assertEquals("24", row(main, R.id.test_alarm_table, 0).getText().toString());
        assertEquals("5", row(main, R.id.alarm_recharge_table, 0).getText().toString());
        assertFalse(row(main, R.id.my_table, 8).isEnabled());
        assertEquals(color(R.color.grey2), background(main));

        row(main, R.id.my_table, 1).setText("555");
        assertEquals(color(R.color.blue), background(main));
        volume.setProgress(6);
        // Apply stays blue while the volume still differs from the loaded 4 and turns grey once it
        // is back. The color therefore follows a comparison with the loaded values, not a flag set
        // by the first edit.
        row(main, R.id.my_table, 1).setText("");
        assertEquals(color(R.color.blue), background(main));
        volume.setProgress(4);
        assertEquals(color(R.color.grey2), background(main));

        main.findViewById(R.id.apply_button).performClick();
        // With nothing changed, apply only shows a toast and never opens the confirm list.
        assertEquals(app.getString(R.string.no_changes), ShadowToast.getTextOfLatestToast());
        assertNull(main.findViewById(R.id.confirm_button));
    }

    @Test
    public void lockedUnitShowsTheOverlay() {
        MainActivity main = settingsOf(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.locked_dialog).getVisibility());
        assertFalse(main.findViewById(R.id.intensitySlider).isEnabled());
        assertFalse(row(main, R.id.my_table, 0).isEnabled());
        // A locked unit shows a dash in place of its values.
        assertEquals("—", row(main, R.id.my_table, 0).getText().toString());
    }

    @Test
    public void confirmedChangeIsSentAndLoadedAgain() {
        MainActivity main = settingsOf(0);
        ((SeekBar) main.findViewById(R.id.intensitySlider)).setProgress(6);
        row(main, R.id.my_table, 0).setText("999");
        apply(main);
        // The confirm list shows the volume change first, as 5 to 7 for progress 4 to 6, then
        // alarm code A from 112 to 999.
        View volume = ((RecyclerView) main.findViewById(R.id.confirm_view)).getChildAt(0);
        assertEquals(app.getString(R.string.speaker_volume), text(volume, R.id.setting_changed));
        assertEquals("5", text(volume, R.id.from_value));
        assertEquals("7", text(volume, R.id.to_value));
        View change = ((RecyclerView) main.findViewById(R.id.confirm_view)).getChildAt(1);
        assertEquals(app.getString(R.string.alarmcode) + " A", text(change, R.id.setting_changed));
        assertEquals("112", text(change, R.id.from_value));
        assertEquals("999", text(change, R.id.to_value));

        confirm(main, R.string.ok_send_settings);
        idleUntil(() -> cards(main) != null && cards(main).getAdapter() != null);
        // After the send the app is back on the list, with one back-stack entry and an unlocked
        // drawer.
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.DrawerLayout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        // Reopening settings loads from the server, so 999 and progress 6 show that the change was
        // stored.
        openSettings(main, 0);
        assertEquals("999", row(main, R.id.my_table, 0).getText().toString());
        assertEquals(6, ((SeekBar) main.findViewById(R.id.intensitySlider)).getProgress());
    }

    @Test
    public void refusedSettingsShowTheError() {
        MainActivity main = settingsOf(0);
        row(main, R.id.test_alarm_table, 0).setText("999");
        apply(main);
        confirm(main, R.string.error_send_settings);
        // Back from the error returns to the settings, which reload and show that the refused 999
        // was not stored.
        main.onBackPressed();
        idleUntilLoaded(main);
        assertEquals("24", row(main, R.id.test_alarm_table, 0).getText().toString());
    }

    @Test
    public void cardsFollowTheBatteryBandsSignalDotsAndProtocol() {
        MainActivity main = startAtUnitList();
        // Paired arrays: battery level i must give icons[i]. The bands change between 27 and 28,
        // 84 and 85, 141 and 142, and 198 and 199, and null gets its own icon.
        Double[] levels = {27.0, 28.0, 84.0, 85.0, 141.0, 142.0, 198.0, 199.0, 255.0, null};
        int[] icons = {R.drawable.iconbattery_p0, R.drawable.iconbattery_p25, R.drawable.iconbattery_p25,
                R.drawable.iconbattery_p50, R.drawable.iconbattery_p50, R.drawable.iconbattery_p75,
                R.drawable.iconbattery_p75, R.drawable.iconbattery_p100, R.drawable.iconbattery_p100,
                R.drawable.iconbattery_pnull};
        // Signal i must give dots[i]: 0 to 7 give one filled dot, 8 to 11 two, 12 to 18 three, 19
        // and up four, and null none.
        Double[] rssi = {7.0, 8.0, 11.0, 12.0, 18.0, 19.0, 254.0, null, 0.0, 5.0};
        String[] dots = {"○○○●", "○○●●", "○○●●", "○●●●", "○●●●", "●●●●", "●●●●", "○○○○", "○○○●", "○○○●"};
        List<UnitItem> units = new ArrayList<>();
        for (int i = 0; i < levels.length; i++) {
            UnitItem unit = new UnitItem();
            unit.setSerial("SN-" + i);
            unit.setStatus(1L);
            unit.setBatteryLevel(levels[i]);
            unit.setRssi(rssi[i]);
            // Unit 0 has protocol 1 and unit 1 has no last settings info; both must disable
            // settings, and every other unit enables it.
            unit.setProtocolType(i == 0 ? 1 : 0);
            unit.setLastUnitSettingsInfo(i == 1 ? null : "2026-12-01");
            units.add(unit);
        }
        RecyclerView.Adapter adapter = new CardAdapter(main, main, units, main.getFragmentManager());
        for (int i = 0; i < levels.length; i++) {
            // Holders are made and bound by hand with view type 0, so each unit is checked without
            // layout or scrolling.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(cards(main), 0);
            adapter.bindViewHolder(holder, i);
            assertEquals("battery " + levels[i], icons[i], icon(holder.itemView, R.id.battery));
            assertEquals("rssi " + rssi[i], dots[i], text(holder.itemView, R.id.rssi_value));
            assertEquals(i > 1, holder.itemView.findViewById(R.id.settings_button).isEnabled());
        }
    }
}
