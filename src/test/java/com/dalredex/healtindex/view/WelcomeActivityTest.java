package com.dalredex.healtindex.view;

import android.app.Activity;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.base.MyApplication;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Outside China, Taiwan and Japan the app runs in English (China: FunctionGuideActivityTest);
 * the first run goes to the guide, later runs to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void englishFirstRunGoesToGuideThenLaterRunsToMain() {
        Phone phone = new Phone();
        WelcomeActivity welcome = phone.launch(WelcomeActivity.class);
        assertTrue(welcome.isFinishing());
        assertSame(Locale.ENGLISH, MyApplication.getLocale());

        Activity guide = phone.follow();
        assertTrue(guide instanceof FunctionGuideActivity);
        assertEquals("Press Back again to exit", guide.getString(R.string.logout));
        // English asks nothing: both consents are stored silently.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(SharedpreferencesUtils.isAgreePrivacy());
        assertTrue(SharedpreferencesUtils.isAgreePermission());

        phone.launch(WelcomeActivity.class);
        assertTrue(phone.follow() instanceof MainActivity);
    }
}
