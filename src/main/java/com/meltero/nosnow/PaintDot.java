/*
 * Draws one dot of the given size centered at (x, y) as a square, rounded square or circle, using
 * the caller's Paint with its color overwritten and its style left as set.
 */
package com.meltero.nosnow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class PaintDot {

	Paint paint;

	public PaintDot(Paint paint){
		this.paint = paint;
	}
	
	public static enum ROUND_TYPE
	{
		SQUARE,
		ROUND_SQUARE,
		CIRCLE,
		MAX
	}
	
	public void SetDot(int color, float x, float y, float size, ROUND_TYPE round, Canvas canvas)
	{
		paint.setColor(color);
		
		RectF rect = new RectF(x - size/2, y - size/2, x + size/2, y + size/2);
		switch(round)
		{
			case ROUND_SQUARE:
				// Corner radius is a fixed 6 px whatever the size.
				canvas.drawRoundRect(rect, 6, 6, paint);
				break;
				
			case CIRCLE:
				canvas.drawCircle(x, y, size/2, paint);
				break;
				
			case SQUARE:
			default:
				canvas.drawRect(rect, paint);
				break;
		}
	}
	
	
}
