package com.dalredex.healtindex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

import static org.junit.Assert.assertEquals;

/** Every activity in the manifest opens by an explicit intent and runs a few seconds without a crash. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    private final Phone phone = new Phone().allowLocation().bluetoothOn();

    @After
    public void tearDown() {
        phone.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOpens() throws Exception {
        ActivityInfo[] activities = phone.app.getPackageManager()
                .getPackageInfo(phone.app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        assertEquals(7, activities.length);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.name);
            phone.launch(new Intent(phone.app, screen), screen);
            phone.run(3000);
        }
    }
}
