/*
 * Robolectric tests of MainActivity's frame. After setup and an idle looper it shows the toolbar
 * title, a two-page pager holding ClockFragment then ListFragment, the ad view and an idle clock.
 * Its two page buttons switch the pager and mark the current page's icon by alpha.
 */
package com.solsano.ryan.postureprod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.solsano.ryan.postureprod.ui.activities.MainActivity;
import com.solsano.ryan.postureprod.ui.fragments.ClockFragment;
import com.solsano.ryan.postureprod.ui.fragments.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithToolbarTwoPagesAdAndIdleClock() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        assertEquals("Posture Prod", ((Toolbar) activity.findViewById(R.id.app_bar_one)).getTitle());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The tag is the one FragmentPagerAdapter gives each page fragment,
        // android:switcher:<pager id>:<position>, so position 0 is expected to hold the clock and
        // 1 the list.
        assertTrue(fragments.findFragmentByTag("android:switcher:" + R.id.pager + ":0") instanceof ClockFragment);
        assertTrue(fragments.findFragmentByTag("android:switcher:" + R.id.pager + ":1") instanceof ListFragment);
        assertTrue(activity.findViewById(R.id.adViewMain) instanceof AdView);
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.lbl_clock_timer)).getText().toString());
        assertEquals(activity.getString(R.string.clock_prompt_play),
                ((TextView) activity.findViewById(R.id.lbl_clock_prompt)).getText().toString());
    }

    @Test
    public void pageButtonsSwitchPagesAndHighlightTheirIcon() {
        // The looper is not idled here, so each click has to change the pager's current item at
        // once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        ImageButton clock = activity.findViewById(R.id.imb_main_clock);
        ImageButton info = activity.findViewById(R.id.imb_main_info);

        info.performClick();
        assertEquals(1, pager.getCurrentItem());
        // The selected page's button is fully opaque and the other drops to .54; the 0.001
        // tolerance absorbs float rounding.
        assertEquals(1.0f, info.getAlpha(), 0.001);
        assertEquals(.54f, clock.getAlpha(), 0.001);

        clock.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1.0f, clock.getAlpha(), 0.001);
        assertEquals(.54f, info.getAlpha(), 0.001);
    }
}
