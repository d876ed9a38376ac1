package com.dalredex.healtindex.view;

import android.app.Activity;
import android.app.Dialog;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.base.MyApplication;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J1: the language follows the country; the first run goes to the guide, later runs to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.reset();
    }

    @Test
    public void englishFirstRunGoesToGuideThenLaterRunsToMain() {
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

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinaRunsInChineseAndTheGuideAsksForConsent() {
        phone.launch(WelcomeActivity.class);
        assertSame(Locale.CHINA, MyApplication.getLocale());

        Activity guide = phone.follow();
        assertTrue(guide instanceof FunctionGuideActivity);
        assertEquals("再按一次返回键退出", guide.getString(R.string.logout));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertTrue(privacy.findViewById(R.id.rlAgree) != null);
        assertFalse(SharedpreferencesUtils.isAgreePrivacy());
        assertFalse(SharedpreferencesUtils.isAgreePermission());
    }
}
