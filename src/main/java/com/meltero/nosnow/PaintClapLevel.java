/*
 * A View that shows a microphone level as a vertical bar meter with two threshold lines and
 * decides, with hysteresis, whether a press is detected. The caller passes the screen size through
 * setDeviceStatus and each level through setMicLevel, then redraws. onDraw lays out every element
 * as a fraction of that size. The step methods move the two thresholds but refuse once release has
 * reached detection.
 */
package com.meltero.nosnow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class PaintClapLevel extends View {

	/**
	 * setDeviceStatus stores the caller's Point itself; until it runs the size is 0 by 0 and
	 * everything collapses to zero extent.
	 */
	private Point screen_size = new Point();
	private int rotation;
	private Paint paint;
	private boolean isDetectedPressing = false;
	/**
	 * Pixels per level unit: a level of 1000 rises 400 px above the bar's bottom, which sits at
	 * VU_BOTTOM_POINT of the height.
	 */
	private final float LEVEL_SCALE = 0.4f;
	private final float VU_BOTTOM_POINT = 0.81f; 
	
	private short mic_level;
	private short MAX_LEVEL = 3150;
	
	private short detection_level = 1000;
	private short release_level = 500;
	
	private short DETECTION_MAX_LEVEL = 3100;
	private short RELEASE_MIN_LEVEL = 100;
	
	private Point screen_size_l = new Point();
	
	void common_init()
	{
		paint = new Paint();
	}	
	
	public PaintClapLevel(Context context) {
		super(context);
		common_init();
	}
	
	public PaintClapLevel(Context context, AttributeSet attrs) {
		super(context, attrs);
		common_init();
	}
	
	public void setDeviceStatus(Configuration conf, Point size){
		rotation = conf.orientation;
		screen_size = size;
	}
	
	public void setMicLevel(short level) 
	{
		mic_level = level;
	}
	
	/**
	 * Between release_level and detection_level the previous state is kept; with 1000 and 500,
	 * levels 1200, 700, 400, 700 give true, true, false, false.
	 */
	public boolean isDetectedPressing()
	{
		if(mic_level > detection_level)
		{
			isDetectedPressing = true;
		}else if(mic_level < release_level)
		{
			isDetectedPressing = false;			
		}
		
		return isDetectedPressing;
	}
	
	private void drawThresholdLine(Canvas canvas, Point l, int color, short level, String label)
	{
		float line_s = l.x * 0.45f;
		float line_e = l.x * 0.05f;
		float y = l.y * VU_BOTTOM_POINT - (level*LEVEL_SCALE);
		// The label baseline sits 1% of the height above the line, about 19 px on a 1920 px tall
		// screen.
		float of = l.y * 0.8f - (level*LEVEL_SCALE);
		paint.setColor(color);
		paint.setStrokeWidth(10.0f);
		canvas.drawLine(line_s, y, line_e, y, paint);
		paint.setTextSize(30.0f);
		canvas.drawText(label, line_e, of, paint);
	}
	
	private void drawVu(Canvas canvas, Point l)
	{
		float right;
		float left;
		float top_h;
		float btm_h;
		float mic_b;
		int fill_color = Color.GREEN;

		if(mic_level >= MAX_LEVEL)
		{
			mic_b = MAX_LEVEL;
		}else{
			mic_b = mic_level;			
		}
		
		right = l.x * 0.45f;
		left = l.x * 0.2f;
		btm_h = l.y *  VU_BOTTOM_POINT;
		top_h = btm_h - (mic_b*LEVEL_SCALE);
		// The color follows the current level alone, not the latched state from
		// isDetectedPressing.
		if(mic_b > detection_level)
		{
			fill_color = Color.RED;
			Log.d("MIC detect: ", ""+(int)mic_b + " : " + detection_level);
		}else if(mic_b > release_level)
		{
			fill_color = Color.YELLOW;
		}
		RectF rect = new RectF(left, top_h, right, btm_h);
        paint.setColor(fill_color);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(5.0f);
		canvas.drawRoundRect(rect, 20, 20, paint);
	}

	private void drawFrame(Canvas canvas, Point l)
	{
		float left;
		float right;
		float top_h;
		float btm_h;
		
		right = l.x * 0.45f;
		left = l.x * 0.2f;
		btm_h = l.y * VU_BOTTOM_POINT;
		// On a 1920 px height the frame spans 288 to 1555.2, about the 1260 px a bar clamped at
		// MAX_LEVEL can reach.
		top_h = l.y * 0.15f;
		RectF rect = new RectF(left, top_h, right, btm_h);
        paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5.0f);
		canvas.drawRoundRect(rect, 20, 20, paint);
	}

	public void increaseDetectionLevel(short step)
	{
		// Only a level already at or above the cap is refused, so a step from below still applies
		// in full, e.g. 3050 + 100 = 3150.
		if(detection_level >= DETECTION_MAX_LEVEL)
			return;
		
		detection_level += step;
	}

	public void decreaseDetectionLevel(short step)
	{
		if(release_level >= detection_level)
			return;
					
		detection_level -= step;
	}
	
	public void increaseReleaseLevel(short step)
	{
		if(release_level >= detection_level)
		{
			return;
		}
		
		release_level += step;
	}

	public void decreaseReleaseLevel(short step)
	{
		if(release_level <= RELEASE_MIN_LEVEL)
			return;
		
		release_level -= step;
	}	
	
	/**
	 * No range check here or in initReleaseLevel; values are used as given.
	 */
	public void initDetectionLevel(short level)
	{
		detection_level = level;
	}

	public void initReleaseLevel(short level)
	{
		release_level = level;
	}
	
	public short getDetectionLevel()
	{
		return detection_level;
	}

	public short getReleaseLevel()
	{
		return release_level;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);

		screen_size_l.x = screen_size.x;
		screen_size_l.y = screen_size.y;
		
		// Drawn in this order so the threshold lines lie over the bar and the frame outline over
		// both.
		drawVu(canvas, screen_size_l);
		drawThresholdLine(canvas, screen_size_l, 0xFF4080FF, release_level, getContext().getString(R.string.RELEASE));
		drawThresholdLine(canvas, screen_size_l, Color.RED, detection_level, getContext().getString(R.string.DETECT));
		drawFrame(canvas, screen_size_l);
	}
}
