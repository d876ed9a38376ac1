/*
 * Starts two advertising sensors from one properties file, the second with its own name, MAC and
 * battery. It then opens the pair dialog on the settings tab and checks four things: both names
 * are listed, a lowercase search keeps only the matching one, tapping that row closes the dialog,
 * and the row's MAC and name are stored and shown with its battery on the settings tab. names()
 * sorts what it reads, so the order in which the sensors are found does not matter.
 */
package com.dalredex.healtindex.view;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;
import standin.SensorStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Pairing lists the advertising sensors, filters them by name and binds the one picked. */
@RunWith(RobolectricTestRunner.class)
public class PairSensorTest {

    @Test
    public void pairsAPickedSensor() throws Exception {
        Phone phone = new Phone().allowLocation().bluetoothOn();
        new SensorStandIn(SensorStandIn.load("stubs/host/sensor.properties")).start();
        Properties other = SensorStandIn.load("stubs/host/sensor.properties");
        other.setProperty("name", "HRV-2002");
        other.setProperty("mac", "C4:7F:51:00:20:02");
        other.setProperty("battery", "64");
        new SensorStandIn(other).start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        phone.run(1000);

        main.findViewById(R.id.tvTabSetting).performClick();
        // The settings fragment is looked up by its tag "setting" after the tab click has shown
        // it.
        View settings = main.getSupportFragmentManager().findFragmentByTag("setting").getView();
        settings.findViewById(R.id.rlPair).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rvList);
        phone.run(1500);
        assertEquals(Arrays.asList("HRV-1001", "HRV-2002"), names(list));

        ((SearchView) dialog.findViewById(R.id.svSearch)).setQuery("hrv-2", false);
        phone.run(100);
        assertEquals(Collections.singletonList("HRV-2002"), names(list));

        // After filtering, child 0 is the one remaining row.
        list.getChildAt(0).performClick();
        phone.run(2000);
        assertFalse(dialog.isShowing());
        assertEquals("C4:7F:51:00:20:02", SharedpreferencesUtils.getMac());
        assertEquals("HRV-2002", SharedpreferencesUtils.getDeviceName());
        assertEquals("HRV-2002", FindSensorTest.text(settings, R.id.tvName));
        // battery_param is formatted with 64, and then a percent sign is appended.
        assertEquals(phone.app.getString(R.string.battery_param, 64) + "%", FindSensorTest.text(settings, R.id.tvBattery));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads only the rows currently attached as children, then sorts them so the check does
        // not depend on discovery order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(FindSensorTest.text(list.getChildAt(i), R.id.tvName));
        }
        Collections.sort(names);
        return names;
    }
}
