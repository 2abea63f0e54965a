/*
 * Stand-in for the outside CircleImageView widget: a small working replacement, an ImageView
 * that draws its image clipped to a circle.
 */
package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

/**
 * An ImageView whose picture is cut to the largest circle that fits inside its padding. The
 * image is placed by the usual ImageView rules (scale type, color filter, tint) before it is cut.
 */
public class CircleImageView extends ImageView {

    private final Paint mMaskPaint;

    private final Path mOutsidePath = new Path();

    /**
     * Creates the view in code.
     */
    public CircleImageView(Context context) {
        this(context, null, 0);
    }

    /**
     * Creates the view from XML.
     */
    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the view from XML with a default style.
     */
    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (getDrawable() == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        // Draw the image into its own layer, then clear everything outside the circle.
        int saved = canvas.saveLayer(left, top, left + width, top + height, null);
        super.onDraw(canvas);
        mOutsidePath.rewind();
        mOutsidePath.addCircle(left + width / 2f, top + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        mOutsidePath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mOutsidePath, mMaskPaint);
        canvas.restoreToCount(saved);
    }
}
