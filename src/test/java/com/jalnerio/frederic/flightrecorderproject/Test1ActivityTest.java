/*
 * The test builds Test1Activity through the full Robolectric lifecycle and checks that its list
 * adapter holds exactly six items, each equal to the expected string at the same index.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

// Test1Activity lists its six lines, in order.
@RunWith(RobolectricTestRunner.class)
public class Test1ActivityTest {

    @Test
    public void listsItsSixLines() {
        Test1Activity activity = Robolectric.buildActivity(Test1Activity.class).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        // "Ligne 2x" comes before "Ligne 1x", so the adapter's own order is checked, not a sorted
        // one.
        String[] lines = {"Ligne 2x", "Ligne 1x", "Ligne 3", "Ligne 4", "Ligne 5", "Ligne 6"};
        assertEquals(lines.length, adapter.getCount());
        for (int i = 0; i < lines.length; i++) {
            assertEquals(lines[i], adapter.getItem(i));
        }
    }
}
