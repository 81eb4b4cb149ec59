package com.jalnerio.frederic.flightrecorderproject.gui.generic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round action button: a disc of one colour with an optional icon in its centre.
 * It is clickable only where a click listener or android:onClick is set.
 */
public class FloatingActionButton extends View {

    private Paint mButtonPaint;
    /**
     * The disc is white until setColor is called.
     */
    private int mColor = Color.WHITE;
    private Drawable mDrawable = null;

    public FloatingActionButton(Context context) {
        super(context);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint.setStyle(Paint.Style.FILL);
        mButtonPaint.setColor(mColor);
    }

    /**
     * The colour of the disc
     */
    public void setColor(int _color) {
        mColor = _color;
        // mColor is kept apart from the paint, so setOriginalColor can undo the pressed look.
        mButtonPaint.setColor(_color);
        invalidate();
    }

    /**
     * Pressed look: the disc a fifth darker
     */
    public void setShadowColor() {
        // Each channel is cut by integer division and alpha is kept. Example: 200 becomes 160.
        int darker = Color.argb(Color.alpha(mColor),
                Color.red(mColor) * 4 / 5, Color.green(mColor) * 4 / 5, Color.blue(mColor) * 4 / 5);
        mButtonPaint.setColor(darker);
        invalidate();
    }

    /**
     * Back to the colour given to setColor
     */
    public void setOriginalColor() {
        mButtonPaint.setColor(mColor);
        invalidate();
    }

    /**
     * The icon drawn in the centre
     */
    public void setDrawable(Drawable _drawable) {
        mDrawable = _drawable;
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // A press on the button, or on the clickable layout holding it, shows the same look
        if (pressed) {
            setShadowColor();
        } else {
            setOriginalColor();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The disc fits the shorter side and is centred, so a non-square view still shows a
        // circle.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(centerX, centerY, radius, mButtonPaint);

        if (mDrawable != null) {
            // The icon keeps its size, reduced to fit inside the disc
            int maxSize = (int) (radius * 1.4f);
            // Drawables with no intrinsic size (-1) are stretched to maxSize. At 1.4 × radius,
            // just under the inscribed square's side (√2 ≈ 1.414 × radius), the icon stays inside
            // the disc. Example: radius 50 allows 70 px.
            int width = mDrawable.getIntrinsicWidth() > 0 ? Math.min(mDrawable.getIntrinsicWidth(), maxSize) : maxSize;
            int height = mDrawable.getIntrinsicHeight() > 0 ? Math.min(mDrawable.getIntrinsicHeight(), maxSize) : maxSize;
            int left = (int) (centerX - width / 2f);
            int top = (int) (centerY - height / 2f);
            mDrawable.setBounds(left, top, left + width, top + height);
            mDrawable.draw(canvas);
        }
    }
}
