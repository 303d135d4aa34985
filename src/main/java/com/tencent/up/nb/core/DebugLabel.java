/*
 * Draws a translucent red ribbon that the user can drag around its parent view. A long, still
 * press on the ribbon opens DebugDialog with the same NBStartupInfo. DebugTextView sends its
 * touches to handleTouchEvent, which keeps the press start, the grip offset and the click flag in
 * fields shared across DOWN, MOVE and UP. On release the label snaps to the parent corner it is
 * nearest, judged by halves, and sets the rotation of both the frame and the text to face that
 * corner. onMeasure makes the frame a square sized to the text so the rotated ribbon fits.
 */
package com.tencent.up.nb.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DebugLabel extends FrameLayout {
    /**
     * Distance in raw screen pixels that the finger may travel on either axis before the gesture
     * stops counting as a click. It is used both to start dragging and to reject a long-click.
     */
    private static final float SWIPE_THRESHOLD = 50;
    /**
     * Milliseconds that a still press must last before releasing it opens the dialog.
     */
    private static final long LONG_CLICK_THRESHOLD = 500;
    private static final int MARGIN_DP = 10;
    private DebugTextView textView;
    /**
     * start* are the raw screen coordinates at ACTION_DOWN, and startTime is the event time in
     * milliseconds. offset* is the gap between the finger and the view's X/Y, so dragging keeps
     * the grip point under the finger.
     */
    private float startX, startY, startTime, endX, endY, offsetX, offsetY;
    /**
     * Set to true on ACTION_DOWN. It turns false once a move exceeds SWIPE_THRESHOLD and stays
     * false until the next ACTION_DOWN, even if the finger comes back.
     */
    private boolean isClick = false;
    /**
     * Margin in pixels; at a density of 2.0 the 10dp margin becomes 20px.
     */
    private final float marginPx;
    private final NBStartupInfo startupInfo;

    public DebugLabel(Context context, NBStartupInfo startupInfo) {
        super(context);
        this.startupInfo = startupInfo;
        float density = getResources().getDisplayMetrics().density;
        this.marginPx = MARGIN_DP * density;

        textView = new DebugTextView(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.TOP;
        addView(textView, params);

        // A frame rotation of -135 with the text flipped by 180 is the same state ACTION_UP sets
        // for the left-bottom corner.
        setRotation(-135);
        textView.setRotation(180);
    }

    /**
     * Receives the touches for the whole label; onTouchEvent hands every event to the outer
     * handleTouchEvent, which moves the frame, not the text view.
     */
    private class DebugTextView extends TextView {

        public DebugTextView(Context context) {
            super(context);
            setText("测试环境");
            setTextColor(Color.WHITE);
            setTypeface(null, Typeface.BOLD);
            // These padding values are raw pixels, not dp.
            setPadding(100, 5, 100, 5);
            setBackgroundColor(Color.argb(255, 255, 0, 0));
            setTextAlignment(TEXT_ALIGNMENT_CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            setAlpha(0.19607843f);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returns true for DOWN, MOVE and UP so the text view keeps getting the rest of the
            // gesture. Any other action returns false.
            return handleTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 1. 测量内部TextView（不加约束获取真实内容尺寸）
        int textMeasureSpecWidth = MeasureSpec.makeMeasureSpec(
                0,               // 宽度不限（0 表示无约束）
                MeasureSpec.UNSPECIFIED // 不限制宽度
        );
        int textMeasureSpecHeight = MeasureSpec.makeMeasureSpec(
                0,               // 高度不限（0 表示无约束）
                MeasureSpec.UNSPECIFIED // 不限制高度
        );
        textView.measure(textMeasureSpecWidth, textMeasureSpecHeight);

        // 2. 获取文本内容尺寸
        int contentWidth = textView.getMeasuredWidth();
        int contentHeight = textView.getMeasuredHeight();

        // 3. 计算正方形边长（以较大边为基准）
        int squareSize = Math.max(contentWidth, contentHeight);

        // 4. 应用父容器限制（保持正方形比例）
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width keeps the parent's size when EXACTLY, while height starts from squareSize.
        // Example: text measuring 300x40 gives squareSize 300; with an AT_MOST 200 width and an
        // UNSPECIFIED height, finalWidth is 200, finalHeight is 300, and the square is 200.
        int finalWidth = widthSize;
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                finalWidth = Math.min(squareSize, widthSize);
            } else {
                finalWidth = squareSize;
            }
        }
        int finalHeight = squareSize;
        if (heightMode == MeasureSpec.EXACTLY) {
            finalHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            finalHeight = Math.min(squareSize, heightSize);
        }

        // 5. 取宽高中较小者作为正方形边长
        int finalSize = Math.min(finalWidth, finalHeight);

        // 6. 重新约束子View尺寸
        int finalTextMeasureSpec = MeasureSpec.makeMeasureSpec(
                finalSize,
                MeasureSpec.AT_MOST
        );
        // This second pass caps the text at finalSize in both directions, so the child's measured
        // size never exceeds the square.
        textView.measure(finalTextMeasureSpec, finalTextMeasureSpec);

        // 7. 设置自身尺寸
        setMeasuredDimension(finalSize, finalSize);
    }

    private boolean handleTouchEvent(MotionEvent event) {
        // getAction is compared as is, so any action other than DOWN, MOVE and UP, such as
        // ACTION_CANCEL, falls through and returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                startTime = event.getEventTime();
                isClick = true;
                // Example: a finger landing at raw (500, 800) on a view at x=450, y=700 gives an
                // offset of (50, 100). A move to (600, 900) then places the view at (550, 800).
                offsetX = startX - getX();
                offsetY = startY - getY();
                return true;

            case MotionEvent.ACTION_MOVE:
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                float diffX = moveX - startX;
                float diffY = moveY - startY;

                if (isClick && (Math.abs(diffX) > SWIPE_THRESHOLD || Math.abs(diffY) > SWIPE_THRESHOLD)) {
                    isClick = false;
                }

                if (!isClick) {
                    float newX = moveX - offsetX;
                    float newY = moveY - offsetY;
                    ViewGroup parent = (ViewGroup) getParent();

                    // Clamping keeps the view a margin away from every parent edge. For a parent
                    // 1080 wide, a view 200 wide and a 20px margin, x stays within [20, 860]. If
                    // the parent is narrower than the view plus both margins, Math.max wins and x
                    // becomes marginPx.
                    if (parent != null) {
                        float parentWidth = parent.getWidth();
                        float parentHeight = parent.getHeight();

                        // 使用实际宽高计算边界限制
                        newX = Math.max(marginPx, Math.min(parentWidth - getWidth() - marginPx, newX));
                        newY = Math.max(marginPx, Math.min(parentHeight - getHeight() - marginPx, newY));

                        setX(newX);
                        setY(newY);
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
                endX = event.getRawX();
                endY = event.getRawY();
                float upX = endX - startX;
                float upY = endY - startY;
                float pressDuration = event.getEventTime() - startTime;

                // A long-click needs isClick still true, more than 500 ms held, and less than 50px
                // travelled on both axes. It returns before the snap below, so the label stays
                // where it is. A short tap is not a long-click and snaps to a corner.
                if (isClick && pressDuration > LONG_CLICK_THRESHOLD
                        && Math.abs(upX) < SWIPE_THRESHOLD
                        && Math.abs(upY) < SWIPE_THRESHOLD) {
                    new DebugDialog(getContext(), startupInfo).show();
                    return true;
                }

                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    float parentWidth = parent.getWidth();
                    float parentHeight = parent.getHeight();
                    float finalX = getX();
                    float finalY = getY();

                    // The halves are tested against the view's left and top edges, not its centre.
                    // With a parent width of 1080, any x above 540 counts as right.
                    boolean isRight = finalX > parentWidth / 2;
                    boolean isBottom = finalY > parentHeight / 2;

                    // The frame takes 45 or 135 degrees on the right and -45 or -135 on the left,
                    // the larger value for the bottom corners.
                    if (isRight) {
                        setX(parentWidth - getWidth() - marginPx);
                        setRotation(isBottom ? 135 : 45);
                    } else {
                        setX(marginPx);
                        setRotation(isBottom ? -135 : -45);
                    }

                    // The text is rotated 180 degrees at the bottom corners and 0 at the top, on
                    // top of the frame's own rotation.
                    if (isBottom) {
                        setY(parentHeight - getHeight() - marginPx);
                        textView.setRotation(180);
                    } else {
                        setY(marginPx);
                        textView.setRotation(0);
                    }

                    // The text is aligned toward the side of the parent that the label snapped to.
                    textView.setTextAlignment(isRight ?
                            TEXT_ALIGNMENT_VIEW_END :
                            TEXT_ALIGNMENT_VIEW_START);
                }
                return true;
        }
        return false;
    }
}
