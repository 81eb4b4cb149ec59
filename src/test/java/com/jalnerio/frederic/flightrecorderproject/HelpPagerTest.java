/*
 * Opens the help screen from the drawer, swipes its ViewPager once to the left, and checks both
 * the pager's current item and the title of the page fragment shown. The page fragment is matched
 * by its help_page argument, not by its position in the fragment manager.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.app.Fragment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

// The help pages are swiped; a swipe to the left shows the second page.
@RunWith(RobolectricTestRunner.class)
public class HelpPagerTest {

    @Test
    public void helpPagerShowsTheSecondPageAfterASwipe() {
        AppHost.runTasksInline();
        AppHost.phone(AppHost.PHONE_SENSORS);
        HomepageActivity activity = AppHost.start().get();
        // Drawer row 6 opens the screen found below under the tag "helper".
        AppScreens.drawerRow(activity, 6);
        Fragment help = AppScreens.screen(activity, "helper");
        ViewPager pager = (ViewPager) help.getView().findViewById(R.id.helpPager);
        assertEquals(0, pager.getCurrentItem());

        // A finger sliding from right to left over most of the page
        float width = pager.getWidth();
        float y = pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The finger goes down at 85% of the pager's width, at mid-height.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.85f, y, 0));
        // Ten moves, each 0.07 of the width further left and 10 ms apart, bring the finger to 0.85
        // - 0.70 = 0.15 of the width at +100 ms. UP at +110 ms lands on the same 0.15, so the
        // finger covers 70% of the width in 110 ms.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    width * (0.85f - 0.07f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, width * 0.15f, y, 0));
        // One second of clock lets the page scroll settle before the current item is read.
        AppHost.runClock(1000);

        assertEquals(1, pager.getCurrentItem());
        // The title resource holds HTML, so Html.fromHtml turns it into the plain text a TextView
        // shows before the two are compared.
        String secondTitle = Html.fromHtml(activity.getResources().getStringArray(R.array.help_title)[1]).toString();
        String shownTitle = null;
        // Each help page carries its index in the help_page argument, which ties the shown
        // fragment to getCurrentItem().
        for (Fragment page : help.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("help_page") == pager.getCurrentItem()) {
                shownTitle = ((TextView) page.getView().findViewById(R.id.textViewTitle)).getText().toString();
            }
        }
        assertEquals(secondTitle, shownTitle);
    }
}
