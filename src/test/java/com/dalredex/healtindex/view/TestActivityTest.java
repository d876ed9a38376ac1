/*
 * Launches TestActivity directly and checks that its ViewPager2 holds one page, whose image was
 * created from the guide background resource.
 */
package com.dalredex.healtindex.view;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalredex.healtindex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The test pager, opened by an explicit intent, has one page with the guide background. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private final Phone phone = new Phone();

    @Test
    public void onePageWithTheGuideBackground() {
        TestActivity screen = phone.launch(TestActivity.class);
        // 100 ms gives the pager time to lay out and bind its page.
        phone.run(100);
        ViewPager2 vp2 = screen.findViewById(R.id.vp2);
        assertEquals(1, vp2.getAdapter().getItemCount());
        // ViewPager2's child 0 is its internal RecyclerView, whose children are the bound pages.
        RecyclerView pages = (RecyclerView) vp2.getChildAt(0);
        assertEquals(1, pages.getChildCount());
        ImageView page = pages.getChildAt(0).findViewById(R.id.ivPic);
        // The shadow drawable records the resource id it was created from.
        assertEquals(R.mipmap.guide_bg, shadowOf(page.getDrawable()).getCreatedFromResId());
    }
}
