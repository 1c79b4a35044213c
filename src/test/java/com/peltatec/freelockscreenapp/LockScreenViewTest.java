package com.peltatec.freelockscreenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.R;
import com.peltatec.lockscreenbase.view.LockScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Lock style 0, LockScreenView, in PreviewActivity: its keypad's Cancel/Del key and its battery
 * display; then the lock screens' clock and battery rules.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenViewTest extends LockTestSupport {

    /**
     * The style is stored before the activity starts, since the preview builds its lock view from
     * the stored style. idle() then runs what the view posted while being set up.
     */
    private LockScreenView open() {
        settings().setLockStyle(0);
        LockScreenView view = (LockScreenView) start(PreviewActivity.class).previewView;
        idle();
        return view;
    }

    /**
     * The scale is fixed at 100, so the level reads as a percentage: level 83 shows as "Charging
     * (83%)". idle() lets the main looper deliver the broadcast to the view's receiver.
     */
    private static void sendBattery(int status, int level) {
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
    }

    /**
     * This is the resource id that the battery image's current drawable was made from, so frames
     * compare as R.drawable ids.
     */
    private static int frame(View view) {
        return shadowOf(((ImageView) view.findViewById(R.id.energy_display)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cancelKeyDeletesADigitThenReturnsToTheSlider() {
        settings().setSecurityPasscode("1234");
        LockScreenView view = open();
        // The drag runs from x 0 to x 2000 on one row, further than any screen width, so the
        // slider always reaches its end and opens the keypad.
        drag(view.findViewById(R.id.isix_drag_handler), 0, 10, 2000, 10);
        idle();
        ViewGroup keyboard = (ViewGroup) view.findViewById(R.id.isix_keyboard);
        ViewGroup boxes = (ViewGroup) view.findViewById(R.id.isix_passcode_layout);
        assertTrue(keyboard.isShown());

        // Child 4 is the digit 5, since keys 1 to 9 sit at children 0 to 8. One digit fills only
        // the first box.
        keyboard.getChildAt(4).performClick();
        assertEquals("●", ((TextView) boxes.getChildAt(0)).getText().toString());
        // Key 11 reads Del while any digit is entered and Cancel once the boxes are empty.
        // Pressing it when it reads Cancel leaves the keypad for the slider.
        assertEquals("Del", ((TextView) keyboard.getChildAt(11)).getText().toString());
        keyboard.getChildAt(11).performClick();
        assertEquals("", ((TextView) boxes.getChildAt(0)).getText().toString());
        assertEquals("Cancel", ((TextView) keyboard.getChildAt(11)).getText().toString());

        keyboard.getChildAt(11).performClick();
        assertFalse(keyboard.isShown());
        assertTrue(view.findViewById(R.id.isix_slider_layout).isShown());
    }

    @Test
    public void chargingShowsTheBatteryFramesAndPercent() {
        LockScreenView view = open();
        View battery = view.findViewById(R.id.energy_display);
        TextView text = (TextView) view.findViewById(R.id.battery_value);
        assertFalse(battery.isShown());

        sendBattery(BatteryManager.BATTERY_STATUS_CHARGING, 83);
        assertTrue(battery.isShown() && text.isShown());
        // At 83% the frames start at battery_13 and step one frame per second, so after 1000 ms
        // battery_14 shows.
        assertEquals(R.drawable.battery_13, frame(view));
        assertEquals("Charging (83%)", text.getText().toString());
        idleFor(1000);
        assertEquals(R.drawable.battery_14, frame(view));

        // Full counts as charging, so the display stays up but reads "Charged" in place of a
        // percentage.
        sendBattery(BatteryManager.BATTERY_STATUS_FULL, 100);
        idleFor(1000);
        assertEquals("Charged", text.getText().toString());

        // Discharging hides both the image and the text, even at 100%.
        sendBattery(BatteryManager.BATTERY_STATUS_DISCHARGING, 100);
        assertFalse(battery.isShown() || text.isShown());

        // destroyed while charging, as when the lock window is taken away: the frames stop
        sendBattery(BatteryManager.BATTERY_STATUS_CHARGING, 83);
        // After onDestroy, a second of idling must not advance the frame past battery_13.
        view.onDestroy();
        idleFor(1000);
        assertEquals(R.drawable.battery_13, frame(view));
    }

    @Test
    public void chargeLevelPicksTheBatteryFrameAtItsBounds() {
        LockScreenView view = open();
        // These are the bounds: only 100 gets battery_17, 96 to 99 share battery_16, 95 starts
        // battery_15, and 5 and below all get battery_1.
        int[][] levelToFrame = {{100, R.drawable.battery_17}, {99, R.drawable.battery_16}, {96, R.drawable.battery_16},
                {95, R.drawable.battery_15}, {5, R.drawable.battery_1}, {4, R.drawable.battery_1}};
        for (int[] pair : levelToFrame) {
            // Discharging in between hides the display. The charging call that follows then shows
            // the level's own starting frame, not a later frame from the previous level.
            view.onBatteryChanged(BatteryManager.BATTERY_STATUS_DISCHARGING, pair[0], 100);
            idle();
            view.onBatteryChanged(BatteryManager.BATTERY_STATUS_CHARGING, pair[0], 100);
            idle();
            assertEquals("level " + pair[0], pair[1], frame(view));
        }
    }

    @Test
    public void onlyChargingAndFullCountAsCharging() {
        assertTrue(LockScreenView.isCharging(BatteryManager.BATTERY_STATUS_CHARGING));
        assertTrue(LockScreenView.isCharging(BatteryManager.BATTERY_STATUS_FULL));
        assertFalse(LockScreenView.isCharging(BatteryManager.BATTERY_STATUS_UNKNOWN));
        assertFalse(LockScreenView.isCharging(BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertFalse(LockScreenView.isCharging(BatteryManager.BATTERY_STATUS_NOT_CHARGING));
    }

    @Test
    public void twelveHourClockShowsMidnightAndNoonAsTwelve() {
        // In format 0 both midnight and noon read "12", and the hour is two digits with a leading
        // zero. Format 1 gives the 24-hour "15".
        String[] expected = {"12", "12", "03"};
        int[] hours = {0, 12, 15};
        for (int i = 0; i < hours.length; i++) {
            // The time is built in the default zone, so the local hour that is formatted equals
            // hours[i].
            SystemClock.setCurrentTimeMillis(LocalDateTime.of(2026, 3, 5, hours[i], 7)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            assertEquals(expected[i], LockScreenHelper.formatHour(0));
        }
        assertEquals("15", LockScreenHelper.formatHour(1));
    }
}
