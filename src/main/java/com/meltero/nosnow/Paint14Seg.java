/*
 * Draws one character as a fourteen-segment digit: it looks up the lit-segment mask, builds
 * fourteen line end points around the centre, then strokes every line in the lit or unlit color
 * with the caller's shared Paint.
 */
package com.meltero.nosnow;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Paint14Seg {

	Paint paint;

	/**
	 * Lit segments of the digits 0-9. Bits 0-13 are the segments top, upper right, lower right,
	 * bottom, lower left, upper left, middle left, middle right, then the upper-left diagonal,
	 * upper centre, upper-right diagonal, lower-left diagonal, lower centre and lower-right
	 * diagonal.
	 */
	private static final int DIGITS[] = {
		0x0C3F, 0x0006, 0x00DB, 0x008F, 0x00E6, 0x00ED, 0x00FD, 0x0007, 0x00FF, 0x00EF
	};

	Paint14Seg(Paint paint) {
		this.paint = paint;
	}

	/**
	 * Draws a digit centred on (x, y) at Paint7Seg's scale: segment thickness size, outer width
	 * 4*size + 2*size/5. Lit segments use color, the others color_frame. 'x' draws every segment
	 * unlit; any other character draws nothing. The shared paint is left in FILL style.
	 */
	public void SetChar(char c, int color, int color_frame, float x, float y, float size, Canvas canvas)
	{
		int lit;
		if((c >= '0') && (c <= '9')) lit = DIGITS[c - '0'];
		else if(c == 'x') lit = 0;
		else return;

		// h keeps the thickness at least 1 so tiny sizes still draw, while s5 uses the unclamped
		// size. For size 10: h is 10 and s5 is 2, so l and r are x-17 and x+17, and t and b are
		// y-34 and y+34.
		float h = (size < 1) ? 1 : size;
		float s5 = size / 5;
		float l = x - (h * 2 + s5) + h / 2;
		float r = x + (h * 2 + s5) - h / 2;
		float t = y - (h * 7 / 2 + s5 * 2) + h / 2;
		float b = y + (h * 7 / 2 + s5 * 2) - h / 2;
		// g shortens each segment at both ends so neighbouring segments leave a gap, and gc does
		// the same for the halves meeting at x; for size 10, g is 6 and gc is 3.
		float g = h * 0.6f;
		float gc = g / 2;
		float seg[][] = {
			{l + g, t, r - g, t},
			{r, t + g, r, y - g},
			{r, y + g, r, b - g},
			{l + g, b, r - g, b},
			{l, y + g, l, b - g},
			{l, t + g, l, y - g},
			{l + g, y, x - gc, y},
			{x + gc, y, r - g, y},
			{l + g, t + g, x - gc, y - g},
			{x, t + g, x, y - g},
			{r - g, t + g, x + gc, y - g},
			{l + g, b - g, x - gc, y + g},
			{x, y + g, x, b - g},
			{r - g, b - g, x + gc, y + g},
		};

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(h * 0.6f);
		for(int n = 0; n < seg.length; n++)
		{
			// Bit n of lit picks the color for row n of seg, so the row order of seg must follow
			// the bit order of DIGITS.
			paint.setColor(((lit >> n) & 1) != 0 ? color : color_frame);
			canvas.drawLine(seg[n][0], seg[n][1], seg[n][2], seg[n][3], paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}
}
