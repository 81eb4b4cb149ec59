// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.utils.ColorTemplate (the library is not served
// by the reachable registries): the one colour the app asks for.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
