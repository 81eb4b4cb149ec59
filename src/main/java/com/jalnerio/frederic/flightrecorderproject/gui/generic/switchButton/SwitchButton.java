package com.jalnerio.frederic.flightrecorderproject.gui.generic.switchButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch of the welcome screen (live tracking). setChecked tells the
 * OnCheckedChangeListener when the state changes.
 */
public class SwitchButton extends Switch {

    /**
     * The constructors only forward; these three forms let it be built in code or inflated from
     * XML.
     */
    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
