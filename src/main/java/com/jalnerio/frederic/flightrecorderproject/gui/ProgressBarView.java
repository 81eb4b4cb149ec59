/*
 * Draws a circular progress gauge: a semi-transparent white disk, the percentage as text centred
 * on it, a ring in circleColor, and a coloured arc over the ring whose length follows the value.
 * setValue clamps the value to 0..100, turns it into a sweep in degrees and calls invalidate.
 * setCircleColor only stores the colour, which onDraw reads on its next pass. Below 50 percent the
 * text and arc use the action colour; otherwise they use the second action colour.
 */
package com.jalnerio.frederic.flightrecorderproject.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalnerio.frederic.flightrecorderproject.R;

public class ProgressBarView extends View{
	int pourcentage = 0;
	int width = 0;
	int height = 0;
	float radius = 0;
	float center_x;
	float center_y;
	float left;
	float right;
	float sweep = 50;
	int percent = 0;
	final RectF oval = new RectF();
	/**
	 * Only the single-argument constructor sets this; the XML constructors leave it at 0, an ARGB
	 * value with zero alpha, until setCircleColor is called.
	 */
	int circleColor = 0; 
	
	public ProgressBarView(Context context) {
        super(context);
        circleColor = getResources().getColor(R.color.app_primary_very_light);
        pourcentage = 0;
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }
    private void init(Context context)
    {
       
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);

    	int width = this.getWidth();
    	int height = this.getHeight();
    	if (width>height)
    		radius = (float) (height/2.6);
    	else
    		radius = (float) (width/2.6);
    	
    	//on ajoute la couleur blanche derriere le cercle
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
    	paint.setColor(getResources().getColor(R.color.app_white));
    	
    	int alpha = Math.round(255f*0.70f); // 70% opacity
    	paint.setAlpha(alpha);
    	

    	this.center_x = width/2;
    	this.center_y = height/2;

    	// The 30 px ring stroke reaches 15 px inside radius, and the disk edge sits at radius
    	// minus 24, so a 9 px gap stays between the disk and the ring.
    	canvas.drawCircle(this.center_x, this.center_y, this.radius - 24f, paint);
    	
    	//on ajoute le texte (pourcentage)
    	paint.setAlpha(255);
    	paint.setColor(getResources().getColor(R.color.app_second_action));
        
    	if (pourcentage < 50) {
    		paint.setColor(getResources().getColor(R.color.app_action_color));
    	}
        
    	//on ajoute le texte contenant le %
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2f);
        float textSize = height/6;
        paint.setTextSize(textSize);
 
        Rect bounds = new Rect();
        String mText = " "+ pourcentage + " %";
        if (pourcentage == 100) {
        	mText = "100 %";
        }
        paint.getTextBounds(mText, 0, mText.length(), bounds);
        // Offsetting by half the text bounds height centres the digits vertically on the centre
        // point.
        canvas.drawText(mText, this.center_x-bounds.width()/2, this.center_y+bounds.height()/2, paint);
        
        //on trace un cercle
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(30f);
        paint.setColor(circleColor);
    		
    	left = this.center_x-radius;
        float top = this.center_y-radius;
        right = this.center_x+radius;
        float bottom = this.center_y+radius;
    	
    	oval.set(left,top,right,bottom);
    	
    	canvas.drawArc(oval, 0, 360, false, paint);
    	
    	// on trace l'arc de cercle
    	paint.setStrokeWidth(24f);
    	paint.setColor(getResources().getColor(R.color.app_second_action));
    	
    	if (pourcentage < 50) {
    		paint.setColor(getResources().getColor(R.color.app_action_color));
    	}
       	
    	 canvas.drawArc(oval, 0, sweep, false, paint);
   
    }
    public void setValue(int _pourcentage)
    {
    	this.pourcentage = _pourcentage;
    	if (this.pourcentage > 100) this.pourcentage = 100;
    	if (this.pourcentage < 0) this.pourcentage = 0;
    	
    	// After clamping, sweep stays in 0..360: 150 becomes 100 and gives 360, -5 becomes 0, and
    	// 33 gives 11880/100 = 118 degrees.
    	this.sweep = pourcentage * 360 / 100;
    	invalidate();
    }
    
    public void setCircleColor(int _circleColor) {
    	this.circleColor = _circleColor;
    }
}
