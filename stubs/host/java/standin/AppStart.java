// The start of the app under Robolectric, which stands in for the phone: run by
// `mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`. It switches the sensor
// stand-in on (settings from stubs/host/sensor.properties), starts the update-server stand-in
// with the release in stubs/host/update.properties, launches WelcomeActivity, lets the app run a
// few seconds, prints the screen it led to with its visible texts, and saves a screenshot under
// target/screens/.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalredex.healtindex.view.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone().allowLocation().bluetoothOn();
        new SensorStandIn(SensorStandIn.load("stubs/host/sensor.properties")).start();
        UpdateServerStandIn updateServer = UpdateServerStandIn.start("stubs/host/update.properties");
        phone.launch(WelcomeActivity.class);
        phone.follow();
        phone.run(5000);
        Activity screen = phone.follow();
        System.out.println("Resumed: " + screen.getClass().getName());
        System.out.println("Texts: " + texts(screen.getWindow().getDecorView(), new ArrayList<>()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        updateServer.stop();
        phone.reset();
    }

    static List<String> texts(View view, List<String> out) {
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
