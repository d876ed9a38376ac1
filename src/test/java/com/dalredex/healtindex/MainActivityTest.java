/*
 * Drives MainActivity on Robolectric through its start-up gate and then its tab switching. The
 * screen must first ask for fine location only. After the grant it must ask to enable Bluetooth.
 * Only once Bluetooth is on may it start an LE scan and post the sticky SearchAndrConEvent. The
 * two tab fragments, found by tag, must then be toggled by hide and show on each tab click.
 */
package com.dalredex.healtindex;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalredex.healtindex.event.SearchAndrConEvent;
import com.dalredex.healtindex.view.HealthIndexFragment;
import com.dalredex.healtindex.view.SettingFragment;
import com.dalredex.healtindex.view.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location permission and Bluetooth first, then the scan and the sticky event; two tabs by show/hide. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void asksForLocationThenBluetoothThenScansAndSwitchesTabs() {
        Phone phone = new Phone();
        // WelcomeActivity, the launcher screen, is launched before MainActivity, matching the
        // order a user meets them.
        phone.launch(WelcomeActivity.class);
        MainActivity main = phone.launch(MainActivity.class);
        ShadowActivity screen = shadowOf(main);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // The request is read back from the shadow so the test can answer it with the activity's
        // own request code.
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // There is no scan event before the permission result, so the search has to wait for
        // location.
        assertNull(EventBus.getDefault().getStickyEvent(SearchAndrConEvent.class));

        // The phone grants the permission before the callback is fed, so the granted state and the
        // delivered result agree.
        phone.allowLocation();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant leads to the enable-Bluetooth request and not to a scan, so no LE scan
        // callback is registered yet.
        Intent enable = screen.getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertNull(EventBus.getDefault().getStickyEvent(SearchAndrConEvent.class));

        // Bluetooth is switched on before RESULT_OK is delivered, so the adapter matches the
        // result the activity receives.
        phone.bluetoothOn();
        screen.receiveResult(enable, Activity.RESULT_OK, null);
        // Only now is a scan running and the event posted. Because it is sticky, it stays readable
        // after posting.
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertNotNull(EventBus.getDefault().getStickyEvent(SearchAndrConEvent.class));

        FragmentManager fragments = main.getSupportFragmentManager();
        // Fragments are looked up by the tags "health" and "setting", so changing those tags in
        // MainActivity breaks these lookups.
        Fragment health = fragments.findFragmentByTag("health");
        Fragment setting = fragments.findFragmentByTag("setting");
        assertTrue(health instanceof HealthIndexFragment);
        assertTrue(setting instanceof SettingFragment);
        assertTrue(health.isVisible());
        assertTrue(setting.isHidden());

        main.findViewById(R.id.tvTabSetting).performClick();
        // Runs 100 ms of phone time so the fragment transaction, which is committed
        // asynchronously, is applied before the checks.
        phone.run(100);
        assertTrue(health.isHidden());
        assertTrue(setting.isVisible());
        assertTrue(main.findViewById(R.id.tvTabSetting).isSelected());
        // Both stay added: hidden, not replaced.
        assertTrue(health.isAdded());

        // Switching back checks that the toggle works both ways and that the tab view's selected
        // state follows.
        main.findViewById(R.id.tvTabHealth).performClick();
        phone.run(100);
        assertTrue(health.isVisible());
        assertTrue(setting.isHidden());
        assertTrue(main.findViewById(R.id.tvTabHealth).isSelected());
    }
}
