/*
 * Opens the settings tab and drives its rows. Each profile picker is turned to a value and
 * confirmed, then the shown text and the stored preference are checked in metric and in imperial,
 * where weight and height have separate stored values. It also opens the manual dialog and, under
 * the China qualifier, the two agreement rows that start browser intents. pick() and confirm() act
 * on the latest dialog, and pickers() finds its wheels by walking that dialog's view tree in
 * layout order.
 */
package com.dalredex.healtindex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.utils.DateUtils;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;
import com.joanzapata.pdfview.PDFView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab: profile pickers and units, the manual, the agreement rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private final Phone phone = new Phone().allowLocation().bluetoothOn();
    /**
     * Set by openSettings, so each test must call it before reading views.
     */
    private MainActivity main;

    private void openSettings() {
        phone.launch(WelcomeActivity.class);
        main = phone.launch(MainActivity.class);
        main.findViewById(R.id.tvTabSetting).performClick();
        phone.run(100);
    }

    @Test
    public void eachPickerStoresAndShowsItsValueInBothUnits() {
        openSettings();
        // Without the China qualifier, the privacy row is gone.
        assertEquals(View.GONE, main.findViewById(R.id.rlPrivacy).getVisibility());

        main.findViewById(R.id.rlAge).performClick();
        ((DatePicker) pickers(DatePicker.class).get(0)).updateDate(1990, 4, 17);
        confirm();
        assertEquals("1990/05/17", text(R.id.tvAge));
        assertEquals("1990/05/17", DateUtils.getTime("yyyy/MM/dd", SharedpreferencesUtils.getBirthday()));

        // Index 0 of the sex wheel is girl, stored as 0.
        pick(R.id.rlSex, 0);
        assertEquals(main.getString(R.string.girl), text(R.id.tvSex));
        assertEquals(0, SharedpreferencesUtils.getSex());

        // Wheel indices are offsets from each wheel's lowest value. Weight starts at 35 kg, so
        // index 37 means 72 kg. Height starts at 50 cm and rest HR at 40.
        pick(R.id.rlWeight, 72 - 35);
        assertEquals("72kg", text(R.id.tvWeight));
        assertEquals(72, SharedpreferencesUtils.getWeight());

        pick(R.id.rlHeight, 181 - 50);
        assertEquals("181cm", text(R.id.tvHeight));
        assertEquals(181, SharedpreferencesUtils.getHeight());

        pick(R.id.rlHate, 58 - 40);
        assertEquals("58", text(R.id.tvHate));
        assertEquals(58, SharedpreferencesUtils.getRestHR());

        // Imperial shows its own stored values, defaults from 80 kg and 170 cm.
        main.findViewById(R.id.rlUnit).performClick();
        assertTrue(SharedpreferencesUtils.isEnUnit());
        // 176 lb is 80 kg at about 2.2 lb per kg. 170 cm is about 66.9 in, which shows as 67 in,
        // that is 5'7".
        assertEquals("176lb", text(R.id.tvWeight));
        assertEquals("5'7\"", text(R.id.tvHeight));

        // The pound wheel starts at 77, so index 73 is 150 lb.
        pick(R.id.rlWeight, 150 - 77);
        assertEquals("150lb", text(R.id.tvWeight));
        assertEquals(150, SharedpreferencesUtils.getEnWeight());

        // Two wheels: feet start at 2, so index 3 is 5 ft, then 11 in. The value is stored as
        // total inches, 5 × 12 + 11 = 71.
        pick(R.id.rlHeight, 5 - 2, 11);
        assertEquals("5'11\"", text(R.id.tvHeight));
        assertEquals(71, SharedpreferencesUtils.getEnHeight());

        // Back in metric, the earlier metric values reappear, untouched by the imperial picks.
        main.findViewById(R.id.rlUnit).performClick();
        assertEquals("72kg", text(R.id.tvWeight));
        assertEquals("181cm", text(R.id.tvHeight));
    }

    @Test
    public void manualDialogShowsTheBundledPdf() {
        openSettings();
        main.findViewById(R.id.rlExplain).performClick();
        PDFView pdf = ShadowDialog.getLatestDialog().findViewById(R.id.pdfview);
        // The PDFView's text must read as the manual's title followed by its page count.
        assertEquals("HRV User Manual\n1 page", pdf.getText().toString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinaShowsAgreementRowsThatOpenTheBrowser() {
        openSettings();
        View protocol = main.findViewById(R.id.rlUserProtocol);
        View privacy = main.findViewById(R.id.rlPrivacy);
        // isShown is true only when the row and all its ancestors are visible.
        assertTrue(protocol.isShown() && privacy.isShown());
        protocol.performClick();
        // These are the same URL constants the guide's privacy dialog opens.
        assertView(FunctionGuideActivity.USER_PROTOCOL, shadowOf(main).getNextStartedActivity());
        privacy.performClick();
        assertView(FunctionGuideActivity.PRIVACY_WEB, shadowOf(main).getNextStartedActivity());
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps the row, turns the picker's wheels to the given indices and confirms. */
    private void pick(int row, int... indices) {
        main.findViewById(row).performClick();
        List<View> wheels = pickers(NumberPicker.class);
        // The number of indices must equal the number of wheels found, so a call that does not fit
        // the picker fails here.
        assertEquals(indices.length, wheels.size());
        for (int i = 0; i < indices.length; i++) {
            ((NumberPicker) wheels.get(i)).setValue(indices[i]);
        }
        confirm();
    }

    /**
     * Uses the framework AlertDialog, as imported here, not the AppCompat one.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.run(100);
    }

    private static List<View> pickers(Class<? extends View> kind) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), kind, new ArrayList<>());
    }

    private static List<View> find(View view, Class<? extends View> kind, List<View> out) {
        // A matching view is collected without searching inside it, so a DatePicker counts as one
        // view. Children are visited in index order, which gives pick() the feet wheel before the
        // inches wheel.
        if (kind.isInstance(view)) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), kind, out);
            }
        }
        return out;
    }
}
