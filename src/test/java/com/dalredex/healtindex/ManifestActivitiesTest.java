/*
 * Checks the merged manifest through the PackageManager. The package's launch intent must name
 * WelcomeActivity, and each listed screen class must resolve to a registered activity.
 */
package com.dalredex.healtindex;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalredex.healtindex.view.ArrhythmiaActivity;
import com.dalredex.healtindex.view.BreatheTrainningActivity;
import com.dalredex.healtindex.view.FunctionGuideActivity;
import com.dalredex.healtindex.view.MeasurationActivity;
import com.dalredex.healtindex.view.TestActivity;
import com.dalredex.healtindex.view.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The launcher starts WelcomeActivity and the manifest registers every screen the app starts
 * and TestActivity: Robolectric builds unregistered screens, a phone does not start them.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Test
    public void launcherAndEveryScreenAreRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packages = app.getPackageManager();
        // getLaunchIntentForPackage returns null when no launcher is declared. This fails here
        // with a NullPointerException rather than an assertion.
        assertEquals(new ComponentName(app, WelcomeActivity.class), packages.getLaunchIntentForPackage(app.getPackageName()).getComponent());
        for (Class<?> screen : new Class<?>[]{FunctionGuideActivity.class, MainActivity.class, ArrhythmiaActivity.class,
                BreatheTrainningActivity.class, MeasurationActivity.class, TestActivity.class}) {
            // resolveActivity returns null for an unregistered class. The class name is the
            // failure message, so a missing entry names its screen.
            assertNotNull(screen.getName(), packages.resolveActivity(new Intent(app, screen), 0));
        }
    }
}
