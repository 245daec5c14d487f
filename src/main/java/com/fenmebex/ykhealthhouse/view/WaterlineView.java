/*
 * Draws a chart for one of two reading types onto a view split into title, left label, centre plot
 * and bottom scale areas. onLayout computes those areas from the view size, and onDraw paints in
 * three passes. drawWaterline draws the background, grid, shaded bands, axis labels and legend;
 * drawImage draws two point series; drawScale draws the bottom ticks and dates. imgType, the data
 * set with setImageData and sugerType from setType are read on every draw, so changes take effect
 * on the next redraw. The plot and scale passes run only after data has been supplied.
 */
package com.fenmebex.ykhealthhouse.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.entity.ImageEntity;
import com.fenmebex.ykhealthhouse.utils.DensityUtil;

/**
 * waterline view
 */
public class WaterlineView extends View {

    /**
     * Alpha byte is zero, so the background fill of centerRect is fully transparent.
     */
    private int bgColor = 0x00FFFFFF;
    /**
     * Also picks the value range in getMaxSubMin; a value other than 2 or 3 draws only the
     * background and any plotted points use the 200 range.
     */
    public int imgType; // 2: pressure chart, 3: sugar chart
    /**
     * All area rectangles start empty and get real bounds only in onLayout; drawing before layout
     * uses zero-sized areas.
     */
    private Rect topRect = new Rect(0, 0, 0, 0);
    private Rect leftRect = new Rect(topRect);
    private Rect centerRect = new Rect(topRect);
    private Rect rightRect = new Rect(topRect);
    private Rect bottomRect = new Rect(topRect);
    private Rect tempRect = new Rect(topRect);

    /**
     * Read only when imgType is 3, to choose the title text; values 0 to 3 each map to a string
     * resource.
     */
    private int sugerType;

    /**
     * Set in onLayout to the centre area height; every grid line, band and axis label y-position
     * is a fraction of it.
     */
    private float lineHeight;// Center area height

    // imgdata
    private ImageEntity imageData = null;

    /**
     * Shared by every drawing step; each step calls reset before styling it, so no colour, width
     * or text size leaks from one step into the next.
     */
    protected Paint paint = new Paint();

    /**
     * The three bitmaps are decoded only by the two-argument constructor; with the one-argument
     * constructor they stay null.
     */
    public Bitmap verticalLineBitmap;
    public Bitmap sadBitmap;
    public Bitmap smileBitmap;

    public WaterlineView(Context context) {
        super(context);
    }

    /**
     * The inflation path, which also loads the image resources that the imgType 2 drawing uses.
     */
    public WaterlineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Prepare the image resources
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha channel, halving memory against
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Asks the decoder for purgeable pixel memory that can be rebuilt from the shared input
        // when needed.
        options.inPurgeable = true;
        options.inInputShareable = true;
        // The same options object is reused for all three decodes.
        verticalLineBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.verticalline, options);
        sadBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.sad, options);
        smileBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.smile, options);
    }

    /**
     * The grid is drawn first so the points and scale paint over it; without data only the grid,
     * labels and legend appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWaterline(canvas);

        // draw pic
        if (imageData != null) {
            drawImage(canvas);
            drawScale(canvas);// Draw ladder
        }
    }

    /**
     * Draw ladder
     *
     * @param canvas
     */
    private void drawScale(Canvas canvas) {
        // All errors inside, including a null date list, are caught, printed and logged, so a bad
        // data set leaves the scale partly drawn instead of crashing the draw pass.
        try {
            paint.reset();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(dp2px(getContext(), 1));
            // setARGB overrides the black colour set just before, so every tick and label uses
            // this blue.
            paint.setARGB(255, 90, 171, 191);
            // six scale marks per day
            int scaleNumSum = imageData.getDate().size() * 6;

            // draw scale
            for (int i = 0; i < scaleNumSum; i++) {

                // The same x mapping as the plotted points, so each tick sits under its data slot.
                int posx = index2PosX(i);
                // The sixth mark of each day closes that day: it is 12dp long, twice the other
                // ticks, and carries the "22" label and the date.
                if ((i + 1) % 6 == 0) {
                    // draw date
                    canvas.drawLine(posx, centerRect.bottom, posx, centerRect.bottom + dp2px(getContext(), 12), paint);
                    paint.setTextSize(dp2px(getContext(), 6));
                    // Text starts 1dp right of the tick at a 6dp size; the paint size is then
                    // raised to 8dp for the date.
                    canvas.drawText("22", posx + dp2px(getContext(), 1),
                            centerRect.bottom + dp2px(getContext(), 10),
                            paint);
                    paint.setTextSize(dp2px(getContext(), 8));
                    // Date index for i = 5 is 0 and for i = 11 is 1; the text is shifted left by
                    // one day's width, so with 600px and 2 days it starts 300px left of the tick.
                    canvas.drawText(imageData.getDate().get((i + 1) / 6 - 1),
                            posx - centerRect.width() / imageData.getDate().size(),
                            centerRect.bottom + dp2px(getContext(), 18), paint);
                } else {
                    // Text size is set back to 6dp here because the day-closing branch may have
                    // left it at 8dp.
                    paint.setTextSize(dp2px(getContext(), 6));
                    canvas.drawLine(posx, centerRect.bottom, posx, centerRect.bottom + dp2px(getContext(), 6), paint);

                    // Marks 1, 3 and 5 of each day print their label only when scaleNumSum is
                    // below 4; marks 2 and 4 always print "6" and "14".
                    if ((i + 1) % 6 == 1) {
                        if (scaleNumSum < 4) {
                            canvas.drawText("2", posx + dp2px(getContext(), 1),
                                    centerRect.bottom + dp2px(getContext(), 8),
                                    paint);
                        }
                    } else if ((i + 1) % 6 == 2) {
                        canvas.drawText("6", posx + dp2px(getContext(), 1),
                                centerRect.bottom + dp2px(getContext(), 8),
                                paint);
                    } else if ((i + 1) % 6 == 3) {
                        if (scaleNumSum < 4) {
                            canvas.drawText("10", posx + dp2px(getContext(), 1),
                                    centerRect.bottom + dp2px(getContext(), 8),
                                    paint);
                        }
                    } else if ((i + 1) % 6 == 4) {
                        canvas.drawText("14", posx + dp2px(getContext(), 1),
                                centerRect.bottom + dp2px(getContext(), 8),
                                paint);
                    } else if ((i + 1) % 6 == 5) {
                        if (scaleNumSum < 4) {
                            canvas.drawText("18", posx + dp2px(getContext(), 1),
                                    centerRect.bottom + dp2px(getContext(), 8),
                                    paint);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The stack trace and a log line are the only signs of a failed scale pass.
            e.printStackTrace();
            Log.e("err", "画刻度数据异常");
        }
    }

    /**
     * drawImage
     *
     * @param canvas
     */
    private void drawImage(Canvas canvas) {
        if (imageData != null) {

            // Each series is a connected polyline over the days times six slots; slots whose value
            // is 0 are skipped, and the next non-zero point links back to the last drawn one
            // across the gap.
            try {
                paint.reset();
                int preX1 = -1;// previous pos
                float preY1 = -1;
                int preX2 = -1;// previous pos
                float preY2 = -1;
                // Full plot height in pixels; a value equal to the range top maps to
                // centerRect.top and 0 maps to centerRect.bottom.
                float lineLeavel = centerRect.height();// lineLeavelNum
                // The range top scaled by ten, matching the times-ten factor applied to each value
                // below.
                float max_Sub_min = getMaxSubMin();

                // number of positions to draw
                int circleCenx1Sum = imageData.getDate().size() * 6;

                // points1
                paint.setStyle(Paint.Style.FILL);
                paint.setARGB(255, 162, 98, 112);
                paint.setStrokeWidth(dp2px(getContext(), 2));
                paint.setAntiAlias(true);    //Antialias
                // A data array shorter than the slot count throws at the first missing index, and
                // the catch stops drawing the remaining points of both series.
                for (int i = 0; i < circleCenx1Sum; i++) {// points;valid value !=0
                    if (imageData.redDataArray[i] != 0) {
                        int centerx = index2PosX(i);
                        // For imgType 2, a value of 120 with a 220px plot gives 1200*220/2200 =
                        // 120px above the bottom, matching the 120 axis label.
                        float drawH = (imageData.redDataArray[i] * 10 * lineLeavel) / max_Sub_min;
                        // Canvas y grows downward, so the height is subtracted from the plot's
                        // bottom edge.
                        float centery = lineLeavel + centerRect.top - drawH;

                        // preY1 starts at -1, so the first valid point only draws its circle;
                        // later points draw a segment back to the previous point.
                        if (preY1 > 0) {
                            canvas.drawCircle(preX1, preY1, dp2px(getContext(), 4), paint);
                            // Two lines one pixel apart give the segment extra thickness; circles
                            // of radius 4dp are drawn at both ends.
                            canvas.drawLine(centerx - 1, centery - 1, preX1 - 1, preY1 - 1, paint);
                            canvas.drawLine(centerx,centery,preX1, preY1, paint);
                            canvas.drawCircle(centerx, centery, dp2px(getContext(), 4), paint);
                        } else {
                            canvas.drawCircle(centerx, centery, dp2px(getContext(), 4), paint);
                        }

                        // Remembered so the next non-zero slot connects to this point.
                        preX1 = centerx;
                        preY1 = centery;
                    }
                }

                // points2
                paint.setARGB(255, 77, 152, 184);
                // Same procedure as the first series with its own previous-point state, in the
                // colour of the second legend swatch.
                for (int i = 0; i < circleCenx1Sum; i++) {// points;valid value !=0
                    if (imageData.greenDataArray[i] != 0) {

                        int centerx = index2PosX(i);
                        float drawH = (imageData.greenDataArray[i] * 10 * lineLeavel) / max_Sub_min;
                        float centery = lineLeavel + centerRect.top - drawH;

                        if (preY2 > 0) {
                            canvas.drawCircle(preX2, preY2, dp2px(getContext(), 4), paint);
                            canvas.drawLine(centerx - 1, centery - 1, preX2 - 1, preY2 - 1, paint);
                            canvas.drawLine(centerx,centery,preX2, preY2, paint);
                            canvas.drawCircle(centerx, centery, dp2px(getContext(), 4), paint);
                        } else {
                            canvas.drawCircle(centerx, centery, dp2px(getContext(), 4), paint);
                        }

                        preX2 = centerx;
                        preY2 = centery;
                    }
                }

            } catch (Exception e) {
                // Only a log line is written here; no stack trace is printed.
                Log.e("err", "画线数据异常");
            }
        }

    }

    /**
     * 2200 for imgType 2 (axis 0 to 220) and 200 for any other type (axis 0 to 20), both ten times
     * the top axis label.
     */
    private float getMaxSubMin() {
        return imgType == 2 ? 2200 : 200;
    }

    /**
     * Transform index to X pos
     *
     * @param index
     * @return
     */
    private int index2PosX(int index) {
        // Slots are spaced evenly with integer division, and the last slot lands on the right
        // edge: width 600 and 2 days give 12 slots, index 0 at left + 50, index 11 at left + 600.
        return centerRect.left + (((index + 1) * centerRect.width()) / (imageData.getDate().size() * 6));
    }

    /**
     * Draw waterline
     */
    private void drawWaterline(Canvas canvas) {
        // Errors are caught and printed, so a failure stops the rest of the grid and legend
        // without ending the draw pass.
        try {

            //drawRect
            paint.reset();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bgColor);
            // draw background
            canvas.drawRect(centerRect, paint);

            // Pressure layout: 11 equal steps from 220 at the top to 0 at the bottom, 20 units per
            // step.
            if (imgType == 2) {

                paint.reset();
                paint.setStrokeWidth(dp2px(getContext(), 1));

                paint.setARGB(255, 90, 171, 191);
                paint.setStyle(Paint.Style.STROKE);
                // draw level
                for (int i = 1; i <= 11; i++) {
                    // Lines start 3px in from the left edge so the vertical axis drawn next is not
                    // covered; i = 11 lands on the bottom edge.
                    canvas.drawLine(centerRect.left + 3, centerRect.top + (i * lineHeight / 11),
                            centerRect.right, centerRect.top + (i * lineHeight / 11), paint);
                }

                paint.reset();
                paint.setAntiAlias(true);    //Antialias
                // The vertical line bitmap drawn next is stretched into tempRect, a 2dp wide strip
                // on the centre area's left edge.
                paint.setColor(Color.BLACK);
                // draw line
                canvas.drawBitmap(verticalLineBitmap, null, tempRect, paint);// drawverticalline


                paint.reset();
                paint.setStyle(Paint.Style.FILL);
                paint.setARGB(255, 79, 198, 179);
                // The band spans 5/11 to 13/22 of the height, which on the 220 scale is 120 down
                // to 90.
                canvas.drawRect(centerRect.left + 3,
                        centerRect.top + (5 * lineHeight / 11),
                        centerRect.right,
                        centerRect.top + (13 * lineHeight / 22),
                        paint);

                paint.reset();
                paint.setStyle(Paint.Style.FILL);
                paint.setARGB(255, 150, 221, 213);
                // The second band covers 13/22 to 8/11, that is 90 down to 60 on the same scale.
                canvas.drawRect(centerRect.left + 3,
                        centerRect.top + (13 * lineHeight / 22),
                        centerRect.right,
                        centerRect.top + (8 * lineHeight / 11),
                        paint);

                paint.reset();
                paint.setAntiAlias(true);    //Antialias
                // Placed 11px left of the plot and 10px above the 15/22 line (value 70);
                // drawBitmap with a null bitmap throws, which the catch absorbs.
                canvas.drawBitmap(smileBitmap,
                        centerRect.left - 11,
                        centerRect.top + (15 * lineHeight / 22) - 10,
                        paint);
                // Sits 36px above the plot's top edge, inside the title area.
                canvas.drawBitmap(sadBitmap,
                        centerRect.left - 11,
                        centerRect.top - 36,
                        paint);

                // Scale num
                paint.reset();
                paint.setColor(Color.BLACK);
                paint.setTextSize(dp2px(getContext(), 10));
                // The +6px moves each label down so it lines up with its grid line; labels are
                // padded to three characters so they align on the left.
                canvas.drawText("220", 0, 3, leftRect.left, centerRect.top + 6, paint);
                canvas.drawText("200", 0, 3, leftRect.left, centerRect.top + (lineHeight / 11) + 6, paint);
                canvas.drawText("180", 0, 3, leftRect.left, centerRect.top + (lineHeight / 11 * 2) + 6, paint);
                canvas.drawText("160", 0, 3, leftRect.left, centerRect.top + (lineHeight / 11 * 3) + 6, paint);
                canvas.drawText("140", 0, 3, leftRect.left, centerRect.top + (lineHeight / 11 * 4) + 6, paint);
                canvas.drawText("120", 0, 3, leftRect.left, centerRect.top + (lineHeight / 11 * 5) + 6, paint);
                canvas.drawText("100", 0, 3, leftRect.left, centerRect.top + (lineHeight / 11 * 6) + 6, paint);
                canvas.drawText(" 80", 0, 3, leftRect.left, centerRect.top + (lineHeight / 11 * 7) + 6, paint);
                canvas.drawText(" 60", 0, 3, leftRect.left, centerRect.top + (lineHeight / 11 * 8) + 6, paint);
                canvas.drawText(" 40", 0, 3, leftRect.left, centerRect.top + (lineHeight / 11 * 9) + 6, paint);
                canvas.drawText(" 20", 0, 3, leftRect.left, centerRect.top + (lineHeight / 11 * 10) + 6, paint);
                // Only two characters are drawn, " 0", placed at the bottom edge.
                canvas.drawText(" 0", 0, 2, leftRect.left, centerRect.top + (lineHeight) + 6, paint);

            } else if (imgType == 3) {

                paint.reset();
                paint.setStrokeWidth(dp2px(getContext(), 1));

                paint.setARGB(255, 90, 171, 191);
                paint.setStyle(Paint.Style.STROKE);
                // draw level
                for (int i = 1; i <= 20; i++) {
                    // Sugar layout: 20 steps from 20.0 at the top to 0.0 at the bottom, one unit
                    // per step.
                    canvas.drawLine(centerRect.left + 3, centerRect.top + (i * lineHeight / 20),
                            centerRect.right, centerRect.top + (i * lineHeight / 20), paint);
                }

                paint.reset();
                // Draws the vertical axis as a 1dp filled rectangle instead of the bitmap used for
                // imgType 2.
                paint.setARGB(255, 90, 171, 191);
                // draw verticalline
                canvas.drawRect(centerRect.left,
                        centerRect.top,
                        centerRect.left + dp2px(getContext(), 1),
                        centerRect.bottom, paint);

                paint.reset();
                paint.setStyle(Paint.Style.FILL);
                paint.setARGB(255, 79, 198, 179);
                // Band from 9/20 to 12/20 of the height, values 11.0 down to 8.0.
                canvas.drawRect(centerRect.left + 3,
                        centerRect.top + (lineHeight / 20 * 9),
                        centerRect.right,
                        centerRect.top + (lineHeight / 20 * 12),
                        paint);

                paint.reset();
                paint.setStyle(Paint.Style.FILL);
                paint.setARGB(255, 150, 221, 213);
                // Band from 14/20 to 17/20, values 6.0 down to 3.0.
                canvas.drawRect(centerRect.left + 3,
                        centerRect.top + (lineHeight / 20 * 14),
                        centerRect.right,
                        centerRect.top + (lineHeight / 20 * 17),
                        paint);

                // Scale value
                paint.reset();
                paint.setColor(Color.BLACK);
                paint.setTextSize(dp2px(getContext(), 10));
                // Each label sits one twentieth of the height lower than the last; the character
                // count passed matches each string's length.
                canvas.drawText("20.0", 0, 4, leftRect.left, centerRect.top + 6, paint);
                canvas.drawText("19.0", 0, 4, leftRect.left, centerRect.top + (lineHeight / 20) + 6, paint);
                canvas.drawText("18.0", 0, 4, leftRect.left, centerRect.top + (lineHeight / 20 * 2) + 6, paint);
                canvas.drawText("17.0", 0, 4, leftRect.left, centerRect.top + (lineHeight / 20 * 3) + 6, paint);
                canvas.drawText("16.0", 0, 4, leftRect.left, centerRect.top + (lineHeight / 20 * 4) + 6, paint);
                canvas.drawText("15.0", 0, 4, leftRect.left, centerRect.top + (lineHeight / 20 * 5) + 6, paint);
                canvas.drawText("14.0", 0, 4, leftRect.left, centerRect.top + (lineHeight / 20 * 6) + 6, paint);
                canvas.drawText("13.0", 0, 4, leftRect.left, centerRect.top + (lineHeight / 20 * 7) + 6, paint);
                canvas.drawText("12.0", 0, 4, leftRect.left, centerRect.top + (lineHeight / 20 * 8) + 6, paint);
                canvas.drawText("11.0", 0, 4, leftRect.left, centerRect.top + (lineHeight / 20 * 9) + 6, paint);
                canvas.drawText("10.0", 0, 4, leftRect.left, centerRect.top + (lineHeight / 20 * 10) + 6, paint);
                canvas.drawText("9.0", 0, 3, leftRect.left, centerRect.top + (lineHeight / 20 * 11) + 6, paint);
                canvas.drawText("8.0", 0, 3, leftRect.left, centerRect.top + (lineHeight / 20 * 12) + 6, paint);
                canvas.drawText("7.0", 0, 3, leftRect.left, centerRect.top + (lineHeight / 20 * 13) + 6, paint);
                canvas.drawText("6.0", 0, 3, leftRect.left, centerRect.top + (lineHeight / 20 * 14) + 6, paint);
                canvas.drawText("5.0", 0, 3, leftRect.left, centerRect.top + (lineHeight / 20 * 15) + 6, paint);
                canvas.drawText("4.0", 0, 3, leftRect.left, centerRect.top + (lineHeight / 20 * 16) + 6, paint);
                canvas.drawText("3.0", 0, 3, leftRect.left, centerRect.top + (lineHeight / 20 * 17) + 6, paint);
                canvas.drawText("2.0", 0, 3, leftRect.left, centerRect.top + (lineHeight / 20 * 18) + 6, paint);
                canvas.drawText("1.0", 0, 3, leftRect.left, centerRect.top + (lineHeight / 20 * 19) + 6, paint);
                canvas.drawText("0.0", 0, 3, leftRect.left, centerRect.top + (lineHeight) + 6, paint);
            }

            // title
            if (imgType == 2) {
                // Legend in the title area: a 30dp by 2dp swatch ending 90dp from the right, with
                // its text starting 85dp from the right.
                paint.reset();
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(DensityUtil.sp2px(getContext(), 12));
                String strTitle1 = getContext().getString(R.string.ssy);
                String strTitle2 = getContext().getString(R.string.szy);
                paint.setARGB(255, 162, 98, 112);
                // Swatch colour matches the first plotted series, and the second swatch below
                // matches the second series.
                canvas.drawRect(topRect.right - dp2px(getContext(), 120), topRect.top + dp2px(getContext(), 12), topRect.right - dp2px(getContext(), 90), topRect.top + dp2px(getContext(), 14), paint);  //Canvas.Point(x, y);x=0 is Screen's left Border;y=0 is Screen's top border
                canvas.drawText(strTitle1, topRect.right - dp2px(getContext(), 85), topRect.top + dp2px(getContext(), 16), paint);
                paint.setARGB(255, 77, 152, 184);
                canvas.drawRect(topRect.right - dp2px(getContext(), 120), topRect.top + dp2px(getContext(), 26), topRect.right - dp2px(getContext(), 90), topRect.top + dp2px(getContext(), 28), paint);// Canvas.Point(x, y);x=0 is Screen's left Border;y=0 is Screen's top border
                // draw title2
                canvas.drawText(strTitle2, topRect.right - dp2px(getContext(), 85), topRect.top + dp2px(getContext(), 30), paint);
            } else if (imgType == 3) {
                paint.reset();
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(DensityUtil.sp2px(getContext(), 12));
                String strTitle1 = null;

                // For a sugerType outside 0 to 3 the title stays null, the drawText call throws,
                // and the catch leaves only the swatch drawn.
                if (sugerType == 0) {
                    strTitle1 = getContext().getString(R.string.qbxt);
                } else if (sugerType == 1) {
                    strTitle1 = getContext().getString(R.string.kfxt);
                } else if (sugerType == 2) {
                    strTitle1 = getContext().getString(R.string.sjxt);
                } else if (sugerType == 3) {
                    strTitle1 = getContext().getString(R.string.chxt);
                }

                // Same colour and swatch position as the first imgType 2 legend entry, matching
                // the first plotted series.
                paint.setARGB(255, 162, 98, 112);

                // Canvas.Point(x, y);x=0 is Screen's left Border;y=0 is Screen's top border
                canvas.drawRect(topRect.right - dp2px(getContext(), 120), topRect.top + dp2px(getContext(), 12),
                        topRect.right - dp2px(getContext(), 90), topRect.top + dp2px(getContext(), 14), paint);

                //draw title1
                canvas.drawText(strTitle1, topRect.right - dp2px(getContext(), 85), topRect.top + dp2px(getContext(), 16), paint);
            }
        } catch (Exception e) {
            // The error is only printed; the rest of onDraw still runs.
            e.printStackTrace();
        }
    }

    /**
     * Set image data
     *
     * @param ia
     */
    public void setImageData(ImageEntity ia) {
        // A null argument is ignored and the current data is kept.
        if (ia != null) {
            if (imageData != null) {
                imageData = null;
            }
            imageData = ia;

            // The entity's disposeData is called on its own list before any draw reads the arrays;
            // no redraw is requested here.
            imageData.disposeData(imageData.getList());
        }
    }

    /**
     * reset
     */
    public void resetDrawState() {
        // The cleared data makes the next onDraw skip the points and scale; no redraw is requested
        // here.
        paint.reset();
        if (imageData != null)
            imageData = null;
        // Only a request to the runtime; collection is not guaranteed.
        System.gc();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Areas are rebuilt on every layout pass from the view's own size, right - left by bottom
        // - top, because the arguments are in parent coordinates.
        super.onLayout(changed, left, top, right, bottom);

        // area initial value
        topRect.set(0, 0, right - left, dp2px(getContext(), 48));
        // Every area starts as a copy of the 48dp title strip and is then reshaped below.
        leftRect.set(topRect);
        centerRect.set(topRect);
        rightRect.set(topRect);
        bottomRect.set(topRect);
        tempRect.set(topRect);

        // left
        leftRect.left = topRect.left;
        // The left label column is 24dp wide and runs from below the title to 36dp above the view
        // bottom; that bottom strip holds the ticks and dates.
        leftRect.top = topRect.bottom;
        leftRect.right = topRect.left + dp2px(getContext(), 24);
        // With a 400px high view at density 2 this gives 400 - 72 = 328, so the plot is 328 - 96 =
        // 232px tall.
        leftRect.bottom = bottom - top - dp2px(getContext(), 36);

        // center
        centerRect.left = leftRect.right;
        centerRect.top = leftRect.top;
        // A 6dp right margin, kept as rightRect, leaves room for the last tick label.
        centerRect.right = topRect.right - dp2px(getContext(), 6);
        centerRect.bottom = leftRect.bottom;

        // right
        rightRect.left = centerRect.right;
        // rightRect and bottomRect are computed but not read by the drawing code; bottomRect ends
        // with zero height.
        rightRect.top = centerRect.top;
        rightRect.right = topRect.right;
        rightRect.bottom = leftRect.bottom;

        // bottom
        bottomRect.left = centerRect.left;
        // Its top and bottom both equal the plot bottom.
        bottomRect.top = centerRect.bottom;
        bottomRect.right = centerRect.right;
        bottomRect.bottom = leftRect.bottom;

        // tempRect is the 2dp wide target for the vertical line bitmap; lineHeight, set next, then
        // holds the plot height for the grid.
        tempRect.left = centerRect.left;
        tempRect.top = topRect.bottom;
        tempRect.right = centerRect.left + dp2px(getContext(), 2);
        tempRect.bottom = centerRect.bottom;

        // Center area height
        lineHeight = centerRect.height();

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dp2px(Context context, float dpValue) {
        // Display density is pixels per dp, for example 2.0 on an xhdpi screen.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel before truncation: 6dp at density 2.75 gives 16.5
        // + 0.5 = 17px.
        return (int) (dpValue * scale + 0.5f);
    }


    public void setType(int type) {
        // Only changes which imgType 3 title is drawn; the change appears on the next redraw.
        sugerType = type;
    }
}
