/*
 * Tests the time-setting and report screens opened from the main screen's menu. For times it
 * checks the defaults shown, cancel discarding edits, OK storing them, and invalid or empty
 * entries falling back to 20. For the report it checks each item's text and colour by result, OK
 * saving the results held by Vibrate and Receiver, and cancel clearing every stored result.
 */
package com.example.adingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AgingTestSupport {

    /** Opens a screen from the main screen's menu, which pauses the main screen. */
    private static <T extends Activity> T open(int item, Class<T> screen) {
        ActivityController<AdingTestMainActivity> main = launchMain();
        shadowOf(main.get()).clickMenuItem(item);
        // Pausing lets the main screen go to the background before the new screen is built from
        // the started intent.
        main.pause();
        return Robolectric.buildActivity(screen, nextStarted()).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int time(String key) {
        return SharedDataPreference.getTimeData(context(), key);
    }

    @Test
    public void testTimeShowsStoresAndDropsTheSeconds() {
        TestTime screen = open(R.id.option_time, TestTime.class);
        // Untouched times show 20, except the camera time, which shows 240.
        assertEquals("20", text(screen, R.id.reboot_edit));
        assertEquals("240", text(screen, R.id.takingpicture_edit));
        ((EditText) screen.findViewById(R.id.vibrate_edit)).setText("7");
        // Cancel closes without storing, so the edited 7 is lost and vibrate keeps 20.
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(20, time("vibratekey"));

        screen = open(R.id.option_time, TestTime.class);
        EditText sleep = screen.findViewById(R.id.sleep_edit);
        sleep.requestFocus();
        sleep.setText("-5");
        // Moving focus away from a negative entry puts 20 back in the field.
        screen.findViewById(R.id.vibrate_edit).requestFocus();
        assertEquals("20", text(screen, R.id.sleep_edit));
        ((EditText) screen.findViewById(R.id.vibrate_edit)).setText("7");
        ((EditText) screen.findViewById(R.id.playvideo_edit)).setText("0");
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(7, time("vibratekey"));
        assertEquals(0, time("playvideokey"));
        assertEquals(240, time(SharedDataPreference.TAKINGPIC_TIME_KEY));
    }

    @Test
    public void okWithTheFocusedFieldEmptiedStoresTwenty() {
        SharedDataPreference.writeTimeData(context(), "receiverkey", 5);
        SharedDataPreference.writeTimeData(context(), "takingpickey", 9);
        TestTime screen = open(R.id.option_time, TestTime.class);
        EditText receiver = screen.findViewById(R.id.receiver_edit);
        receiver.requestFocus();
        // The field still has focus when OK is pressed, and its empty text is stored as 20.
        receiver.setText("");
        ((EditText) screen.findViewById(R.id.takingpicture_edit)).setText("30");
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals(20, time("receiverkey"));
        assertEquals(30, time("takingpickey"));
    }

    @Test
    public void testReportColoursEachResultAndCancelClearsThem() {
        SharedDataPreference.writeRunData(context(), "rebootexeckey", 1);
        SharedDataPreference.writeRunData(context(), "takingpicexeckey", -1);
        // Vibrate and Receiver hold their results in static fields, which the report shows
        // alongside the stored ones.
        Vibrate.setCompleteFlag(1);
        Receiver.setCompleteFlag(-1);
        TestReport screen = open(R.id.option_report, TestReport.class);
        ListView list = screen.findViewById(R.id.report_listview);
        // Rows follow run_item: 1 shows success in green, -1 fail in red, and an item with no
        // result shows no word in black.
        int[] colours = {Color.GREEN, Color.BLACK, Color.GREEN, Color.RED, Color.RED, Color.BLACK};
        String[] words = {"success", "", "success", "fail", "fail", ""};
        String[] items = screen.getResources().getStringArray(R.array.run_item);
        for (int i = 0; i < 6; i++) {
            TextView row = (TextView) list.getChildAt(i);
            assertEquals(items[i] + " " + words[i], row.getText().toString());
            assertEquals(colours[i], row.getCurrentTextColor());
        }
        // OK copies the static results into storage, so the receiver's -1 can now be read back.
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(-1, result("receiverexeckey"));

        screen = open(R.id.option_report, TestReport.class);
        // Cancel resets every stored result to 0.
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
        for (String key : SharedDataPreference.ExecFlagArr) {
            assertEquals(0, result(key));
        }
        // Opening the report again does not bring the cleared receiver result back.
        open(R.id.option_report, TestReport.class);
        assertEquals(0, result("receiverexeckey"));
    }
}
