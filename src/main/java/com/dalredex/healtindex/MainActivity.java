/*
 * Builds the two-tab main screen and leads the user through location permission and Bluetooth
 * before scanning starts. onCreate sets the layout, and BaseActivity.init then runs initData and
 * initListener. initData reuses the fragments found by tag, or adds both of them, then shows the
 * health tab and calls checkReady. checkReady runs again from the permission and Bluetooth
 * results, so each grant moves the chain one step on until the scan starts and the sticky event is
 * posted. onDestroy removes that event again.
 */
package com.dalredex.healtindex;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalredex.healtindex.base.BaseActivity;
import com.dalredex.healtindex.base.LocalDataScanner;
import com.dalredex.healtindex.event.SearchAndrConEvent;
import com.dalredex.healtindex.view.HealthIndexFragment;
import com.dalredex.healtindex.view.SettingFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Main screen: the health index and settings tabs, switched by show/hide so each fragment's
 * onHiddenChanged runs. Once location permission and Bluetooth are there it starts scanning and
 * posts the sticky SearchAndrConEvent that the health tab waits for.
 */
public class MainActivity extends BaseActivity {

    /**
     * The request codes only need to differ, so each result callback can tell its own request from
     * others.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_BLUETOOTH = 2;

    private TextView tvTabHealth, tvTabSetting;
    private Fragment healthFragment, settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView installs the content, so this
        // order is required.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // This comes after setContentView so that findViewById in initData can find the tab views.
        init();
    }

    @Override
    public void initData() {
        tvTabHealth = findViewById(R.id.tvTabHealth);
        tvTabSetting = findViewById(R.id.tvTabSetting);
        // After recreation the fragment manager already holds the fragments under these tags, and
        // reusing them stops a second pair being stacked in flContent.
        healthFragment = getSupportFragmentManager().findFragmentByTag("health");
        settingFragment = getSupportFragmentManager().findFragmentByTag("setting");
        // Only the health fragment is checked, because both are added in one transaction and the
        // presence of one implies the other.
        if (healthFragment == null) {
            healthFragment = new HealthIndexFragment();
            settingFragment = new SettingFragment();
            // commitNow adds them at once, before the transaction in showTab shows one and hides
            // the other.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContent, healthFragment, "health")
                    .add(R.id.flContent, settingFragment, "setting")
                    .commitNow();
        }
        showTab(true);
        checkReady();
    }

    @Override
    public void initListener() {
        tvTabHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        tvTabSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
    }

    /**
     * With true the health fragment is shown and its tab is selected in the accent colour. With
     * false the settings side gets both.
     */
    private void showTab(boolean health) {
        getSupportFragmentManager().beginTransaction()
                .show(health ? healthFragment : settingFragment)
                .hide(health ? settingFragment : healthFragment)
                .commit();
        tvTabHealth.setSelected(health);
        tvTabSetting.setSelected(!health);
        int on = ContextCompat.getColor(this, R.color.accent);
        int off = ContextCompat.getColor(this, R.color.text_secondary);
        tvTabHealth.setTextColor(health ? on : off);
        tvTabSetting.setTextColor(health ? off : on);
    }

    /**
     * Asks for what is still missing, one thing at a time; the answers come back here.
     */
    private void checkReady() {
        // The order is location, then Bluetooth, then scan. Each request branch stops here until
        // the user answers, and the matching callback calls checkReady again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // The answer arrives in onActivityResult with REQUEST_BLUETOOTH.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_BLUETOOTH);
        } else {
            LocalDataScanner.getInstance().scan();
            // postSticky keeps the event, so a health fragment that registers later still receives
            // it.
            EventBus.getDefault().postSticky(new SearchAndrConEvent());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as not granted. A
        // denial ends the chain here.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkReady();
        }
    }

    /**
     * The event belongs to this screen: a main screen opened later in the same process posts its
     * own, so its health tab searches once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().removeStickyEvent(SearchAndrConEvent.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK, meaning the user turned Bluetooth on, continues toward the scan.
        if (requestCode == REQUEST_BLUETOOTH && resultCode == RESULT_OK) {
            checkReady();
        }
    }
}
