/*
 * Draws clock digits and colon dots on a Canvas through a PaintLabel and a PaintDot that share the
 * Paint given to the constructor. Callers pass positions and sizes as fractions of the canvas
 * size, which setColon and setLabel scale to pixels, together with one display TYPE that the two
 * converters map to a label style and a dot shape.
 */
package com.meltero.nosnow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class Leds {
    PaintLabel pl;
    PaintDot pd;

    /**
     * MAX, and any value not listed in a converter's cases, reaches that converter's default
     * branch.
     */
    static enum TYPE{
        SEG7,
        SEG7_2,
        SEG14,
        NORMAL,
        DOTMATRIX_CIRCLE,
        DOTMATRIX_ROUND_SQUARE,
        DOTMATRIX_SQUARE,
        MAX
    }

    /**
     * Dot shape for a display type: the three dot-matrix types choose their own shape, while
     * segment types and NORMAL get ROUND_SQUARE.
     */
    PaintDot.ROUND_TYPE convertType2Rtype(TYPE type){

        PaintDot.ROUND_TYPE ret_val = PaintDot.ROUND_TYPE.ROUND_SQUARE;
        switch(type){
            case SEG7:
            case SEG7_2:
            case SEG14:
                break;
            case DOTMATRIX_CIRCLE:
                ret_val = PaintDot.ROUND_TYPE.CIRCLE;
                break;
            case DOTMATRIX_SQUARE:
                ret_val = PaintDot.ROUND_TYPE.SQUARE;
                break;
            case DOTMATRIX_ROUND_SQUARE:
            default:
                ret_val = PaintDot.ROUND_TYPE.ROUND_SQUARE;
                break;
        }
        return ret_val;
    }

    /**
     * Label style: segment types and NORMAL map to their own style, and all three dot-matrix types
     * map to DOTMATRIX.
     */
    PaintLabel.TYPE convertType2Ltype(TYPE type){

        PaintLabel.TYPE ret_val = PaintLabel.TYPE.DOTMATRIX;
        switch(type){
            case DOTMATRIX_CIRCLE:
            case DOTMATRIX_SQUARE:
            case DOTMATRIX_ROUND_SQUARE:
                break;

            case SEG7:
                ret_val = PaintLabel.TYPE.SEG7;
                break;
            case SEG7_2:
                ret_val = PaintLabel.TYPE.SEG7_2;
                break;
            case SEG14:
                ret_val = PaintLabel.TYPE.SEG14;
                break;
            case NORMAL:
            default:
                ret_val = PaintLabel.TYPE.NORMAL;
                break;
        }
        return ret_val;
    }

    Leds(Paint paint){
        pl = new PaintLabel( paint );
        pd = new PaintDot( paint );
    }

    void setColon(boolean on, float x, float y, float d, TYPE type, int  color_on, int color_off, Canvas canvas, Point size){

        int color;
        if(on == true)
            color = color_on;
        else
            color = color_off;

        // x and y scale with width and height, but the size scales with width only; size.x / 10 is
        // int division, so a width of 1085 gives 108 before multiplying by d.
        float wx = size.x * x;
        float wy = size.y * y;
        float wd = size.x / 10 * d;

        pd.SetDot( color, wx, wy, wd, convertType2Rtype(type), canvas);
    }

    void setLabel(String num, float x, float y, float s, TYPE type, int  color_on, int color_off, Canvas canvas, Point size){

        float wx = size.x * x;
        float wy = size.y * y;
        float ws = size.x / 10  * s;

        pl.SetLabel( String.valueOf(num), wx, wy, ws, convertType2Ltype(type), convertType2Rtype(type), color_on, color_off,canvas );
    }
}
