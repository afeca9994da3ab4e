/*
 * Draws one character as a 5x7 grid of dots: it takes the row bit masks from FONT and hands every
 * dot, lit or not, to a PaintDot built on the caller's Paint.
 */
package com.meltero.nosnow;

import android.graphics.Canvas;
import android.graphics.Paint;

public class PaintDotMatrix {

	PaintDot dot;

	/**
	 * Rows of the 5x7 digits 0-9, top row first; bit 4 is the left column.
	 */
	private static final int FONT[][] = {
		{0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E},
		{0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E},
		{0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F},
		{0x1F, 0x02, 0x04, 0x02, 0x01, 0x11, 0x0E},
		{0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02},
		{0x1F, 0x10, 0x1E, 0x01, 0x01, 0x11, 0x0E},
		{0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E},
		{0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08},
		{0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E},
		{0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C},
	};

	public PaintDotMatrix(Paint paint) {
		dot = new PaintDot(paint);
	}

	/**
	 * Draws a digit as 5x7 dots centred on (x, y): lit dots in color, the others in color_frame.
	 * The dot pitch is 1.1*size, so a character is about 5.3*size wide and fits the 6.4*size
	 * pitch of PaintLabel. 'x' draws every dot unlit; any other character draws nothing.
	 */
	public void SetChar(char c, int color, int color_frame, float x, float y, float size, PaintDot.ROUND_TYPE round, Canvas canvas)
	{
		int rows[];
		if((c >= '0') && (c <= '9')) rows = FONT[c - '0'];
		else if(c == 'x') rows = new int[7];
		else return;

		float pitch = size * 1.1f;
		for(int r = 0; r < 7; r++)
		{
			for(int col = 0; col < 5; col++)
			{
				// 0x10 >> col tests bit 4 for the left column and steps down to bit 0 for the
				// right column.
				boolean on = (rows[r] & (0x10 >> col)) != 0;
				// Column 2 and row 3 sit on the centre; with size 10 the pitch is 11, so the dot
				// centres span x-22 to x+22 and y-33 to y+33.
				dot.SetDot(on ? color : color_frame, x + (col - 2) * pitch, y + (r - 3) * pitch, size * 0.9f, round, canvas);
			}
		}
	}
}
