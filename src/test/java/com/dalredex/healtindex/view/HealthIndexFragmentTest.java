/*
 * Opens the main screen after the welcome screen, taps the question icon and walks the explanation
 * dialog's four tabs. Press, heart-rate and fatigue each show the first pane, with their
 * explanation and their level 1 and level 6 texts. Balance hides that pane and shows the second,
 * and only its explanation is checked. The I-know button must then close the dialog.
 */
package com.dalredex.healtindex.view;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ? icon opens the explanation dialog, whose tabs show their level texts. */
@RunWith(RobolectricTestRunner.class)
public class HealthIndexFragmentTest {

    private final Phone phone = new Phone().allowLocation().bluetoothOn();

    @Test
    public void questionIconExplainsTheScores() {
        phone.launch(WelcomeActivity.class);
        MainActivity main = phone.launch(MainActivity.class);
        main.findViewById(R.id.ivQuestion).performClick();
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());

        tab(explain, R.id.rlPress, R.string.score_press_explain, R.string.press_level_1, R.string.press_level_6);
        tab(explain, R.id.rlHR, R.string.hr_strength_explain, R.string.hr_level_1, R.string.hr_level_6);
        tab(explain, R.id.rlFatigue, R.string.score_fatigue_explain, R.string.fatigue_level_1, R.string.fatigue_level_6);

        explain.findViewById(R.id.rlBalance).performClick();
        // Balance swaps the panes, so pane 1's level texts no longer apply and are not checked.
        assertEquals(View.GONE, explain.findViewById(R.id.llPane1).getVisibility());
        assertEquals(View.VISIBLE, explain.findViewById(R.id.llPane2).getVisibility());
        assertEquals(main.getString(R.string.score_balance_explain), text(explain, R.id.tvExplain));

        explain.findViewById(R.id.rlIKnow).performClick();
        assertFalse(explain.isShowing());
    }

    private static void tab(Dialog dialog, int tab, int explain, int level1, int level6) {
        // Each tab click must leave pane 1 visible and pane 2 gone. Only then are the three texts
        // compared with strings read from the dialog's own context.
        dialog.findViewById(tab).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llPane1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.llPane2).getVisibility());
        assertEquals(dialog.getContext().getString(explain), text(dialog, R.id.tvExplain));
        assertEquals(dialog.getContext().getString(level1), text(dialog, R.id.tvLevel1));
        assertEquals(dialog.getContext().getString(level6), text(dialog, R.id.tvLevel6));
    }

    private static String text(Dialog dialog, int id) {
        // Casts the found view, so an id that does not belong to a TextView fails with
        // ClassCastException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
