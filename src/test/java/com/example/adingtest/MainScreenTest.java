/*
 * Checks the main screen and its small helpers. It covers the seven-item list and the menu that
 * opens the time and report screens, the camera permission refusal, and ticks stored by position
 * across restarts. It also covers the secret dialler code that opens the app, the click-debounce
 * window and the aspect-ratio measuring of both texture views.
 */
package com.example.adingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.adingtest.camera.AntiShakeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AgingTestSupport {

    @Test
    public void showsTheSevenItemsAndTheMenuOpensTimeAndReport() {
        AdingTestMainActivity main = launchMain().get();
        ListView list = main.findViewById(R.id.main_listview);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Reboot test", list.getAdapter().getItem(0));
        assertEquals("Cycle test", list.getAdapter().getItem(6));
        assertTrue(list.getChildAt(0) instanceof CheckBox);
        assertTrue(main.findViewById(R.id.btn_start).isShown());
        assertTrue(main.findViewById(R.id.btn_stop).isShown());

        assertTrue(shadowOf(main).clickMenuItem(R.id.option_time));
        assertEquals(TestTime.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(shadowOf(main).clickMenuItem(R.id.option_report));
        assertEquals(TestReport.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusedCameraPermissionClosesWithAToast() {
        AdingTestMainActivity main = Robolectric.buildActivity(AdingTestMainActivity.class).setup().get();
        // The main screen asks for the camera permission as it is created, with its own request
        // code.
        assertEquals(1023, shadowOf(main).getLastRequestedPermission().requestCode);

        // An empty answer, as from an interrupted request, leaves the screen open; only a denial
        // shows the toast and closes it.
        main.onRequestPermissionsResult(1023, new String[0], new int[0]);
        assertFalse(main.isFinishing());
        main.onRequestPermissionsResult(1023, new String[]{"android.permission.CAMERA"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.camera_refuse_string), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTickIsStoredByPositionAndSurvivesARestart() {
        ListView list = launchMain().get().findViewById(R.id.main_listview);
        CheckBox vibrate = (CheckBox) list.getChildAt(2);
        // A tick is stored under the key at the same position in SelectFlagArr, and a ticked row
        // turns red.
        vibrate.performClick();
        assertTrue(SharedDataPreference.getSelectData(context(), SharedDataPreference.SelectFlagArr[2]));
        assertEquals(Color.RED, vibrate.getCurrentTextColor());

        // A fresh launch reads the stored ticks back; unticking writes false and turns the row
        // black again.
        ListView again = launchMain().get().findViewById(R.id.main_listview);
        assertTrue(((CheckBox) again.getChildAt(2)).isChecked());
        assertFalse(((CheckBox) again.getChildAt(3)).isChecked());
        ((CheckBox) again.getChildAt(2)).performClick();
        assertFalse(SharedDataPreference.getSelectData(context(), "vibrateselectkey"));
        assertEquals(Color.BLACK, ((CheckBox) again.getChildAt(2)).getCurrentTextColor());
    }

    /** Robolectric registers manifest receivers by action alone, so the code is handed on here. */
    @Test
    public void theSecretCodeOpensTheMainScreen() {
        String action = "android.provider.Telephony.SECRET_CODE";
        BroadcastReceiver receiver = shadowOf(app()).getReceiversForIntent(new Intent(action)).get(0);
        // A code other than 9988 starts nothing.
        receiver.onReceive(context(), new Intent(action, Uri.parse("android_secret_code://1234")));
        assertNull(nextStarted());

        receiver.onReceive(context(), new Intent(action, Uri.parse("android_secret_code://9988")));
        assertEquals(AdingTestMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSecondClickInsideTheWindowIsRefused() throws InterruptedException {
        View view = new View(context());
        // The first click passes, an immediate second one on the same view is refused, and after
        // 1.1 seconds clicks pass again.
        assertFalse(AntiShakeUtils.isInvalidClick(view));
        assertTrue(AntiShakeUtils.isInvalidClick(view));
        Thread.sleep(1100);
        assertFalse(AntiShakeUtils.isInvalidClick(view));
    }

    @Test
    public void bothTextureViewsMeasureToTheirRatio() {
        AutoFitTextureView view = new AutoFitTextureView(context());
        // Exact width 1080 at 4:3 gives height 1080 * 3 / 4 = 810.
        view.setAspectRatio(4, 3);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(810, view.getMeasuredHeight());

        com.example.adingtest.camera.AutoFitTextureView other =
                new com.example.adingtest.camera.AutoFitTextureView(context());
        // At 3:4 a width of 1080 would need height 1440, which is more than 1200. The height
        // limits the view instead, giving width 1200 * 3 / 4 = 900.
        other.setAspectRatio(3, 4);
        other.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        assertEquals(900, other.getMeasuredWidth());
        assertEquals(1200, other.getMeasuredHeight());
    }
}
