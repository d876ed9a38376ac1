/*
 * Drives the first-run guide from the welcome screen. Under the China and Taiwan qualifiers it
 * checks the app locale, the privacy dialog's two links, the permission title and the consent
 * flags. It then pages through the guide, reading which indicator dot is filled, answers the
 * go-home dialog both ways, and presses Back until the app exits. The exit can be observed only
 * because the ExitTrap runner turns System.exit into a SecurityException. LEGACY graphics mode
 * lets filledDot read the circles recorded on a shadow canvas.
 */
package com.dalredex.healtindex.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.base.MyApplication;
import com.dalredex.healtindex.ui.IndicatorCircleView;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.Function;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide, and in China and Taiwan the language first: consent dialogs, the guide pages with their dots, the go-home dialog and double Back. */
@RunWith(FunctionGuideActivityTest.ExitTrap.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FunctionGuideActivityTest {

    private final Phone phone = new Phone();

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinaRunsInChineseAndAsksPrivacyThenPermission() {
        // The first string must equal R.string.logout, and the second must be the part of the
        // permission title that is coloured.
        asksPrivacyThenPermission(Locale.CHINA, "再按一次返回键退出", "位置信息");
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void taiwanRunsInTraditionalChineseAndAsksPrivacyThenPermission() {
        asksPrivacyThenPermission(Locale.TAIWAN, "再按一次返回鍵退出", "位置訊息");
    }

    private void asksPrivacyThenPermission(Locale locale, String logout, String coloured) {
        phone.launch(WelcomeActivity.class);
        // assertSame checks identity, so the app must hold the very Locale constant, not an equal
        // one.
        assertSame(locale, MyApplication.getLocale());
        // follow() yields the activity the welcome screen started, which must be the guide.
        FunctionGuideActivity guide = (FunctionGuideActivity) phone.follow();
        assertEquals(logout, guide.getString(R.string.logout));
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.tvPrivacy).performClick();
        // Each link starts an ACTION_VIEW intent whose data is exactly the URL constant, and the
        // privacy dialog stays open, so both links can be tried in turn.
        assertView(FunctionGuideActivity.PRIVACY_WEB, shadowOf(guide).getNextStartedActivity());
        privacy.findViewById(R.id.tvUser).performClick();
        assertView(FunctionGuideActivity.USER_PROTOCOL, shadowOf(guide).getNextStartedActivity());

        // Disagree stores nothing but still asks for the permission; leave stores nothing either.
        privacy.findViewById(R.id.rlDisAgree).performClick();
        assertFalse(privacy.isShowing());
        // Disagree must close the privacy dialog and show a second, different dialog.
        Dialog permission = ShadowDialog.getLatestDialog();
        assertNotSame(privacy, permission);
        Spanned title = (Spanned) ((TextView) permission.findViewById(R.id.tvTitle)).getText();
        // Takes the first ForegroundColorSpan in the title; the characters it covers must be the
        // expected word.
        Object red = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(coloured, title.subSequence(title.getSpanStart(red), title.getSpanEnd(red)).toString());
        permission.findViewById(R.id.tvLeave).performClick();
        assertFalse(permission.isShowing());
        assertFalse(SharedpreferencesUtils.isAgreePrivacy());
        assertFalse(SharedpreferencesUtils.isAgreePermission());

        // The next visit asks again; agree and go store both.
        phone.launch(FunctionGuideActivity.class);
        // Nothing was stored, so a new visit shows the privacy dialog again. Agree stores privacy,
        // and the go button of the following dialog stores the permission.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlAgree).performClick();
        assertTrue(SharedpreferencesUtils.isAgreePrivacy());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGo).performClick();
        assertTrue(SharedpreferencesUtils.isAgreePermission());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lastPageAsksToGoHome() {
        phone.launch(WelcomeActivity.class);
        FunctionGuideActivity guide = (FunctionGuideActivity) phone.follow();
        ViewPager2 vp2 = guide.findViewById(R.id.vp2);
        IndicatorCircleView dots = guide.findViewById(R.id.iView);
        // Five pages, indices 0 to 4; page 0 is where the guide starts, so the loop checks dots 1
        // to 4 after each move.
        assertEquals(5, vp2.getAdapter().getItemCount());
        for (int page = 1; page <= 4; page++) {
            vp2.setCurrentItem(page);
            phone.run(100);
            assertEquals(page, filledDot(dots));
        }
        // Having reached page 4, a further 300 ms must bring up the go-home dialog.
        phone.run(300);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button returns to page 0, fills dot 0 again and leaves the first-launch
        // flag set.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.run(400);
        assertEquals(0, vp2.getCurrentItem());
        assertEquals(0, filledDot(dots));
        assertTrue(SharedpreferencesUtils.isFirstLaunch());

        // Jumping straight back to the last page, without smooth scroll, must ask again within 400
        // ms.
        vp2.setCurrentItem(4, false);
        phone.run(400);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive finishes the guide, clears first launch and starts MainActivity.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.run(100);
        assertTrue(guide.isFinishing());
        assertFalse(SharedpreferencesUtils.isFirstLaunch());
        assertTrue(phone.follow() instanceof MainActivity);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        phone.launch(WelcomeActivity.class);
        FunctionGuideActivity guide = (FunctionGuideActivity) phone.follow();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back is consumed and only shows the toast.
        assertTrue(guide.dispatchKeyEvent(back));
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(guide.isFinishing());

        // 2100 ms is past the two-second window, so the next press counts as a first press again
        // and toasts again.
        phone.run(2100);
        ShadowToast.reset();
        guide.dispatchKeyEvent(back);
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());

        // 1500 ms after the last press is inside the window, so the third press exits, and the
        // trap turns System.exit(0) into this exception.
        phone.run(1500);
        SecurityException exit = assertThrows(SecurityException.class,
                () -> guide.dispatchKeyEvent(back));
        assertEquals("System.exit(0)", exit.getMessage());
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** The index of the dot drawn filled. */
    private static int filledDot(IndicatorCircleView dots) {
        // A fresh 200x40 canvas; only the shadow's record of circle draws is read, not pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        dots.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        int filled = -1;
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            // Any circle not drawn with STROKE counts as filled. The inner assert fails if a
            // second one is found, and -1 comes back if none is. The result is the draw index: on
            // page 2 the third circle is filled, giving 2.
            if (drawn.getDrawnCircle(i).paint.getStyle() != Paint.Style.STROKE) {
                assertEquals(-1, filled);
                filled = i;
            }
        }
        return filled;
    }

    /**
     * Robolectric with System.exit made to throw SecurityException("System.exit(n)") in the app's
     * instrumented code, so that the test sees the exit instead of the JVM ending.
     */
    public static class ExitTrap extends RobolectricTestRunner {

        public ExitTrap(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // Keeps Robolectric's own interceptors and appends the exit one.
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new ExitInterceptor());
            return all;
        }
    }

    @DoNotInstrument
    public static class ExitInterceptor extends Interceptor {

        public ExitInterceptor() {
            // Matches calls to System.exit made from instrumented code.
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // Handler path for intercepted calls: unboxes the status argument and throws through
            // exit.
            return (theClass, value, params) -> exit((Integer) params[0]);
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // Method-handle path: binds the static exit(int) and adapts it with asType to the type
            // the call site asks for.
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", MethodType.methodType(Void.class, int.class))
                    .asType(type);
        }

        /**
         * Returns Void, not void, so the lambda above has an Object value and the handle type can
         * be built; it never returns normally.
         */
        static Void exit(int status) {
            throw new SecurityException("System.exit(" + status + ")");
        }
    }
}
