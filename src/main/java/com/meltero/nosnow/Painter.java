/*
 * A custom View that draws a stopwatch screen in LED style. Its colors, positions, display module,
 * screen size and time counter are all held in static fields, so every Painter instance shares
 * them. Each onDraw pass paints the background and takes a copy of the screen size. While a
 * TimeCounter is set, it then draws the running time through Leds, the colon and period dots as
 * circles, the StartCounter countdown during the delay, the five most recent laps and an optional
 * guide frame. Every position is a fraction of the screen width or height. init creates the Paint
 * and Leds and must run before onDraw. It must also run before a Painter is constructed, because
 * the constructor passes the current Paint to StartCounter.
 */
package com.meltero.nosnow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Painter extends View {
    /**
     * Shared by every instance and replaced on each init call. StartCounter keeps the Paint that
     * existed when the view was constructed.
     */
    private static Paint paint;
    /**
     * The Point reference passed to setDeviceStatus is stored as-is, so changes the caller makes
     * to it later show up here.
     */
    static Point screen_size = new Point();
    /**
     * A per-instance copy of the size, taken at the start of onDraw, so that one drawing pass uses
     * a single size throughout.
     */
    Point screen_size_l = new Point();
    static int rotation;
    /**
     * Screen fractions for the main counter label, set by init.
     */
    private static float counter_position_x;
    private static float counter_position_y;
    /**
     * Screen fractions for the top lap row. A value of -1 on both axes hides the lap list (see the
     * check before drawLaps).
     */
    private static float laplist_position_x;
    private static float laplist_position_y;
    static TimeCounter time_counter;
    /**
     * Holds the five lap strings built by drawLaps. Slot 0 is the newest lap.
     */
    String[] laps;
    boolean[] lap_is_over60min;
    private static Leds.TYPE led_type = Leds.TYPE.SEG7;
    private static Leds leds;
    /**
     * Kept in step with led_type by setModule. It chooses the colon x offsets, which differ
     * between the seven-segment and dot-matrix glyphs.
     */
    static boolean is7Seg = true;
    private boolean isPortrait = false;

    private static int background_color = 0;
    private static int led_positive_color = 0;
    private static int led_negative_color = 0;

    private static boolean show_laplist = true;
    private static boolean show_guide_frame = false;

    public static void setLedColor(int background_color,int positive_color,int negative_color){
        Painter.background_color = background_color;
        Painter.led_negative_color = negative_color;
        Painter.led_positive_color = positive_color;
    }

    /**
     * The five slots match the five rows drawn by drawLaps.
     */
    void common_init(){
        laps = new String[5];
        lap_is_over60min = new boolean[5];
        StartCounter.init(paint);
    }
    /**
     * Passing -1 for the lap position leaves the lap list hidden.
     */
    public static void init(float x,float y){
        init(x,y,-1,-1);
    }
    /**
     * init reads show_laplist when it runs, so setLapListSetting must be called first for that
     * setting to take effect. Each call creates a new Paint and a new Leds instance.
     */
    public static void init(float x,float y,float laplist_x,float laplist_y){
        paint = new Paint();
        leds = new Leds(paint);
        Painter.counter_position_x = x;
        Painter.counter_position_y = y;
        if(!show_laplist){
            Painter.laplist_position_x = -1;
            Painter.laplist_position_y = -1;
        }else{
            Painter.laplist_position_x = laplist_x;
            Painter.laplist_position_y = laplist_y;
        }
    }
    public Painter(Context context) {
        super(context);
        common_init();
    }
    public Painter(Context context, AttributeSet attrs){
        super(context,attrs);
        common_init();
    }

    /**
     * onDraw does not use the stored orientation; it decides portrait versus landscape by
     * comparing the pixel width with the height.
     */
    public static void setDeviceStatus(Configuration config,Point screen_size_pixel){
        /**
         * set device orientation and display size.
         * to find configuration,do getResources().getConfiguration() in Activity.
         *
         */
        Painter.rotation = config.orientation;
        Painter.screen_size = screen_size_pixel;
    }

    /**
     * Until a counter is set, onDraw paints only the background.
     */
    public static void setTimeCounter(TimeCounter tc){
        Painter.time_counter = tc;
    }

    public static void setLapListSetting(boolean show_laplist) {
        Painter.show_laplist = show_laplist;
    }
    /**
     * Both seven-segment types set is7Seg to true. Any number not listed, such as 0 or 5, falls
     * through to SEG7.
     */
    public static void setModule(int number){
        /**
         * TYPE
         *  1 : SEG7_2
         *  2 : DOTMATRIX_CIRCLE
         *  3 : DOTMATRIX_ROUND_SQUARE
         *  4 : DOTMATRIX_SQUARE
         *  others : SEG7
         */
        switch (number){
            case 1:
                led_type = Leds.TYPE.SEG7_2;
                is7Seg = true;
                break;
            case 2:
                led_type = Leds.TYPE.DOTMATRIX_CIRCLE;
                is7Seg = false;
                break;
            case 3:
                led_type = Leds.TYPE.DOTMATRIX_ROUND_SQUARE;
                is7Seg = false;
                break;
            case 4:
                led_type = Leds.TYPE.DOTMATRIX_SQUARE;
                is7Seg = false;
                break;
            default:
                led_type = Leds.TYPE.SEG7;
                is7Seg = true;
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(background_color);

        /**
         * size of screen may change,
         * so copy current screen_size of static variable.
         */
        screen_size_l.x = screen_size.x;
        screen_size_l.y = screen_size.y;

        // A square screen counts as landscape.
        if(screen_size_l.x < screen_size_l.y){
            isPortrait = true;
        }else{
            isPortrait = false;
        }

        if(time_counter != null){
            // Resets the style each pass, because drawGuideFrame leaves the Paint in STROKE.
            paint.setStyle(Paint.Style.FILL);

            // The time string goes to Leds as digits. The separators are drawn separately below as
            // circles.
            String time = time_counter.getCurrentTime_Format();

            /**
             * set time_counter's time
             */
            leds.setLabel(time,counter_position_x,counter_position_y,0.18f,
                    led_type,led_positive_color,led_negative_color,
                    canvas,screen_size_l);

            /**
             * draw colon and period string
             */
            if(isPortrait){
                drawColons_Portrait(canvas,paint);
            }else{
                drawColons_Landscape(canvas,paint);
            }

            /**
             * draw start count
             */
            if(time_counter.getStartDelayCount() >= -1){
                // The countdown is drawn only while the counter is in DELAY and its delay count is
                // at least -1. The frame sits 10% from the left and 30% down in portrait, or 20%
                // down in landscape.
                if(time_counter.getState() == TimeCounter.STATE.DELAY){
                    StartCounter.setStartCounter(canvas,
                            0.1f,
                            isPortrait ? 0.3f:0.2f,
                            0.2f,
                            screen_size_l,
                            time_counter.getStartDelayCount(),
                            leds);
                }
            }

            /**
             * set LapList string and color
             */
            if(laplist_position_x >= 0 || laplist_position_y >= 0){
                // Runs when either lap coordinate is non-negative, so the -1/-1 set by init keeps
                // the list off.
                drawLaps(canvas,paint);

            }

            /**
             * draw time_area_guide when guide_mode is true;
             */
            if(show_guide_frame){
                // The portrait guide frame covers 10%–90% of the width and 25%–55% of the height.
                // The landscape frame is a centred half-size box.
                if(isPortrait){
                    /**
                     * draw guide_frame when isPortrait and show_guide_frame is true.
                     */
                    drawGuideFrame(canvas,0.10f,0.25f,0.8f,0.3f,paint);
                }else{
                    drawGuideFrame(canvas,0.25f,0.25f,0.5f,0.5f,paint);
                }

            }
        }
    }
    final float COUNTER_SIZE = 0.18f;
    /**
     * The scale passed to setLabel for each lap row. The main counter uses the literal 0.18f.
     */
    final float LAP_SIZE = 0.1f;

    /**
     * Draws five rows spaced 0.06 of the screen height apart, with the newest lap on top. Row k
     * shows lap number index-k and lap_list.get(index-1-k). Rows with no lap get a placeholder and
     * the negative color. For example, with 3 laps the rows show laps 3, 2 and 1 (list items 2, 1,
     * 0), and rows 4 and 5 show "  xxx xx xx xx".
     */
    private void drawLaps(Canvas canvas,Paint paint){
        int color,index;
        index = time_counter.lap_list.size();
        if (index >= 1) {
            // For example, index 7 with format "  xx%d " gives "  xx7 ", followed by the lap time.
            laps[0] = String.format(getFormat(index),index) + time_counter.lap_list.get(index - 1);
            color = led_positive_color;
        }else{
            laps[0] = "  xxx xx xx xx";
            color = led_negative_color;
        }
        leds.setLabel(laps[0],
                laplist_position_x,
                laplist_position_y,
                LAP_SIZE,
                led_type,
                led_positive_color,
                led_negative_color,
                canvas,
                screen_size_l);
        // color affects only the separator dots. setLabel receives both colors for the text
        // itself.
        drawColons_Lap(canvas,paint,laplist_position_x,laplist_position_y,index - 1,color);

        if(index >= 2){
            laps[1] = String.format(getFormat(index-1),index - 1) + time_counter.lap_list.get(index - 2);
            color = led_positive_color;
        }else{
            laps[1] = "  xxx xx xx xx";
            color = led_negative_color;
        }
        leds.setLabel(laps[1],
                laplist_position_x,
                laplist_position_y + 0.06f,
                LAP_SIZE,
                led_type,
                led_positive_color,
                led_negative_color,
                canvas,
                screen_size_l);
        drawColons_Lap(canvas,paint,laplist_position_x,laplist_position_y + 0.06f,index - 2,color);

        if(index >= 3){
            laps[2] = String.format(getFormat(index-2),index - 2) + time_counter.lap_list.get(index - 3);
            color = led_positive_color;
        }else{
            laps[2] = "  xxx xx xx xx";
            color = led_negative_color;
        }
        leds.setLabel(laps[2],
                laplist_position_x,
                laplist_position_y + 0.12f,
                LAP_SIZE,
                led_type,
                led_positive_color,
                led_negative_color,
                canvas,
                screen_size_l);
        drawColons_Lap(canvas,paint,laplist_position_x,laplist_position_y + 0.12f,index - 3,color);

        if(index >= 4){
            laps[3] = String.format(getFormat(index-3),index - 3) + time_counter.lap_list.get(index - 4);
            color = led_positive_color;
        }else{
            laps[3] = "  xxx xx xx xx";
            color = led_negative_color;
        }
        leds.setLabel(laps[3],
                laplist_position_x,
                laplist_position_y + 0.18f,
                LAP_SIZE,
                led_type,
                led_positive_color,
                led_negative_color,
                canvas,
                screen_size_l);
        drawColons_Lap(canvas,paint,laplist_position_x,laplist_position_y + 0.18f,index - 4,color);

        if(index >= 5){
            laps[4] = String.format(getFormat(index-4),index - 4) + time_counter.lap_list.get(index - 5);
            color = led_positive_color;
        }else{
            laps[4] = "  xxx xx xx xx";
            color = led_negative_color;
        }
        leds.setLabel(laps[4],
                laplist_position_x,
                laplist_position_y + 0.24f,
                LAP_SIZE,
                led_type,
                led_positive_color,
                led_negative_color,
                canvas,
                screen_size_l);
        drawColons_Lap(canvas,paint,laplist_position_x,laplist_position_y + 0.24f,index - 5,color);
    }


    /**
     * The first colon sits at base_x+0.09 (seven-segment) or +0.095 (dot matrix). The second
     * separator, at +0.27 or +0.29, is a colon when the lap reached 60 minutes. Otherwise it is a
     * single period level with the lower colon dot, at base_y+0.01.
     */
    private void drawColons_Lap(Canvas canvas,Paint paint,float base_x,float base_y,int index,int color){
        if(is7Seg){
            drawColon(canvas,base_x + 0.09f,base_y,0.01f,0.01f,0.007f,color,paint);
        }else{
            drawColon(canvas,base_x + 0.095f,base_y,0.01f,0.01f,0.007f,color,paint);
        }
        if(time_counter.isOver60minutesList(index)){
            if(is7Seg){
                drawColon(canvas,base_x + 0.27f,base_y,0.01f,0.01f,0.007f,color,paint);
            }else{
                drawColon(canvas,base_x + 0.29f,base_y,0.01f,0.01f,0.007f,color,paint);
            }
        }else{
            if(is7Seg){
                drawPeriod(canvas,base_x + 0.27f,base_y + 0.01f,0.007f,color,paint);
            }else{
                drawPeriod(canvas,base_x + 0.29f,base_y + 0.01f,0.007f,color,paint);
            }
        }
    }
    /**
     * The colon dots sit at 33% and 57% of the height. The period at 0.57 lines up with the lower
     * dot.
     */
    private void drawColons_Landscape(Canvas canvas,Paint paint){
        if(is7Seg){
            drawColon(canvas,0.34f,0.45f,0.01f,0.12f,0.012f,led_positive_color,paint);
        }else{
            drawColon(canvas,0.325f,0.45f,0.01f,0.12f,0.012f,led_positive_color,paint);
        }
        if(time_counter.isOver60minutesCurrent()){
            if(is7Seg){
                drawColon(canvas,0.66f,0.45f,0.01f,0.12f,0.012f,led_positive_color,paint);
            }else{
                drawColon(canvas,0.67f,0.45f,0.01f,0.12f,0.012f,led_positive_color,paint);
            }
        }else{
            if(is7Seg){
                drawPeriod(canvas,0.66f,0.57f,0.012f,led_positive_color,paint);
            }else{
                drawPeriod(canvas,0.67f,0.57f,0.012f,led_positive_color,paint);
            }

        }
    }
    /**
     * In portrait the dots sit closer together, at 38% and 42% of the height, and the period at
     * 0.42.
     */
    private void drawColons_Portrait(Canvas canvas,Paint paint){
        if(is7Seg){
            drawColon(canvas,0.34f,0.4f,0.02f,0.02f,0.012f,led_positive_color,paint);
        }else{
            drawColon(canvas,0.325f,0.4f,0.02f,0.02f,0.012f,led_positive_color,paint);
        }
        if(time_counter.isOver60minutesCurrent()){
            if(is7Seg){
                drawColon(canvas,0.66f,0.4f,0.02f,0.02f,0.012f,led_positive_color,paint);
            }else{
                drawColon(canvas,0.67f,0.4f,0.02f,0.02f,0.012f,led_positive_color,paint);
            }
        }else{
            if(is7Seg){
                drawPeriod(canvas,0.66f,0.42f,0.012f,led_positive_color,paint);
            }else{
                drawPeriod(canvas,0.67f,0.42f,0.012f,led_positive_color,paint);
            }
        }
    }

    /**
     * x and the radius scale with the width, and the y values with the height. For example, on
     * 1080×1920 with left 0.34, center 0.4, up/down 0.02 and radius 0.012, this gives x 367.2, y1
     * 729.6, y2 806.4 and r 12.96.
     */
    private void drawColon(Canvas canvas,float left,float center,
                           float up,float down,float radius,
                           int color,Paint paint){
        float x = left * screen_size_l.x;
        float y1 = (center - up) * screen_size_l.y;
        float y2 = (center + down) * screen_size_l.y;
        float r = radius * screen_size_l.x;
        // Only the color is set. The method relies on the FILL style that onDraw sets at the start
        // of each pass.
        paint.setColor(color);
        canvas.drawCircle(x,y1,r,paint);
        canvas.drawCircle(x,y2,r,paint);
    }

    private void drawPeriod(Canvas canvas,float left,float up,float radius,int color,Paint paint){
        // Scales the same way as drawColon: x and r from the width, y from the height.
        float x = left * screen_size_l.x;
        float y1= up * screen_size_l.y;
        float r = radius * screen_size_l.x;
        paint.setColor(color);
        canvas.drawCircle(x,y1,r,paint);
    }

    /**
     * Draws a translucent dark fill, then a grey 7 px outline. The 30 px corner radius is fixed
     * and does not scale with the screen. The Paint is left in STROKE.
     */
    private void drawGuideFrame(Canvas canvas,float left_r,float top_r,float width_r,float height_r,Paint paint){
        RectF rect = new RectF();
        rect.top = screen_size_l.y * top_r;
        rect.bottom = rect.top + screen_size_l.y * height_r;
        rect.left = screen_size_l.x * left_r;
        rect.right = rect.left + screen_size_l.x * width_r;

        paint.setColor(0xb0000000);//argb
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect,30,30,paint);

        paint.setColor(0xff999999);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7f);
        canvas.drawRoundRect(rect,30,30,paint);
    }

    /**
     * This instance method changes a static flag, so it affects every Painter. The frame appears
     * on the next onDraw.
     */
    public void showGuideFrame(){
        Painter.show_guide_frame = true;
    }
    public void deleteGuideFrame(){
        Painter.show_guide_frame = false;
    }

    /**
     * The padding keeps the lap-number field six characters wide up to 9999. For example, 7 gives
     * "  xx7 ", 42 gives "  x42 ", 123 gives "  123 " and 1234 gives " 1234 ".
     */
    String getFormat(int index){
        /**
         * negative index gives a placeholder, otherwise a format for the lap number.
         */
        if(index < 0) return "  xxx ";
        if (index < 10) return "  xx%d ";
        if (index < 100) return "  x%2d ";
        if (index < 1000) return "  %3d ";
        else return " %d ";
    }
}
