/*
 * Runs the arrhythmia records screen against a sensor seeded with three episodes: one from the
 * previous day, one earlier today, and one later than the phone's clock. The first sync must store
 * all three while the list shows only today's, newest first. Picking yesterday on the calendar
 * must list that one. A second sync must add only newer records and append pages to the existing
 * row. With the sensor gone, the screen must only toast that none was found.
 */
package com.dalredex.healtindex.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.adapter.NorWaveDataAdapter;
import com.dalredex.healtindex.database.UnNorWaveDataManager;
import com.dalredex.healtindex.utils.DateUtils;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.SensorStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The arrhythmia row opens the records screen, which syncs the sensor's episodes. */
@RunWith(RobolectricTestRunner.class)
public class ArrhythmiaTest {

    /**
     * Location is granted and Bluetooth is on from the start, so every launch goes straight to
     * scanning.
     */
    private final Phone phone = new Phone().allowLocation().bluetoothOn();

    @Test
    public void syncsTheEpisodesAndListsThePickedDay() throws Exception {
        // The calendar opens on the real clock's day, the app dates by the phone's clock: both must
        // stay in one day while the test runs, so within 2 minutes of midnight it waits for the next.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 2);
        if (soon.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            // 150 s is longer than the 2-minute window, so the test resumes after midnight.
            Thread.sleep(150_000);
        }
        // Robolectric's clock is set to the real time, so the app's timestamps and the calendar's
        // opening day agree.
        SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
        Properties settings = SensorStandIn.load("stubs/host/sensor.properties");
        // The sensor's preset episodes are cleared so that only the three added below exist.
        settings.setProperty("episodes", "");
        SensorStandIn sensor = new SensorStandIn(settings).start();
        long now = ShadowSystem.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // day then moves on to the next midnight, the end of today.
        long midnight = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Noon of the previous day: midnight minus 12 h.
        long yesterday = midnight - 12 * 3600_000L;
        // Halfway between midnight and now, so it is still today and before now. With now at 10:00
        // it is 05:00.
        long earlier = midnight + (now - midnight) / 2;
        // The sensor's clock runs ahead of the phone's: this one is sent by both syncs.
        long ahead = now + (day.getTimeInMillis() - now) / 2;
        // The second argument counts pages, as the later check of three copies of one page's data
        // bears out.
        sensor.gatt.episode(yesterday, 1).episode(earlier, 1).episode(ahead, 1);
        // The bound sensor's MAC and name are stored before launch, because the screen syncs with
        // the bound device.
        SharedpreferencesUtils.setMac(settings.getProperty("mac"));
        SharedpreferencesUtils.setDeviceName(settings.getProperty("name"));

        Activity main = phone.launch(MainActivity.class);
        // 3 s of phone time lets the scan hear the sensor before the row is tapped.
        phone.run(3000);
        main.findViewById(R.id.rlArrhythmia).performClick();
        Activity records = phone.follow();
        // The progress dialog shows while the sync runs and is gone 3 s later.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        phone.run(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only today's two are listed, the later one first. Yesterday's is stored but not shown
        // for this day.
        assertEquals(times(ahead, earlier), listed(records));
        pick(records, yesterday);
        assertEquals(times(yesterday), listed(records));
        UnNorWaveDataManager database = new UnNorWaveDataManager();
        // All three are stored, the one dated yesterday included.
        assertEquals(3, database.getAll().size());
        // One page's stored data, kept to measure the row after the next sync.
        String beat = database.getOneByTimestamp(ahead).getData();

        // The second sync gets only what is newer than the first: the new episode, and the two
        // pages of the one ahead, whose row grows by both.
        long later = ahead + 1000;
        sensor.gatt.episode(ahead, 2).episode(later, 1);
        // Finishing the screen and tapping the row again starts a fresh sync.
        records.finish();
        main.findViewById(R.id.rlArrhythmia).performClick();
        records = phone.follow();
        phone.run(3000);
        assertEquals(4, database.getAll().size());
        // One page from the first sync plus two from this one gives three copies of the same page.
        assertEquals(beat + beat + beat, database.getOneByTimestamp(ahead).getData());
        // earlier is older than the first sync's newest record, so it is not sent again.
        assertEquals(beat, database.getOneByTimestamp(earlier).getData());
        // ahead is listed once, so the new pages merged into its row instead of adding a row.
        assertEquals(times(later, ahead), listed(records));

        // No sensor heard: the toast, and nothing to sync.
        sensor.stop();
        // Waits long enough without advertisements that the next opening finds no sensor.
        phone.run(32_000);
        records.finish();
        main.findViewById(R.id.rlArrhythmia).performClick();
        phone.follow();
        assertEquals(main.getString(R.string.sensor_not_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Formats each timestamp as HH:mm:ss, the way the rows show time, keeping the order given.
     */
    private static List<String> times(long... timestamps) {
        List<String> list = new ArrayList<>();
        for (long t : timestamps) {
            list.add(DateUtils.getTime("HH:mm:ss", t));
        }
        return list;
    }

    /** The rows the list shows, each bound as the list binds it. */
    private static List<String> listed(Activity records) {
        // Each row gets its own holder, created with view type 0 and bound at its position, so the
        // text is what the adapter shows there.
        RecyclerView list = records.findViewById(R.id.rvList);
        NorWaveDataAdapter adapter = (NorWaveDataAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            NorWaveDataAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.tvTime)).getText().toString());
        }
        return rows;
    }

    /** Taps the day on the calendar, moving to its month first. */
    private void pick(Activity records, long time) {
        CalendarView calendarView = records.findViewById(R.id.calendarView);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        // The calendar's month is 1-based and Calendar's is 0-based, hence the +1. Only one step
        // back is taken, which is enough for yesterday.
        if (day.get(Calendar.MONTH) + 1 != calendarView.getSelectedCalendar().getMonth()) {
            calendarView.scrollToPre();
        }
        phone.run(100);
        View month = calendarView.getChildAt(2);
        // The cell is counted from the first day's column, with weeks starting on Sunday. A month
        // starting on Tuesday (2) puts day 10 in cell 11: row 1, column 4.
        int cell = firstWeekday(day) + day.get(Calendar.DAY_OF_MONTH) - 1;
        // The centre of that cell in a grid of 7 columns and 6 rows.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7;
        float y = (cell / 7 + 0.5f) * month.getHeight() / 6;
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP at the cell's centre is dispatched as the tap.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        phone.run(100);
    }

    private static int firstWeekday(Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Gives 0 for Sunday up to 6 for Saturday: the column of the month's first day.
        return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }
}
