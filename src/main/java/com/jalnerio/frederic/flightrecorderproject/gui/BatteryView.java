/*
 * Draws a circular battery gauge: a white background, the charge as centred text, a pale full
 * ring, a coloured arc over the ring whose length follows the charge, and a red or green battery
 * icon. setValue stores the percentage, turns it into the arc's sweep in degrees and calls
 * invalidate, so onDraw reads both fields on the next pass. Below 50 percent the text and arc use
 * the action colour with the red icon; from 50 up they use the second action colour with the green
 * icon.
 */
package com.jalnerio.frederic.flightrecorderproject.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalnerio.frederic.flightrecorderproject.R;

public class BatteryView extends View{
	int pourcentage = 0;
	int width = 0;
	int height = 0;
	float radius = 0;
	float center_x;
	float center_y;
	float left;
	float right;
	/**
	 * Arc length in degrees; it starts at 50 and is replaced by the first setValue call, while
	 * pourcentage starts at 0.
	 */
	float sweep = 50;
	int percent = 0;
	final RectF oval = new RectF();
	
	public BatteryView(Context context) {
        super(context);
        pourcentage = 0;
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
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
    	// The radius is the smaller side divided by 2.6; for a 400x260 view, 260/2.6 gives 100, so
    	// the oval spans 100..300 by 30..230 around the centre (200,130).
    	if (width>height)
    		radius = (float) (height/2.6);
    	else
    		radius = (float) (width/2.6);
    	
    	//on ajoute la couleur blanche derriere le cercle
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
    	paint.setColor(getResources().getColor(R.color.app_white));

    	paint.setStyle(Paint.Style.FILL);
    	// drawPaint with a FILL style covers the whole canvas, not just the circle.
    	canvas.drawPaint(paint);
      
    	this.center_x = width/2;
    	this.center_y = height/2;
       
    	//on ajoute le texte (pourcentage)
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
        // Values below 100 get a leading space; 100 is written without it.
        String mText = " "+ pourcentage + " %";
        if (pourcentage == 100) {
        	mText = "100 %";
        }
        paint.getTextBounds(mText, 0, mText.length(), bounds);
        canvas.drawText(mText, this.center_x-bounds.width()/2, this.center_y+bounds.height(), paint);
        
        //on trace un cercle
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(14f);
        paint.setColor(getResources().getColor(R.color.app_primary_very_light));
    		
    	left = this.center_x-radius;
        float top = this.center_y-radius;
        right = this.center_x+radius;
        float bottom = this.center_y+radius;
    	
    	oval.set(left,top,right,bottom);
    	
    	canvas.drawArc(oval, 0, 360, false, paint);
    	
    	// on trace l'arc de cercle
    	paint.setStrokeWidth(14f);
    	paint.setColor(getResources().getColor(R.color.app_second_action));
    	
    	Bitmap icon = null;
    	if (pourcentage < 50) {
    		paint.setColor(getResources().getColor(R.color.app_action_color));
    		// set battery_red.png icon
    		icon= BitmapFactory.decodeResource(getResources(), R.drawable.ic_battery_red);
    	} else {
    		// set battery_green.png icon
    		 icon= BitmapFactory.decodeResource(getResources(), R.drawable.ic_battery_green);
    	}
    	
    	 // Angle 0 is the three o'clock position, and the arc sweeps clockwise over the full ring
    	 // drawn above.
    	 canvas.drawArc(oval, 0, sweep, false, paint);
    	 
    	canvas.drawBitmap(icon, this.center_x-bounds.width()/2, this.center_y-icon.getHeight(), paint);
    
   
    }
    public void setValue(int _pourcentage)
    {
    	this.pourcentage = _pourcentage;
    	// The arithmetic is done in int before the result is stored as a float: 37 gives 13320/100
    	// = 133 degrees, and 75 gives 270.
    	this.sweep = pourcentage * 360 / 100;
    	invalidate();
    }
}
