/*
 * Draws a bitmap toggle switch on a CheckBox and keeps its own checked flag and thumb position in
 * place of the parent's state. Touch input drags the thumb between minX and maxX. A release that
 * is not a tap starts a frame loop that moves the thumb to the end chosen during the drag and then
 * sets the state. setChecked snaps the thumb and notifies listeners. The track and thumb bitmaps
 * are scaled once at construction from two size attributes, and the view measures itself to the
 * track size.
 */
package com.alvivel.camera.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import com.alvivel.camera.R;

public class SwitchButton extends CheckBox {

    private RectF trackBounds;
    private Paint paint;
    private Bitmap onTrackBitmap;
    private Bitmap offTrackBitmap;
    private Bitmap onThumbBitmap;
    private Bitmap offThumbBitmap;
    private Bitmap thumbBitmap;
    private Bitmap trackBitmap;

    /**
     * Left edge of the thumb in pixels, kept within minX and maxX.
     */
    private float thumbX;
    private float thumbWidth;
    private float trackWidth;
    private float trackHeight;
    private float minX;
    private float maxX;

    private int tapTimeout;

    /**
     * Own checked state; isChecked and setChecked use this rather than the CheckBox's.
     */
    private boolean checked;
    /**
     * Target state chosen during a drag from where the thumb sits, applied when the finger lifts.
     */
    private boolean pendingChecked;

    private int touchSlop;
    private float downX;
    private float downY;
    private float dragStartX;

    private boolean animating;
    private float animSpeed; // px per second
    private float animVelocity; // px per second
    private float animPosition;

    private OnCheckedChangeListener checkedListener;
    private OnCheckedChangeListener internalListener;
    /**
     * Set while listeners run, so a listener that calls setChecked changes the state without a
     * nested round of callbacks.
     */
    private boolean notifying;

    private ClickRunnable clickAction;

    private final int opaqueAlpha = 255;
    /**
     * Layer alpha for drawing: 255 when enabled, 255 / 3 = 85 when disabled.
     */
    private int alpha = opaqueAlpha;

    private final float baseDistanceDp = 350;

    public SwitchButton(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public SwitchButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchButton(final Context context) {
        this(context, null);
    }

    /** Initialize */
    private void initialize(final Context context, final AttributeSet attrs) {
        // Initialize paint.
        paint = new Paint();
        paint.setColor(Color.WHITE);

        // Load resources.
        final Resources resources = context.getResources();

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        // Width and height come from the first two SwitchButton attributes in pixels and default
        // to 0.
        int switchBgWidth = typedArray.getDimensionPixelSize(0, 0);
        int switchBgHeight = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();

        // A release counts as a tap only within this many milliseconds of the press.
        tapTimeout = ViewConfiguration.getPressedStateDuration()
                + ViewConfiguration.getTapTimeout();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        onTrackBitmap = BitmapFactory.decodeResource(resources, R.drawable.on);
        offTrackBitmap = BitmapFactory.decodeResource(resources, R.drawable.off);
        onThumbBitmap = BitmapFactory.decodeResource(resources, R.drawable.on);
        offThumbBitmap = BitmapFactory.decodeResource(resources, R.drawable.off);

        onTrackBitmap = Bitmap.createScaledBitmap(onTrackBitmap, switchBgWidth, switchBgHeight, true);
        offTrackBitmap = Bitmap.createScaledBitmap(offTrackBitmap, switchBgWidth, switchBgHeight, true);
        // Thumbs are squares as tall as the track, so a 120 by 60 px track gives a 60 px wide
        // thumb and a maxX of 60.
        onThumbBitmap = Bitmap.createScaledBitmap(onThumbBitmap, switchBgHeight, switchBgHeight, true);
        offThumbBitmap = Bitmap.createScaledBitmap(offThumbBitmap, switchBgHeight, switchBgHeight, true);

        // Apply the specified view parameters.
        thumbBitmap = onThumbBitmap;
        // checked is still false here, so the view starts with the off track and the thumb at
        // minX.
        trackBitmap = checked ? onTrackBitmap : offTrackBitmap;
        trackWidth = onTrackBitmap.getWidth();
        trackHeight = onTrackBitmap.getHeight();
        thumbWidth = onThumbBitmap.getWidth();

        // Calculate the slider ranges.
        minX = 0;
        maxX = trackWidth - thumbWidth;

        // Set the initial thumb position.
        thumbX = checked ? maxX : minX;

        final float densityScale = resources.getDisplayMetrics().density;
        // Animation speed is 350 dp per second converted to pixels and rounded: at density 2 that
        // is 700.5, giving 700 px per second.
        animSpeed = (int) (baseDistanceDp * densityScale + 0.5f);

        trackBounds = new RectF(0, 0, trackWidth, trackHeight);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.alpha = enabled ? opaqueAlpha : (opaqueAlpha / 3);
        super.setEnabled(enabled);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void setCheckedDelayed(final boolean checked) {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                setChecked(checked);
            }
        }, 10);
    }

    @Override
    public void setChecked(final boolean checked) {
        // Returns without a redraw or callbacks when the state is unchanged.
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;
        thumbX = checked ? maxX : minX;

        this.trackBitmap = checked ? onTrackBitmap : offTrackBitmap;

        invalidate();

        if (!this.notifying) {
            this.notifying = true;

            if (this.checkedListener != null) {
                this.checkedListener.onCheckedChanged(this, this.checked);
            }

            if (this.internalListener != null) {
                this.internalListener.onCheckedChanged(this, this.checked);
            }

            this.notifying = false;
        }
    }

    /**
     * Same visual update as setChecked, but no listener is called.
     */
    public void setCheckedState(final boolean checked) {
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;
        thumbX = checked ? maxX : minX;

        this.trackBitmap = checked ? onTrackBitmap : offTrackBitmap;

        invalidate();
    }

    @Override
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        checkedListener = listener;
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();

        final float pointX = event.getX();
        final float pointY = event.getY();

        // Distances from the last press point; only the release branch uses them.
        final float deltaX = Math.abs(pointX - downX);
        final float deltaY = Math.abs(pointY - downY);

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // Disallow touch interception by this view's parent
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                // TouchDown occurs.
                downX = pointX;
                downY = pointY;

                this.thumbBitmap = offThumbBitmap;

                // The drag starts from the end that matches the current state, not from thumbX.
                dragStartX = checked ? maxX : minX;
                break;

            case MotionEvent.ACTION_MOVE:
                final float slideTime = event.getEventTime() - event.getDownTime();

                // Calculate the new thumb position.
                thumbX = dragStartX + event.getX() - downX;

                // The clamp keeps the thumb inside the track while the finger moves past either
                // end.
                if (thumbX >= maxX) {
                    thumbX = maxX;
                }

                if (thumbX <= minX) {
                    thumbX = minX;
                }

                // The threshold is half of maxX. For a 120 px track with a 60 px thumb, a thumb
                // left edge beyond 30 selects on.
                pendingChecked = thumbX > ((trackWidth / 2.0f) - (thumbWidth / 2.0f));
                break;

            case MotionEvent.ACTION_UP:
                //-- reset thumbBitmap to the on-state
                this.thumbBitmap = onThumbBitmap;

                final float elapsedTime = event.getEventTime() - event.getDownTime();

                // Moving less than the touch slop on both axes and releasing within tapTimeout
                // counts as a tap. Any other release animates the thumb to the side chosen during
                // the drag.
                if ((deltaY < touchSlop) && (deltaX < touchSlop) && (elapsedTime < tapTimeout)) {
                    if (this.clickAction == null) {
                        this.clickAction = new ClickRunnable();
                    }

                    // When the runnable cannot be queued, the click runs at once instead.
                    if (!post(this.clickAction)) {
                        performClick();
                    }
                } else {
                    startAnimation(pendingChecked);
                }
                break;

            default:
                break;
        }

        invalidate();

        // Events are consumed only while the view is enabled.
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        return true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Draw the track image of the state, then the thumb image over it.
        canvas.saveLayerAlpha(trackBounds, this.alpha, Canvas.ALL_SAVE_FLAG);
        // The layer alpha dims both bitmaps together when the view is disabled.
        canvas.drawBitmap(this.trackBitmap, 0, 0, paint);
        canvas.drawBitmap(this.thumbBitmap, thumbX, 0, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Ignores the measure specs and always reports the track bitmap size.
        setMeasuredDimension((int) trackWidth, (int) trackHeight);
    }

    private void startAnimation(final boolean checked) {
        animating = true;
        animVelocity = checked ? animSpeed : -animSpeed;
        animPosition = thumbX;

        // The first step runs immediately; later steps are scheduled through postFrame.
        new AnimationRunner().run();
    }

    private void stopAnimation() {
        animating = false;
    }

    private void stepAnimation() {
        final long ANIMATION_FRAME_DURATION = 1000 / 60;

        // The frame length is integer 1000 / 60 = 16 ms, so at 700 px per second the thumb moves
        // 700 * 16 / 1000 = 11.2 px per step.
        animPosition += ((animVelocity * (ANIMATION_FRAME_DURATION)) / 1000);

        if (animPosition <= minX) {
            stopAnimation();
            animPosition = minX;

            // Reaching either end stops the loop and clamps the thumb. The state is then set 10 ms
            // later through setChecked, which notifies listeners.
            setCheckedDelayed(false);
        } else if (animPosition >= maxX) {
            stopAnimation();
            animPosition = maxX;

            setCheckedDelayed(true);
        }

        thumbX = animPosition;

        invalidate();
    }

    private class ClickRunnable implements Runnable {
        @Override
        public void run() {
            performClick();
        }
    }


    /**
     * Created without a Looper, so it runs on the thread that constructed the view. Message 1000
     * carries a Runnable to run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public void postFrame(Runnable runnable) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = runnable;
        handler.sendMessageDelayed(msg, 16);
    }

    private final class AnimationRunner implements Runnable {
        @Override
        public void run() {
            // After stepAnimation clears animating, this still posts one more frame; that run does
            // nothing, which ends the loop.
            if (animating) {
                stepAnimation();
                postFrame(this);
            }
        }
    }
}
