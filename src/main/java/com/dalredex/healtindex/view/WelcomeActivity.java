/*
 * Picks the app locale from the country code, applies it to the resources, stores it in
 * MyApplication, and then routes to MainActivity or FunctionGuideActivity.
 */
package com.dalredex.healtindex.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.base.BaseActivity;
import com.dalredex.healtindex.base.MyApplication;
import com.dalredex.healtindex.utils.LanguageUtil;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;

import java.util.Locale;

public class WelcomeActivity extends BaseActivity {
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the chosen locale's resources.
        initLocaleLanguage();
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        init();
    }
    private void initLocaleLanguage() {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        String country = LanguageUtil.getCountry(getApplicationContext());
        Locale sysLocale;
        // Only TW, CN and JP map to their own locales; every other country falls back to English.
        if (country.equals("TW")){
            sysLocale=Locale.TAIWAN;
        }else if (country.equals("CN")){
            sysLocale=Locale.CHINA;
        } else if (country.equals("JP")){
            sysLocale=Locale.JAPAN;
        }else {
            sysLocale=Locale.ENGLISH;
        }
        // Stored as one of these constants because other screens compare MyApplication.getLocale()
        // by identity.
        MyApplication.setLocale(sysLocale);
        config.locale = sysLocale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
    @Override
    public void initData() {
        // Both the privacy and the permission agreement are needed for the main screen; otherwise
        // the guide is shown.
        if(SharedpreferencesUtils.isAgreePrivacy()&&SharedpreferencesUtils.isAgreePermission()){
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        }else{
            startActivity(new Intent(WelcomeActivity.this,FunctionGuideActivity.class));
        }
        // Finishing removes this screen from the back stack, so back does not return here.
        finish();
    }

    @Override
    public void initListener() {

    }
}
