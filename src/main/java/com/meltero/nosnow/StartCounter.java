/*
 * Draws the pre-start countdown overlay onto a canvas passed in from Painter.onDraw. The overlay
 * is a black rounded frame with a white outline, containing either the remaining count as a large
 * numeral or a row of three start lamps. setStartCounter turns screen fractions into pixel
 * positions, stores them in static fields and then calls the draw helpers, which read those
 * fields. The helpers therefore depend on setStartCounter having run first in the same pass. init
 * must supply the Paint before the first call. The Paint is reset after every call.
 */
package com.meltero.nosnow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.Timer;
import java.util.TimerTask;

public class StartCounter {
    /**
     * FRAME_WIDTH is a fraction of the screen width. FRAME_HEIGHT applies only in portrait;
     * landscape uses 0.50 of the height.
     */
    static final float FRAME_WIDTH = 0.80f;
    static final float FRAME_HEIGHT= 0.20f;

    static boolean isPortlait = false;

    static Paint paint;
    static Leds led;

    static Point screen_size;

    static float frame_position_x;
    static float frame_position_y;
    static float frame_position_w;
    static float frame_position_h;

    static float count_time_position_x;
    static float count_time_position_y;

    static float lamp_position_x;
    static float lamp_position_y;
    static float lamp_radius;
    static float lamp_interval;

    static float main_size;

    static int black = Color.BLACK;
    static int white = Color.WHITE;
    static int red = Color.RED;
    static int green = Color.GREEN;
    static int gray = 0xff808080;

    static void init(Paint paint){
        StartCounter.paint = paint;
    }

    /**
     * Example on 1080×1920 with posi 0.1/0.3: the frame is at x 108, y 576, width 864 and height
     * 384. The lamps are centred at x 270, 540 and 810, y 768, with radius 108. The count text is
     * centred at x 507.6 with its baseline at y 864.
     */
    static void setStartCounter(Canvas canvas, float posi_x, float posi_y, float main_size , Point screen_size,int count, Leds led){
        StartCounter.led = led;
        StartCounter.isPortlait = screen_size.x < screen_size.y;
        frame_position_x = screen_size.x * posi_x;
        frame_position_w = screen_size.x * FRAME_WIDTH;
        frame_position_y = screen_size.y * posi_y;
        count_time_position_x = screen_size.x * (posi_x + 0.37f);
        lamp_position_x = screen_size.x * (posi_x + 0.15f);
        lamp_radius = screen_size.x * 0.10f;
        lamp_interval = screen_size.x * 0.25f;

        if(isPortlait) {
            frame_position_h = screen_size.y * FRAME_HEIGHT;
            lamp_position_y = screen_size.y * (posi_y + 0.10f);
            count_time_position_y = screen_size.y * (posi_y + 0.15f);
        }
        else{
            frame_position_h = screen_size.y * 0.50f;
            lamp_position_y = screen_size.y * (posi_y +0.25f);
            count_time_position_y =screen_size.y * (posi_y + 0.35f);
        }

        StartCounter.screen_size = screen_size;
        StartCounter.main_size = main_size;

        drawFrame(canvas);
        // Counts above 3 are shown as a numeral. Counts of 3 and below are shown as lamps.
        if(count > 3) drawCountTime(canvas,count);
        else drawLamp(canvas,count);

        // Clears the color, style, stroke width and text settings this class set, so later drawing
        // with the same Paint does not inherit them.
        paint.reset();
    }

    static void drawFrame(Canvas canvas){
        RectF frame = new RectF();
        frame.top   = frame_position_y;
        frame.bottom = frame.top + frame_position_h;
        frame.left = frame_position_x;
        frame.right = frame.left + frame_position_w;

        paint.setColor(black);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(frame,30,30,paint);

        paint.setColor(white);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawRoundRect(frame,30,30,paint);
    }

    /**
     * The text is centred horizontally on count_time_position_x, and its size is 20% of the screen
     * width. The y value is the text baseline.
     */
    static void drawCountTime(Canvas canvas,int count){
        paint.setColor(white);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(screen_size.x * 0.20f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(count),count_time_position_x,count_time_position_y,paint);
    }
    /**
     * Draws three grey outlines, then fills some of them. Fills are red while the count is
     * positive and green at zero or below. A count of 3 fills the first lamp, 2 fills two and 1
     * fills all three in red. A count of 0 or -1 fills all three in green.
     */
    static void drawLamp(Canvas canvas,int count){
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gray);
        canvas.drawCircle(lamp_position_x,lamp_position_y,lamp_radius,paint);
        canvas.drawCircle(lamp_position_x + lamp_interval,lamp_position_y,lamp_radius,paint);
        canvas.drawCircle(lamp_position_x + lamp_interval*2,lamp_position_y,lamp_radius,paint);

        paint.setStyle(Paint.Style.FILL);
        if(count > 0){
            paint.setColor(red);
            System.out.println(count + " red");
        }
        else {
            paint.setColor(green);
            System.out.println(count + " green");
        }

        if(count <= 3) canvas.drawCircle(lamp_position_x,lamp_position_y,lamp_radius,paint);
        if(count <= 2) canvas.drawCircle(lamp_position_x + lamp_interval,lamp_position_y,lamp_radius,paint);
        if(count <= 1) canvas.drawCircle(lamp_position_x + lamp_interval*2,lamp_position_y,lamp_radius,paint);
    }

    private TimerTask task;
    private Timer timer;

    private void startCountTask(){
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
            }
        };
        timer.scheduleAtFixedRate(task,1000,1000);
    }
}
