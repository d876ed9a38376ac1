/*
 * Screen that looks up the sensor whose MAC is stored in preferences and asks the wave data pool
 * to synchronise it behind a modal progress dialog. It then fills a RecyclerView with the pool's
 * records for the calendar's selected day. One list object feeds the adapter throughout; each day
 * change clears it, refills it and notifies the adapter. Without a known sensor only a toast is
 * shown, and picking a day on the calendar still reloads the list from the pool.
 */
package com.dalredex.healtindex.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalredex.healtindex.R;
import com.dalredex.healtindex.adapter.NorWaveDataAdapter;
import com.dalredex.healtindex.base.BaseActivity;
import com.dalredex.healtindex.base.LocalDataScanner;
import com.dalredex.healtindex.bean.NorWaveDataPacket;
import com.dalredex.healtindex.core.NorWaveDataPool;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;
import com.dalredex.healtindex.utils.ToastUtils;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Arrhythmia records: on open the bound sensor's irregular-wave records are synchronised into the
 * database, then the records of the day picked on the calendar (today at first) are listed.
 */
public class ArrhythmiaActivity extends BaseActivity {

    private CalendarView calendarView;
    /**
     * The one list given to the adapter at setup; it is final, so it is refilled in place and
     * never replaced.
     */
    private final List<NorWaveDataPacket> list = new ArrayList<>();
    private NorWaveDataAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call stays
        // above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_arrhythmia);
        init();
    }

    @Override
    public void initData() {
        calendarView = findViewById(R.id.calendarView);
        RecyclerView rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NorWaveDataAdapter(this, list);
        rvList.setAdapter(adapter);
        sync();
    }

    private void sync() {
        // The sensor is found among the locally scanned devices by the MAC kept in preferences;
        // null means it was not seen, and no sync is started.
        HRVDevice device = LocalDataScanner.getInstance().getHRVDevice(SharedpreferencesUtils.getMac());
        if (device == null) {
            ToastUtils.makeText(R.string.sensor_not_found);
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(getString(R.string.warm_hit));
        dialog.setMessage(getString(R.string.syn));
        // Not cancelable, so the dialog stays up until the pool reports an error or success.
        dialog.setCancelable(false);
        NorWaveDataPool.getInstance().sync(device, new NorWaveDataPool.OnSyncListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onError(String message) {
                dialog.dismiss();
                ToastUtils.makeText(message);
            }

            @Override
            public void onSuccess() {
                dialog.dismiss();
                // After a successful sync the day already selected on the calendar, today at
                // first, is listed, so the new records show without another tap.
                showDay(calendarView.getSelectedCalendar());
            }
        });
    }

    /**
     * Replaces the list with the pool's records for that year, month and day and redraws the whole
     * list; an empty result leaves the list empty.
     */
    private void showDay(Calendar day) {
        list.clear();
        list.addAll(NorWaveDataPool.getInstance().getData(day.getYear(), day.getMonth(), day.getDay()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initListener() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each selection, by click or otherwise, reloads the list for the new day.
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                showDay(calendar);
            }
        });
    }
}
