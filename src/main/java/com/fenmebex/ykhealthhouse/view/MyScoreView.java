/*
 * Draws a ten-icon rating bar whose score, 1 to 10, is the number of selected icons drawn from the
 * left, followed by unselected ones. init scales both icons to a fixed width and sizes the view
 * from them. onMeasure reports that fixed size whatever the parent's constraints are. Touches map
 * the x position to a score through setScore(float, float), which passes it to setScore(int) for
 * clamping, redraw and the listener callback.
 */
package com.fenmebex.ykhealthhouse.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenmebex.ykhealthhouse.R;

/**
 * 评分控件
 * 共10个图标，选中的在前，未选中的在后
 */
public class MyScoreView extends View implements View.OnTouchListener {

    // 选中的图标
    private Bitmap bitmap1;
    // 未选中的图标
    private Bitmap bitmap2;
    // 分数
    private int score;
    // 宽度、高度，m是间隔宽度，w是缩放后的bitmap的宽度
    private int width, height, m, w;

    /**
     * isMove is true while a drag that began with a DOWN has not yet left the view; when
     * isAvailable is false, touches do nothing.
     */
    private boolean isMove;
    private boolean isAvailable;
    private OnScoreChangeListener listener = null;

    //获取context
    private Context context;

    public MyScoreView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MyScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MyScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * 初始化各种图片，大小
     */
    private void init() {
        // The score starts at 1, so one icon shows as selected; setScore never goes below 1.
        score = 1;
        isMove = false;
        isAvailable = true;

        //获取屏幕密度
        float density_square = context.getResources().getDisplayMetrics().density;

        bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.my_score_view1);
        bitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.my_score_view2);

        // This scale factor makes the selected icon 15dp wide. The same matrix scales the
        // unselected icon, so both come out the same size only when their source bitmaps match.
        float scale_temp = 15 * density_square / bitmap1.getWidth(); //固定每个图标的宽度

        // 缩放
        Matrix matrix = new Matrix();
        matrix.postScale(scale_temp, scale_temp);
        bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
        bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);

        w = bitmap1.getWidth();
        // m is 5dp rounded to pixels and is used as padding on every side. With density 2 and a
        // 30px icon, m = 10 and width = 30 * 10 + 20 = 320.
        m = (int) (5 * density_square + 0.5f);
        width = w * 10 + m * 2;
        height = bitmap1.getHeight() + m * 2;

        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i = 0;
        // 画选中的图标
        while (i < score) {
            // Icon i starts at x = w * i + m, so the icons touch without gaps and the first one
            // starts after the left padding.
            canvas.drawBitmap(bitmap1, w * i + m, m, null);
            i++;
        }
        // 画未选中的图标
        while (i < 10) {
            canvas.drawBitmap(bitmap2, w * i + m, m, null);
            i++;
        }
    }

    /**
     * 设置是否可以使用该评分控件
     *
     * @param f
     */
    public void setAvailable(boolean f) {
        isAvailable = f;
    }

    /**
     * 设置分数
     *
     * @param score
     */
    public void setScore(int score) {
        // The equality check runs on the value after clamping to 1..10.
        if (score < 1) {
            score = 1;
        }
        score = score > 10 ? 10 : score;
        if (score == this.score) {
            return;
        }
        // Redraws and notifies only when the value really changes, so setScore(15) on a view
        // already at 10 does nothing.
        this.score = score;
        invalidate();
        if (listener != null)
            listener.onScoreChanged(this.score);
    }

    /**
     * 获取分数
     *
     * @return
     */
    public int getScore() {
        return this.score;
    }

    public void setOnScoreChangeListener(OnScoreChangeListener l) {
        listener = l;
    }

    public interface OnScoreChangeListener {
        /**
         * 分数变化监听
         *
         * @param score
         */
        void onScoreChanged(int score);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true even when disabled, so the touch is still consumed and not passed on.
        if (!isAvailable)
            return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove = true;
                // A DOWN starts a drag; later MOVE and UP events update the score only while the
                // drag is still active.
                setScore(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMove) {
                    setScore(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMove) {
                    isMove = false;
                    setScore(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    /**
     * 根据触摸位置设置分数
     *
     * @param x
     * @param y
     */
    private void setScore(float x, float y) {
        // A touch on or beyond any edge ends the drag, so further MOVE and UP events are ignored
        // until the next DOWN.
        if (y <= 0 || y >= height || x <= 0 || x >= width) {
            isMove = false;
            return;
        }
        // With m = 10 and w = 30, x = 75 gives 65 / 30 + 1 = 3.16, so the score is 3. An x in the
        // left padding gives less than 1, which setScore(int) raises to 1. An x of 315 gives
        // 11.16, which truncates to 11 and is lowered to 10.
        setScore((int) ((x - m) / w + 1));
    }

}
