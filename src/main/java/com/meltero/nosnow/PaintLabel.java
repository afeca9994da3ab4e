/*
 * Renders a string in one of several display styles. Each character goes to a seven-segment,
 * alternate seven-segment, fourteen-segment or dot-matrix renderer, laid out left to right around
 * x, or the whole string is drawn as plain bold text. All renderers share the one Paint given to
 * the constructor.
 */
package com.meltero.nosnow;

import android.graphics.Canvas;
import android.graphics.Paint;

public class PaintLabel {

	public static enum TYPE
	{
		SEG7,
		SEG7_2,
		SEG14,
		DOTMATRIX,
		NORMAL,
		MAX
	}
	
	private Paint PaintText;
	private Paint7Seg Buff7Seg;
	private Paint7Seg2 Buff7Seg2;
	private Paint14Seg Buff14Seg;
	private PaintDotMatrix BuffDotMatrix;
	
	public static final int TEXT_SIZE_MAX = 32;
	
	public PaintLabel(Paint paint)
	{
		PaintText = paint;
		Buff7Seg = new Paint7Seg(paint);
		Buff7Seg2 = new Paint7Seg2(paint);
		Buff14Seg = new Paint14Seg(paint);
		BuffDotMatrix = new PaintDotMatrix(paint);
	}
	
	public void SetLabel(String text, float x, float y, float size, TYPE type, PaintDot.ROUND_TYPE round, int color, int color_frame, Canvas canvas)
	{
		if(type == TYPE.SEG7)
		{
			float xx = x;
			float ii = 6 * size;
			// Length 4 at size 5 gives ii 30 and a start of x - 45, placing digits at x - 45, x -
			// 15, x + 15 and x + 45; length 3 also starts at x - 45.
			xx -= (((text.length()%2)==0)?text.length()-1:text.length()) * ii/2;
			for(int i=0; i<text.length(); i++)
			{
				// The offset above uses the full length, so past 32 characters only the first 32
				// are drawn, at positions computed for the whole string.
				if(i == TEXT_SIZE_MAX)
				{
					break;
				}

				int c = text.toCharArray()[i];
				if(c == 'x')
				{
					c = '\n';
				}else if((c >= '0') && ('9' >= c))
				{
					c = c - '0';
				}else{ //for other character
					c = 0xFFFF;
				}
				Buff7Seg.SetNumber(c, color, color_frame, xx + ii * i, y, size, canvas);
			}
		} else if(type == TYPE.SEG7_2) {

			float xx = x;
			float ii = 6 * size;
			xx -= (((text.length()%2)==0)?text.length()-1:text.length()) * ii/2;
			for(int i=0; i<text.length(); i++)
			{
				if(i == TEXT_SIZE_MAX)
				{
					break;
				}

				int c = text.toCharArray()[i];
				// 'x' becomes 10, which lights no segment in Paint7Seg2, so all are drawn in
				// color_frame; any other non-digit becomes 0xFFFF, which draws nothing.
				if(c == 'x')
				{
					c = '\n';
				}else if((c >= '0') && ('9' >= c))
				{
					c = c - '0';
				}else{ //for other character
					c = 0xFFFF;
				}
				Buff7Seg2.SetNumber(c, color, color_frame, xx + ii * i, y, size, canvas);
			}
		} else if(type == TYPE.SEG14) {
			float xx = x;
			float ii = 6 * size;
			xx -= (((text.length()%2)==0)?text.length()-1:text.length()) * ii/2;
			for(int i=0; i<text.length(); i++)
			{
				if(i == TEXT_SIZE_MAX)
				{
					break;
				}

				char c = text.toCharArray()[i];
				Buff14Seg.SetChar(c, color, color_frame, xx + ii * i, y, size, canvas);
			}
		} else if(type == TYPE.DOTMATRIX) {
			float xx = x;
			// Dot-matrix characters use a wider pitch of 6.4 * size.
			float ii = 6.4f * size;
			xx -= (((text.length()%2)==0)?text.length()-1:text.length()) * ii/2;
			for(int i=0; i<text.length(); i++)
			{
				if(i == TEXT_SIZE_MAX)
				{
					break;
				}
				char c = text.toCharArray()[i];
				BuffDotMatrix.SetChar(c, color, color_frame, xx + ii * i, y, size, round, canvas);
			}
		}else if(type == TYPE.NORMAL) {
			PaintText.setTextSize(10*size);
			PaintText.setColor(color);
			// Fake bold stays set on the shared Paint after this call.
			PaintText.setFakeBoldText(true);
			canvas.drawText(text, x, y, PaintText);
		} 
	}
	
	
}
