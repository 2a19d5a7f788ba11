/*
 * Draws an animated starfield from three layers. The first is a static background bitmap with a
 * radial gradient and random stars. The second is an overlay bitmap where twinkle dots and touch
 * sparkles build up and slowly fade. The third is small stars that glide outward from each touch.
 * The bitmaps are built on the first size change; onResume installs the touch listener and starts
 * a loop that redraws every frame. onPause stops that loop and swaps in a renderer that draws
 * nothing, and the hosting activity calls onDestroy to recycle the bitmaps.
 */
package com.jallania.mybabymusicboxes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jallania.utility.StarCreator;

import java.util.ArrayList;

public class ScreenSaverView extends View
{
    private static final String tag = "StarSurfaceView";
    private Canvas skinCanvas;
    private Bitmap skin, bgBitmap = null, star1;
    private Paint starPaint;
    private IOnDraw ondrawClass;
    /**
     * Dots added per frame and per touch round, scaled from the screen area in drawBg and at least
     * 1.
     */
    private int renderTotla = 1;
    private boolean isPause;

    private OnDrawRun onDrawRun = new OnDrawRun();
    private OnDrawNull onDrawNull = new OnDrawNull();
    /**
     * starRenders holds moving stars, at most 500. starRendersRemover collects the finished ones
     * during a frame so they are removed after the list has been walked.
     */
    private ArrayList<StarRender> starRenders, starRendersRemover;
    /**
     * Runs ten rounds for each pointer. Each round scatters renderTotla dots into an effectSize
     * square centred on the touch and, while fewer than 500 exist, adds one moving star whose
     * target is also marked as a dot. Returning true keeps the move events of the gesture coming.
     */
    private View.OnTouchListener touchEvent = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            try
            {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                // Dot opacity between 128 and 255, shared by all dots of this event.
                paint.setAlpha((int) (Math.random() * 128) + 128);
                for (int i = 0; i < motionEvent.getPointerCount(); i++)
                {
                    float x = motionEvent.getX(i);
                    float y = motionEvent.getY(i);
                    for (int j = 0; j < 10; j++)
                    {
                        for (int k = 0; k < renderTotla; k++)
                        {
                            skinCanvas.drawPoint((int) (Math.random() * effectSize) + x - effectSize2, (int) (Math.random() * effectSize) + y - effectSize2, paint);
                        }
                        if (starRenders.size() < 500)
                        {
                            StarRender starRender = new StarRender(x, y);
                            starRenders.add(starRender);
                            skinCanvas.drawPoint(starRender.dx, starRender.dy, starPaint);
                        }
                    }
                }
            }
            catch (Exception ignored)
            {

            }
            postInvalidate();
            return true;
        }
    };


    /**
     * A star that starts at the touch point and eases toward a target (dx, dy) up to effectSize
     * away in a random direction.
     */
    class StarRender
    {
        float x, y, dx, dy, acc, scale;
        Matrix matrix;

        public StarRender(float x, float y)
        {
            this.x = x;
            this.y = y;
            float r = (float) Math.random() * 360;
            dx = x + (float) ((Math.random() * (effectSize * Math.sin(Math.toRadians(r)))));
            dy = y + (float) ((Math.random() * (effectSize * Math.cos(Math.toRadians(r)))));
            // Fraction of the remaining distance covered each frame, 0.05 to 0.25. With 0.1 and 40
            // px left the star moves 4 px, then 3.6 px, slowing as it closes in.
            acc = (float) Math.random() * 0.2f + 0.05f;
            matrix = new Matrix();
            // Drawing scale between 0.5 and 1.5 of the star1 bitmap.
            scale = (float) Math.random() + 0.5f;
        }

        /**
         * Moves one step and points the matrix at the new place for drawing star1. Returns true
         * once both coordinates are within 1 px of the target, and OnDrawRun then drops the star.
         */
        public boolean render()
        {
            x += (dx - x) * acc;
            y += (dy - y) * acc;
            matrix.setScale(scale, scale);
            matrix.postTranslate(x, y);
            return Math.abs(x - dx) < 1f && Math.abs(y - dy) < 1f;
        }

    }

    class OnDrawNull implements ScreenSaverView.IOnDraw
    {
        @Override
        public void onDraw(Canvas canvas)
        {

        }
    }

    /**
     * Each run asks for a redraw and queues itself again, until isPause stops it at its next run.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (!isPause)
            {
                postInvalidate();
                post(runnable);
            }
        }
    };

    public ScreenSaverView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        starPaint = new Paint();
        starPaint.setColor(Color.WHITE);
        starRenders = new ArrayList<>();
        starRendersRemover = new ArrayList<>();
    }

    /**
     * Field initialisers run after the View super constructor, so getResources works here and the
     * star bitmaps exist before the constructor body.
     */
    private int starSize1 = getResources().getDimensionPixelSize(R.dimen.starSize1), starSize2 = getResources().getDimensionPixelSize(R.dimen.starSize2), starSize3 = getResources().getDimensionPixelSize(R.dimen.starSize3);
    private Bitmap star2, star3;
    {
        star1 = StarCreator.getCicle(starSize1, false);
        star2 = StarCreator.getStarBitmap(starSize2);
        star3 = StarCreator.getStarBitmap2(starSize3);
    }

    /**
     * effectSize2 is half of effectSize and centres the touch scatter square on the finger.
     */
    private int effectSize = getResources().getDimensionPixelSize(R.dimen.effectSize), effectSize2 = effectSize / 2;

    /**
     * Only the first size builds the bitmaps; later size changes keep the original ones.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bgBitmap == null)
        {
            Log.d(tag, w + "," + h);
            // The overlay needs an alpha channel so it can fade; the opaque background uses the
            // smaller RGB_565 format.
            skin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            skinCanvas = new Canvas(skin);
            bgBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            drawBg();
        }
    }

    private void drawBg()
    {
        int w = bgBitmap.getWidth();
        int h = bgBitmap.getHeight();
        int radial = Math.min(w, h);
        Paint bgPaint = new Paint();
        bgPaint.setDither(true);
        bgPaint.setAntiAlias(true);
        bgPaint.setFilterBitmap(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setShader(new RadialGradient(w / 2, h / 2, radial, Color.parseColor("#000846"), Color.BLACK, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(bgBitmap);
        canvas.drawPaint(bgPaint);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        int i;

        // Dot count from the area: 1080 × 1920 gives 3110 loop rounds of two dots each, and
        // renderTotla = max(3, 1) = 3.
        int totlaStar = (int) (w * h * 0.0015f);
        renderTotla = Math.max((int) (totlaStar * 0.001f), 1);
        Log.d(tag, "totalStar : " + totlaStar + "," + renderTotla);
        for (i = 0; i < totlaStar; i++)
        {
            paint.setAlpha((int) (Math.random() * 192) + 36);
            canvas.drawPoint((float) (Math.random() * canvas.getWidth()), (float) (Math.random() * canvas.getHeight()), paint);
            canvas.drawPoint((float) (Math.random() * canvas.getWidth()), (float) (Math.random() * canvas.getHeight()), paint);
        }
        // Counts of the three bitmap star kinds come from resources. The offset passed on sets how
        // faint a star can get.
        int totlaStar1 = getResources().getInteger(R.integer.totalStar1);
        for (i = 0; i < totlaStar1; i++)
        {
            drawRandomStar(canvas, star1, 128);
        }
        int totlaStar2 = getResources().getInteger(R.integer.totalStar2);
        for (i = 0; i < totlaStar2; i++)
        {
            drawRandomStar(canvas, star2, 64);
        }
        int totlaStar3 = getResources().getInteger(R.integer.totalStar3);
        for (i = 0; i < totlaStar3; i++)
        {
            drawRandomStar(canvas, star3, 32);
        }
    }

    /**
     * Draws one bitmap star with a random rotation about its centre, a random size and a random
     * place. Opacity is random below offset: values above half of it become 255, and the rest are
     * raised by 255 - offset. With offset 128, alpha is either 255 or between 127 and 191.
     */
    private void drawRandomStar(Canvas canvas, Bitmap star, int offset)
    {
        int bw = star.getWidth();
        int bh = star.getHeight();
        int cx = bw / 2;
        int cy = bh / 2;
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postRotate((float) (Math.random() * 360), cx, cy);
        // A random scale from 0 to 1, but never below 2 px wide.
        float scale = Math.max(2f / star.getWidth(), (float) Math.random());
        matrix.postScale(scale, scale);
        matrix.postTranslate(((float) (Math.random() * (canvas.getWidth() - bw))), (float) (Math.random() * (canvas.getHeight() - bh)));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        int alpha = (int) (Math.random() * offset);
        if (alpha > offset / 2)
        {
            alpha = 255;
        }
        else
        {
            alpha += 255 - offset;
        }
        paint.setAlpha(alpha);
        canvas.drawBitmap(star, matrix, paint);
    }

    /**
     * Stops the frame loop at its next run, stops taking touches and blanks the drawing until
     * onResume.
     */
    public void onPause()
    {
        Log.d(tag, "pause 1");
        isPause = true;
        setOnTouchListener(null);
        ondrawClass = onDrawNull;
        Log.d(tag, "pause 2");
    }

    /**
     * Must run before the first draw, since ondrawClass stays null until set here. The frame loop
     * starts 50 ms later.
     */
    public void onResume()
    {
        isPause = false;
        ondrawClass = onDrawRun;
        setOnTouchListener(touchEvent);
        postDelayed(runnable, 50);
    }

    /**
     * Each recycle has its own try, so a failure on one bitmap does not skip the rest.
     */
    public void onDestroy()
    {
        try
        {
            star1.recycle();
        }
        catch (Exception ignored)
        {
        }
        try
        {
            star2.recycle();
        }
        catch (Exception ignored)
        {
        }
        try
        {
            star3.recycle();
        }
        catch (Exception ignored)
        {
        }
        try
        {
            skin.recycle();
        }
        catch (Exception ignored)
        {
        }
        try
        {
            bgBitmap.recycle();
        }
        catch (Exception ignored)
        {
        }
        try
        {
            starRenders.clear();
            starRendersRemover.clear();
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        ondrawClass.onDraw(canvas);
    }


    /**
     * Renders one frame: new twinkle dots on the overlay, a periodic fade, then background,
     * overlay and moving stars.
     */
    class OnDrawRun implements IOnDraw
    {
        int timeCount = 0;

        @Override
        public void onDraw(Canvas canvas)
        {
            // DENSITY_NONE turns off density scaling, so the bitmaps are drawn pixel for pixel.
            canvas.setDensity(Bitmap.DENSITY_NONE);
            for (int i = 0; i < renderTotla; i++)
            {
                skinCanvas.drawPoint((float) (Math.random() * canvas.getWidth()), (float) (Math.random() * canvas.getHeight()), starPaint);
            }

            // Every 31st frame, DST_IN with alpha 224 multiplies the overlay's alpha by 224/255,
            // about 0.88. Old dots therefore fade out over time instead of piling up.
            if (++timeCount > 30)
            {
                skinCanvas.drawColor(Color.argb(224, 0, 0, 0), PorterDuff.Mode.DST_IN);
                timeCount = 0;
            }
            canvas.drawBitmap(bgBitmap, 0, 0, null);
            canvas.drawBitmap(skin, 0, 0, null);
            for (int i = 0; i < starRenders.size(); i++)
            {
                StarRender starRender = starRenders.get(i);
                if (starRender.render())
                {
                    starRendersRemover.add(starRender);
                }
                else
                {
                    canvas.drawBitmap(star1, starRender.matrix, null);
                }
            }
            // Finished stars are removed after the loop so removal does not shift indices while
            // the list is being walked.
            while (starRendersRemover.size() != 0)
            {
                starRenders.remove(starRendersRemover.remove(0));
            }


        }
    }

    /**
     * The frame body, switched between OnDrawRun and OnDrawNull by onResume and onPause.
     */
    interface IOnDraw
    {
        public void onDraw(Canvas canvas);
    }
}
