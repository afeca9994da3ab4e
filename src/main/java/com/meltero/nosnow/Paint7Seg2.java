/*
 * Draws one digit as seven filled polygon segments on a Canvas. Segments the digit uses get one
 * color and the rest another, so unlit segments stay visible. All geometry comes from one size
 * value and is mirrored about the middle bar: the side segments share x positions, and the top and
 * bottom bars sit equally far above and below y. One Path and the caller's Paint are reused for
 * every segment, and both are left changed after a call.
 */
package com.meltero.nosnow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Paint7Seg2 {

	/**
	 * Shared with the caller; SetNumber sets its style to FILL and changes its color without
	 * restoring either.
	 */
	Paint paint;

	Paint7Seg2(Paint paint) {
		this.paint = paint;
	}
	/**
	 * Reused by every segment, which rewinds it before adding its own outline.
	 */
	Path path = new Path();

	/*
	 * Draws one digit (0-9) as seven segments centered on the middle bar at (x, y).
	 * Segments lit for n use color_on, the others color_off; 0xFFFF draws nothing.
	 */
	public void SetNumber(int n, int color_on, int color_off, float x, float y, float size, Canvas canvas)
	{
		if(n == (0xFFFF))
		{
			return;
		}
		
		// xi is the gap between neighbouring segments and scales with the raw size, while segment
		// dimensions use spi, which is never below 1; e.g. size 5 gives xi 1, spi 5, bar 15 and
		// tip 17.5.
		float xi = size / 5; 
		float spi = (size < 1) ? 1 : size; 
		float third = spi/3;
		float bar = spi*3;
		float tip = spi*7/2;
		float gap_half = xi/2;
		
		//middle
		path.rewind();
		// FILL is set once here and holds for all later segments in this call.
		paint.setStyle(Paint.Style.FILL);
		// Values outside 0-9 other than 0xFFFF, such as 10, match none of these lists, so every
		// segment is drawn in color_off.
		if(n == 2 || n ==3 || n ==4 || n == 5 || n == 6 || n == 8 || n == 9)
		{
			paint.setColor(color_on);
		}else{
			paint.setColor(color_off);
		}
		path.moveTo(x + spi, y - spi/2);
		path.lineTo(x + spi*5/3, y);
		path.lineTo(x + spi, y + spi/2);
		path.lineTo(x - spi, y + spi/2);
		path.lineTo(x - spi*5/3, y);
		path.lineTo(x - spi, y - spi/2);
		path.close();
		canvas.drawPath(path, paint);
		
		//upper left
		path.rewind();
		if(n == 0 || n ==4 || n ==5 || n ==6 || n == 8 || n == 9)
		{
			paint.setColor(color_on);
		}else{
			paint.setColor(color_off);
		}
		// ul_x is x - 2*spi - xi and the upper right mirrors it at x + 2*spi + xi, so the digit is
		// symmetric about x.
		float ul_x = x - spi*2 - xi;
		float ul_y = y - tip - xi;
		path.moveTo(ul_x, ul_y + spi/2);
		path.lineTo(ul_x, ul_y + bar);
		path.lineTo(ul_x + third, ul_y + tip);
		path.lineTo(ul_x + spi, ul_y + bar);
		path.lineTo(ul_x + spi, ul_y + spi);
		path.close();
		canvas.drawPath(path, paint);
		
		//top
		path.rewind();
		if(n == 0 || n ==2 || n ==3 || n ==5 || n ==6 || n == 7 || n ==8 || n == 9)
		{
			paint.setColor(color_on);
		}else{
			paint.setColor(color_off);
		}
		float top_x = ul_x + xi;
		float top_y = ul_y - xi;
		float top_l = top_x - xi;
		float top_m = top_y + spi/2;
		path.moveTo(top_l, top_m - gap_half);
		// arcTo joins the current point to the arc start with a line, then sweeps 180 to 270
		// degrees to round the top-left corner.
		path.arcTo(new RectF(top_l, top_y, top_x + spi/2, top_m + gap_half), 180, 90);
		float top_r = top_x + spi*4;
		path.lineTo(top_r - spi/2, top_y);
		path.lineTo(top_x + bar, top_y + spi);
		path.lineTo(top_x + spi, top_y + spi);
		path.close();
		canvas.drawPath(path, paint);
		
		//upper right
		path.rewind();
		if(n == 0 || n == 1 || n ==2 || n ==3 || n ==4 || n == 7 || n ==8 || n == 9)
		{
			paint.setColor(color_on);
		}else{
			paint.setColor(color_off);
		}
		float ur_x = top_r + xi;
		float ur_y = top_y + xi;
		float ur_l = ur_x - spi/2 + gap_half;
		float ur_t = ur_y - xi;
		path.moveTo(ur_l, ur_t);
		path.arcTo(new RectF(ur_l, ur_t, ur_x, ur_y + spi/2 - xi), 270, 90);
		path.lineTo(ur_x, ur_y + bar);
		path.lineTo(ur_x - third, ur_y + tip);
		path.lineTo(ur_x - spi, ur_y + bar);
		path.lineTo(ur_x - spi, ur_y + spi);
		path.close();
		canvas.drawPath(path, paint);
		
		//lower right
		path.rewind();
		if(n == 0 || n == 1 || n ==3 || n ==4 || n ==5 || n == 6 || n == 7 || n ==8 || n == 9)
		{
			paint.setColor(color_on);
		}else{
			paint.setColor(color_off);
		}
		// ur_y equals y - tip - xi, so this works out to y + tip + xi, mirroring the upper
		// segments below the middle bar.
		float lr_y = ur_y + (tip + xi)*2;
		float lr_l = ur_x - xi*2;
		float bottom_y = lr_y + xi;
		path.moveTo(lr_l, bottom_y);
		path.arcTo(new RectF(lr_l, lr_y - spi/2 + xi, ur_x, bottom_y), 90, -90);
		path.lineTo(ur_x, lr_y - bar);
		path.lineTo(ur_x - third, lr_y - tip);
		path.lineTo(ur_x - spi, lr_y - bar);
		path.lineTo(ur_x - spi, lr_y - spi);
		path.close();
		canvas.drawPath(path, paint);
		
		//bottom
		path.rewind();
		if(n == 0 || n ==2 || n ==3 || n ==5 || n == 6 || n ==8 || n == 9)
		{
			paint.setColor(color_on);
		}else{
			paint.setColor(color_off);
		}
		float btm_x = ur_x - xi;
		path.moveTo(btm_x - spi/2, bottom_y);
		// This equals ul_x, so the lower left lines up with the upper left; x 100 and size 5 give
		// 89 for both.
		float ll_x = btm_x - spi*4 - xi;
		float btm_t = bottom_y - xi*2;
		path.arcTo(new RectF(ll_x, btm_t, ll_x + spi/2, bottom_y), 90, 90);
		path.lineTo(ll_x, btm_t);
		path.lineTo(btm_x - bar, bottom_y - spi);
		path.lineTo(btm_x - spi, bottom_y - spi);
		path.close();
		canvas.drawPath(path, paint);
		
		//lower left
		path.rewind();
		if(n == 0 || n ==2 || n ==6 || n == 8)
		{
			paint.setColor(color_on);
		}else{
			paint.setColor(color_off);
		}
		float ll_y = bottom_y - xi;
		path.moveTo(ll_x, ll_y - spi/2);
		path.lineTo(ll_x, ll_y - bar);
		path.lineTo(ll_x + third, ll_y - tip);
		path.lineTo(ll_x + spi, ll_y - bar);
		path.lineTo(ll_x + spi, ll_y - spi);
		path.close();
		canvas.drawPath(path, paint);
	}
}
