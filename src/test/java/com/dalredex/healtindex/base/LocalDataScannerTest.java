package com.dalredex.healtindex.base;

import com.dalredex.healtindex.event.BindDeviceMissEvent;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.SensorStandIn;

import static org.junit.Assert.assertEquals;

/** A sensor unheard for more than 30 s leaves the scanner's list; the bound one says so. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataScannerTest {

    private final List<Object> missed = new ArrayList<>();

    @Subscribe
    public void onMiss(BindDeviceMissEvent event) {
        missed.add(event);
    }

    @Test
    public void dropsSensorsUnheardFor30Seconds() throws Exception {
        Phone phone = new Phone().allowLocation().bluetoothOn();
        SensorStandIn bound = new SensorStandIn(SensorStandIn.load("stubs/host/sensor.properties")).start();
        Properties settings = SensorStandIn.load("stubs/host/sensor.properties");
        settings.setProperty("name", "HRV-2002");
        settings.setProperty("mac", "C4:7F:51:00:20:02");
        SensorStandIn other = new SensorStandIn(settings).start();
        SharedpreferencesUtils.setDeviceName("HRV-1001");
        EventBus.getDefault().register(this);
        LocalDataScanner scanner = LocalDataScanner.getIntance();
        scanner.scan();
        phone.run(2000);
        assertEquals(2, scanner.getPackagesList().size());

        bound.stop();
        other.stop();
        phone.run(31_500);
        assertEquals(2, scanner.getPackagesList().size());
        phone.run(1000);
        assertEquals(0, scanner.getPackagesList().size());
        assertEquals(1, missed.size());
    }
}
