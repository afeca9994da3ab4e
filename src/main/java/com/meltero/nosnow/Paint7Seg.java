/*
 * Draws one decimal digit as a seven-segment figure centered on (x, y). Each of the seven polygons
 * is filled in fore when it is lit for that digit and in back otherwise. All sizes derive from
 * width: h is the segment thickness and s5 the gap between segments. Each segment reuses the one
 * Path field and the Paint passed to the constructor. The segment positions are chained, so each
 * depends on coordinates computed for the one before.
 */
package com.meltero.nosnow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

// 7セグメント表示
public class Paint7Seg
{
    Path path = new Path();
    /**
     * Holds the caller's Paint by reference; SetNumber leaves it in FILL style with the last
     * segment's colour.
     */
    Paint paint;

    Paint7Seg(Paint pt){
        paint = pt;
    }

    /**
     * n == 0x0000FFFF draws nothing; any other value outside 0 to 9 is lit in no segment, so all
     * seven are drawn in back. For width 10, h = 10 and s5 = 2, and the digit spans about x-22 to
     * x+22 and y-39 to y+39.
     */
    public void SetNumber(int n, int fore, int back, float x, float y, float width, Canvas canvas)
    {
        if(n == 0x0000FFFF) return;
        float s = width;
        float s5 = s/5;
        // Segment thickness is at least 1
        float h = (s < 1)? 1 : s;
        // rewind clears the path but keeps its storage, so the field can be reused across segments
        // and calls.
        path.rewind();
        paint.setStyle(Paint.Style.FILL);
        
        // Middle segment: a flat hexagon centered on (x, y), about 3.3h wide and h tall.
        if((n == 2)||(n == 3)||(n == 4)||(n == 5)||(n == 6)||(n == 8)||(n == 9)) paint.setColor(fore);
        else                                                                      paint.setColor(back);
        path.moveTo(x+h, y-(h/2));
        path.lineTo(x+((h*5)/3), y);
        path.lineTo(x+h, y+(h/2));
        path.lineTo(x-h, y+(h/2));
        path.lineTo(x-((h*5)/3), y);
        path.lineTo(x-h, y-(h/2));
        path.close();
        canvas.drawPath(path, paint);
        path.rewind();

        if((n == 0)||(n == 4)||(n == 5)||(n == 6)||(n == 8)||(n == 9)) paint.setColor(fore);
        else                                                            paint.setColor(back);
        // Upper-left segment; its corner (xh, yh) sits 2h + s5 left of and 3.5h + s5 above the
        // center, and anchors the later positions.
        float xh = (x-(h*2))-s5;
        float yh = (y-((h*7)/2))-s5;
        path.moveTo(xh, yh);
        path.lineTo(xh, yh+(h*3));
        path.lineTo(xh+(h/3), yh+((h*7)/2));
        path.lineTo(xh+h, yh+(h*3));
        path.lineTo(xh+h, yh+h);
        path.close();
        canvas.drawPath(path, paint);
        path.rewind();

        if((n == 0)||(n == 2)||(n == 3)||(n == 5)||(n == 6)||(n == 7)||(n == 8)||(n == 9)) paint.setColor(fore);
        else                                                                               paint.setColor(back);
        // Top segment, a trapezoid lying s5 above yh with a 4h long outer edge.
        path.moveTo(xh+s5, yh-s5);
        path.lineTo(xh+s5+(h*4), yh-s5);
        path.lineTo(xh+s5+(h*3), yh-s5+h);
        path.lineTo(xh+s5+h, yh-s5+h);
        path.close();
        canvas.drawPath(path, paint);
        path.rewind();

        if((n == 0)||(n == 1)||(n == 2)||(n == 3)||(n == 4)||(n == 7)||(n == 8)||(n == 9)) paint.setColor(fore);
        else                                                                                paint.setColor(back);
        // Upper-right segment; xr mirrors xh across x, so width 10 gives xh = x-22 and xr = x+22.
        float xr = xh+s5+(h*4)+s5;
        float yr = yh-s5+s5;
        path.moveTo(xr, yr);
        path.lineTo(xr, yr+(h*3));
        path.lineTo(xr-(h/3), yr+((h*7)/2));
        path.lineTo(xr-h, yr+(h*3));
        path.lineTo(xr-h, yr+h);
        path.close();
        canvas.drawPath(path, paint);
        path.rewind();

        if((n == 0)||(n == 1)||(n == 3)||(n == 4)||(n == 5)||(n == 6)||(n == 7)||(n == 8)||(n == 9)) paint.setColor(fore);
        else                                                                                           paint.setColor(back);
        // Lower-right segment, drawn upward from yb, which is yr plus twice (3.5h + s5); with
        // width 10 that is y+37, mirroring yh = y-37.
        float yb = yr+(((h*7)/2)+s5)*2;
        path.moveTo(xr, yb);
        path.lineTo(xr, yb-(h*3));
        path.lineTo(xr-(h/3), yb-((h*7)/2));
        path.lineTo(xr-h, yb-(h*3));
        path.lineTo(xr-h, yb-h);
        path.close();
        canvas.drawPath(path, paint);
        path.rewind();

        // Bottom segment at yl = yb + s5, mirroring the top.
        if((n == 0)||(n == 2)||(n == 3)||(n == 5)||(n == 6)||(n == 8)||(n == 9)) paint.setColor(fore);
        else                                                                      paint.setColor(back);
        float xb = xr-s5;
        float yl = yb+s5;
        path.moveTo(xb, yl);
        path.lineTo(xb-(h*4), yl);
        path.lineTo(xb-(h*3), yl-h);
        path.lineTo(xb-h, yl-h);
        path.close();
        canvas.drawPath(path, paint);
        path.rewind();

        // Lower-left segment, back at the left edge: xl = xb - 4h - s5 works out equal to xh.
        if((n == 0)||(n == 2)||(n == 6)||(n == 8)) paint.setColor(fore);
        else                                       paint.setColor(back);
        float xl = xb-(h*4)-s5;
        float yt = yl-s5;
        path.moveTo(xl, yt);
        path.lineTo(xl, yt-(h*3));
        path.lineTo(xl+(h/3), yt-((h*7)/2));
        path.lineTo(xl+h, yt-(h*3));
        path.lineTo(xl+h, yt-h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
