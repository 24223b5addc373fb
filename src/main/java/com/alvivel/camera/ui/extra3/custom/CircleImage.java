/*
 * Draws the image as a circle with an optional stroked ring around it, always center-cropped.
 * Every image setter turns the drawable into a Bitmap and calls initShader. initShader builds a
 * clamped BitmapShader, sizes the inner image circle and the border ring from the view size and
 * border width, and fits the bitmap into innerRect through updateShaderMatrix. Size changes and
 * border width changes run it again. onDraw fills the inner circle with the shader and strokes the
 * ring.
 */
package com.alvivel.camera.ui.extra3.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvivel.camera.R;

public class CircleImage extends ImageView {

    /**
     * getScaleType always reports this value, and setScaleType rejects every other value.
     */
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF innerRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float innerRadius;
    private float outerRadius;

    private int borderColor = Color.BLACK;
    private int borderWidth = 0;
    /**
     * 判断是否需要setup
     */
    private boolean ready;
    /**
     * Set when initShader is called during the super constructor, for example by an image setter.
     * At that point the paints and rects are still null, because their initializers run only after
     * super returns. pendingSetup and bitmap have no initializer, so the values set then survive.
     */
    private boolean pendingSetup;

    public CircleImage(Context context) {
        this(context, null);
    }

    public CircleImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        super.setScaleType(DEFAULT_SCALE_TYPE);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        // Border width in pixels comes from the styleable's first attribute (default 0) and the
        // color from its second (default black).
        borderWidth = typedArray.getDimensionPixelSize(0, 0);
        borderColor = typedArray.getColor(1, Color.BLACK);
        typedArray.recycle();
        ready = true;

        // Runs the setup skipped while the super constructor ran, now that the border attributes
        // are known.
        if (pendingSetup) {
            initShader();
            pendingSetup = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // CENTER_CROP itself is accepted but not passed on, since the constructor already set it
        // on the superclass.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the image appears only through the shader circle. With no
        // drawable, nothing is drawn here.
        if (getDrawable() != null) {
            // Integer division puts the centre on whole pixels, so a 101-pixel width centres at
            // 50.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, imagePaint);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii and the shader matrix depend on getWidth and getHeight, which are 0 before
        // layout, so they are rebuilt once the real size is known.
        initShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Only the paint color changes, so redrawing is enough and the shader is not rebuilt.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        System.out.println("========setBorderWidth()=======>>(borderWidth,mBorderWidth) "+borderWidth+","+this.borderWidth);
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        initShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        initShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // toBitmap returns null for a null drawable or on OutOfMemoryError, and initShader then
        // returns without building a shader.
        bitmap = toBitmap(drawable);
        initShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        initShader();
    }


    /**
     * A BitmapDrawable's own bitmap is used as is. Other drawables are drawn into a new ARGB_8888
     * bitmap. A ColorDrawable, or a drawable with no intrinsic size, needs just 1x1, since the
     * shader clamps that pixel over the whole area. On OutOfMemoryError this returns null.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                        bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
                    } else {
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                    }

                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } catch (OutOfMemoryError e) {
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }

    private void initShader() {
        if (!ready) {
            pendingSetup = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        // CLAMP repeats the edge pixels beyond the bitmap, which lets a 1x1 bitmap cover the whole
        // circle.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0, 0,getWidth(),getHeight());
        // Example: a 200x100 view with a 4-pixel border gives outerRadius min(48, 98) = 48.
        // innerRect runs from 4,4 to 196,96 (192x92), so innerRadius is 46. The stroke is centred
        // on radius 48 and spans 46 to 50, meeting the image edge at 46.
        outerRadius = Math.min((viewRect.height() - borderWidth) / 2f, (viewRect.width() - borderWidth) / 2f);
        innerRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        innerRadius = Math.min(innerRect.height() / 2f, innerRect.width() / 2f);

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares the aspect ratios of the bitmap and innerRect by cross-multiplying. A
        // relatively wider bitmap is scaled to the rect's height and centred horizontally;
        // otherwise it is scaled to the rect's width and centred vertically. Either way the longer
        // side overflows and the circle cuts it off.
        if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {
            scale = innerRect.height() / (float) bitmapHeight;
            dx = (innerRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            // Example: a 400x200 bitmap in a 192x92 rect fails the test above, since 400*92 =
            // 36800 is not above 192*200 = 38400. So scale = 0.48, the scaled height is 96, and dy
            // = (92 - 96) / 2 = -2.
            scale = innerRect.width() / (float) bitmapWidth;
            dy = (innerRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and casting. The cast truncates toward zero, so dy =
        // -2 becomes (int)(-1.5) = -1. The border width is then added to move the image inside the
        // ring.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }
}
