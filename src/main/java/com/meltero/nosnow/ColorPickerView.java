/*
 * Draws a hue ring around a saturation/value square on a fixed 400-by-400 view and turns touches
 * into colours. setSelectColor loads a colour into the shared selection fields (hue, ring angle,
 * square point and alpha), and onDraw paints the ring, the square and their handles from those
 * fields. Touches pass through selectPoint to actionMoveInOval or actionMoveInRect, which update
 * the same fields, report the colour with the stored alpha to the listener and request a redraw.
 * All drawing and hit testing use a frame whose origin is the view point (200, 200).
 */
package com.meltero.nosnow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public final class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * The first colour equals the last, so the sweep closes without a seam. interpColor reads the
     * same array, so a touch angle maps to the colour drawn under it.
     */
    private static final int[] COLORS = new int[] {
        0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
        0xFFFFFF00, 0xFFFF0000
    };

    private static final int HSV_ARRAY_SIZE = 3;

    private static final int HUE_INDEX = 0;

    private static final int SATURATION_INDEX = 1;

    private static final int VALUE_INDEX = 2;

    private static final float HANDLE_RADIUS = 20;

    /**
     * This is the diagonal of the 200-by-200 CHROMA_RECT (200 times the square root of 2), so the
     * ring's inner edge passes through the square's corners.
     */
    private static final float DIAMETER = 282.8427f;

    private static final RectF CHROMA_RECT =
            new RectF(-100, -100, 100, 100);

    /**
     * This rectangle is empty and contains no point, so selectPoint never reports
     * IN_TRANSPARENT_BAR and alpha changes only through setSelectColor.
     */
    private static final RectF TRANSPARENT_RECT = new RectF(0, 0, 0, 0);

    private static final int CENTER_X = 200;

    private static final int CENTER_Y = 200;

    private static final int CENTER_RADIUS = 48;

    /**
     * This is the step in value between drawn rows; across the square's 200-px height, each row
     * lands 2 px below the previous one.
     */
    private static final float CHROMA_RESOLUTION_Y = 0.01f;

    private static final int ALPHA_MAX = 255;

    enum SELECT_POINT {
        IN_OVAL,
        IN_RECT,
        NONE,
        IN_TRANSPARENT_BAR,
    }

    private Paint mHueCirclePaint;

    private Paint mSvRegionPaint;

    private Paint mTransBarPaint;

    private Paint mHandlePaint;

    /**
     * This alpha is applied to every colour sent to the listener. mSelectColor itself is always
     * kept opaque.
     */
    private int mSelectAlpha = ALPHA_MAX;

    private int mSelectColor;

    /**
     * Hue in degrees that colours every row of the square; ring touches change it, while square
     * touches keep it.
     */
    private float mSelectHue = 0;

    /**
     * Angle of the ring handle in radians, measured clockwise on screen from the positive x axis
     * because canvas y grows downward.
     */
    private float mSelectAngle;

    private float mSelectTransparentX = 0;

    private PointF mSelectChromePoint = new PointF();

    private OnColorChangedListener mListener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void setSelectColor(final int select_color) {
        mSelectColor = toRgbFromArgb(select_color);
        float[] hsv = new float[HSV_ARRAY_SIZE];
        Color.colorToHSV(select_color, hsv);
        mSelectHue = hsv[HUE_INDEX];
        // Hue h maps to the negated angle -h/360 of a full turn. Hue 90 gives -π/2, which puts the
        // handle straight above the centre.
        mSelectAngle = -mSelectHue / 360 * 2 * (float)Math.PI;
        // Saturation 0 to 1 maps to x from -100 to 100, and value 1 to 0 maps to y from -100 to
        // 100. Saturation 0.5 with value 1 gives (0, -100), the top middle of the square.
        mSelectChromePoint.x = CHROMA_RECT.left
                + hsv[SATURATION_INDEX] * CHROMA_RECT.width();
        mSelectChromePoint.y = CHROMA_RECT.top
                + (1 - hsv[VALUE_INDEX]) * CHROMA_RECT.height();
        mSelectAlpha = Color.alpha(select_color);
        mSelectTransparentX = TRANSPARENT_RECT.left
                + ((float)mSelectAlpha / ALPHA_MAX)
                * TRANSPARENT_RECT.width();
    }

    public void setListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    private void initialize() {
        Shader shader =
                new SweepGradient(0, 0, COLORS, null);
        mHueCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHueCirclePaint.setStyle(Paint.Style.STROKE);
        mHueCirclePaint.setShader(shader);
        // The stroke width also sets the ring thickness in onDraw's radius formula.
        mHueCirclePaint.setStrokeWidth(CENTER_RADIUS);
        mSvRegionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSvRegionPaint.setStyle(Paint.Style.FILL);
        // Rows are 2 px apart, so a 2-px stroke leaves no gaps between them.
        mSvRegionPaint.setStrokeWidth(2);
        mTransBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransBarPaint.setStyle(Paint.Style.FILL);
        mTransBarPaint.setStrokeWidth(2);
        mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandlePaint.setStyle(Paint.Style.STROKE);
        mHandlePaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This is the stroke-centre radius: (48 + 282.8427) / 2 is about 165.4, the middle of the
        // ring band.
        float r = mHueCirclePaint.getStrokeWidth();
        r += DIAMETER;
        r /= 2.0f;
        // Moves the origin to the view centre. Every later draw, including the square drawn by
        // drawSvRegion, uses centred coordinates.
        canvas.translate(CENTER_X, CENTER_Y);
        canvas.drawOval(new RectF(-r, -r, r, r), mHueCirclePaint);
        // The 20-by-20 oval is shifted by half its size so it is centred on the point at radius r
        // and angle mSelectAngle.
        RectF handle = new RectF(0, 0, HANDLE_RADIUS, HANDLE_RADIUS);
        float dx = (float) (Math.cos(mSelectAngle) * r);
        float dy = (float) (Math.sin(mSelectAngle) * r);
        handle.offset(dx - handle.width() / 2, dy - handle.height() / 2);
        canvas.drawOval(handle, mHandlePaint);
        drawSvRegion(canvas);
    }

    /**
     * Rebuilds the square on every draw from the current hue, one horizontal gradient line per
     * value step, then draws the handle at mSelectChromePoint.
     */
    private void drawSvRegion(Canvas canvas) {
        for (float y = 0; y < 1f; y += CHROMA_RESOLUTION_Y) {
            int[] color = new int[10];
            float vv = 0;
            // Ten stops with saturation 0, 0.1 and so on up to 0.9, spread evenly from the left
            // edge to the right edge.
            for (int i = 0; i < 10; i++)  {
                color[i] = setHsvColor(mSelectHue, vv, y);
                vv += 0.1;
            }
            Shader shader = new LinearGradient(CHROMA_RECT.left, 0,
                    CHROMA_RECT.right, 0, color, null,
                    Shader.TileMode.CLAMP);
            mSvRegionPaint.setShader(shader);
            // higher values are drawn nearer the top
            float cy = CHROMA_RECT.top
                    + (0.99f - y) * CHROMA_RECT.height();
            // y = 0 gives cy = 98 near the bottom, and y = 0.99 gives cy = -100 at the top edge.
            canvas.drawLine(CHROMA_RECT.left, cy,
                    CHROMA_RECT.right, cy, mSvRegionPaint);
        }
        RectF handle = new RectF(0, 0, HANDLE_RADIUS, HANDLE_RADIUS);
        handle.offset(mSelectChromePoint.x - handle.width() / 2,
                mSelectChromePoint.y - handle.height() / 2);
        canvas.drawOval(handle, mHandlePaint);
    }

    /**
     * Draws a bar fading from fully transparent to the opaque selected colour, with the handle
     * centred vertically at mSelectTransparentX.
     */
    private void drawTransparentBar(Canvas canvas) {
        int[] color = new int[] {
                toArgb(0, mSelectColor),
                toRgbFromArgb(mSelectColor),
        };
        Shader shader = new LinearGradient(TRANSPARENT_RECT.left, 0,
                TRANSPARENT_RECT.right, 0, color, null,
                Shader.TileMode.CLAMP);
        mTransBarPaint.setShader(shader);
        canvas.drawRect(TRANSPARENT_RECT, mTransBarPaint);
        RectF handle = new RectF(0, 0, HANDLE_RADIUS, HANDLE_RADIUS);
        handle.offset(mSelectTransparentX - handle.width() / 2,
                TRANSPARENT_RECT.top + TRANSPARENT_RECT.height() / 2
                - handle.width() / 2);
        canvas.drawOval(handle, mHandlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 400 by 400 whatever the parent offers, so the ring's outer edge at about 189.4 px
        // fits.
        setMeasuredDimension(CENTER_X * 2, CENTER_Y * 2);
    }

    /**
     * Linear blend from s to d, rounded; ave(0, 255, 0.5) gives 0 + round(127.5) = 128.
     */
    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }

    private float getHue(int color) {
        float[] hsv = new float[HSV_ARRAY_SIZE];
        Color.colorToHSV(color, hsv);
        return hsv[HUE_INDEX];
    }

    /**
     * Blends the two neighbouring entries channel by channel; units at or beyond 0 and 1 return
     * the end colours. With seven colours, unit 0.25 gives p = 1.5, so i = 1 and the result is a
     * half-way blend of colors[1] and colors[2].
     */
    private int interpColor(int colors[], float unit) {
        if (unit <= 0 ) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        float p = unit * (colors.length - 1);
        int i = (int)p;
        p -= i;

        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);
        return Color.argb(a, r, g, b);
    }

    private int setHsvColor(float hue, float sat, float value) {
        return Color.HSVToColor(new float[] {hue, sat, value});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move are handled alike, so a tap selects just as a drag does. Returning true
        // keeps the gesture's later events coming to this view.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            actionMove(event);
            break;
        }
        return true;
    }

    /**
     * In centred coordinates, a point inside the ring's inner circle but outside the square, or
     * beyond the ring, gives NONE.
     */
    private SELECT_POINT selectPoint(MotionEvent event) {
        float x = event.getX() - CENTER_X;
        float y = event.getY() - CENTER_Y;
        float dist = (float) Math.sqrt(x * x + y * y);
        // The ring band (more than 141.4 and up to 189.4 px from the centre, as drawn) is tested
        // before the square, so it wins where both could apply.
        if (dist <= DIAMETER / 2 + CENTER_RADIUS) {
            if (dist > DIAMETER / 2) {
                return SELECT_POINT.IN_OVAL;
            }
            if (CHROMA_RECT.contains(x, y)) {
                return SELECT_POINT.IN_RECT;
            }
        }
        if (TRANSPARENT_RECT.contains(x, y)) {
            return SELECT_POINT.IN_TRANSPARENT_BAR;
        }
        return SELECT_POINT.NONE;
    }

    /**
     * NONE and IN_TRANSPARENT_BAR leave the selection untouched, so a drag that leaves the ring or
     * the square stops changing the colour.
     */
    private void actionMove(MotionEvent event) {
        SELECT_POINT select_point = selectPoint(event);
        if (select_point == SELECT_POINT.IN_OVAL) {
            actionMoveInOval(event);
        } else if (select_point == SELECT_POINT.IN_RECT) {
            actionMoveInRect(event);
        }
    }

    private void actionMoveInOval(MotionEvent event) {
        float x = event.getX() - CENTER_X;
        float y = event.getY() - CENTER_Y;
        // atan2 gives (-π, π], and adding 1 moves negative fractions into [0, 1). Straight up,
        // -π/2, gives -0.25 and then 0.75.
        float angle = (float) Math.atan2(y, x);
        float unit = angle / (2 * (float)Math.PI);
        if (unit < 0) {
            unit += 1;
        }
        mSelectColor = interpColor(COLORS, unit);
        // The hue is read back from the blended colour so the square redraws to match the ring at
        // this angle.
        mSelectHue = getHue(mSelectColor);
        mSelectAngle = angle;

        // mListener is called without a null check, so setListener must run before the user
        // touches the view.
        mListener.colorChanged(toArgb(mSelectAlpha, mSelectColor));
        invalidate();
    }

    private void actionMoveInRect(MotionEvent event) {
        float x = event.getX() - CENTER_X;
        float y = event.getY() - CENTER_Y;
        // A touch at view point (250, 150) is (50, -50) here and gives saturation 0.75 and value
        // 0.75.
        mSelectColor = setHsvColor(mSelectHue,
                (x - CHROMA_RECT.left) / CHROMA_RECT.width(),
                1 - (y - CHROMA_RECT.top) / CHROMA_RECT.height());
        mSelectChromePoint.x = x;
        mSelectChromePoint.y = y;
        mListener.colorChanged(toArgb(mSelectAlpha, mSelectColor));
        invalidate();
    }

    /**
     * Returns the same colour with alpha forced to 255.
     */
    private int toRgbFromArgb(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.rgb(r, g, b);
    }

    private int toArgb(int alpha, int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }
}
