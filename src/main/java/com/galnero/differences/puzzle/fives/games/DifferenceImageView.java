/*
 * Draws one puzzle picture scaled to fit the view, multiplied by a zoom factor, centred and then
 * shifted by a pan, with a circle over each difference the level marks as found. Drawing, hit
 * testing in toPicture and the pan limits all use the same scale, left and top computations, so a
 * tap maps back to the pixel drawn under it. setPicture and setZoom store their values and request
 * a redraw. scale, left, top and getPanLimit read the picture's size, so they need a picture to be
 * set.
 */
package com.galnero.differences.puzzle.fives.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows one picture fitted into the view, zoomed and panned, with a circle on each difference found.
 */
public class DifferenceImageView extends ImageView
{
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap picture;
    private PuzzleLevel level;
    private float zoom = 1f;
    private float panX;
    private float panY;

    public DifferenceImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp in picture units. onDraw draws the rings inside the scaled canvas, so
        // their width on screen grows with the scale.
        markPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 3));
        markPaint.setColor(0xFFFF1744);
    }

    /** Shows the picture, and the differences of level found so far. */
    public void setPicture(Bitmap picture, PuzzleLevel level)
    {
        this.picture = picture;
        this.level = level;
        invalidate();
    }

    public Bitmap getPicture()
    {
        return picture;
    }

    public void setZoom(float zoom, float panX, float panY)
    {
        this.zoom = zoom;
        this.panX = panX;
        this.panY = panY;
        invalidate();
    }

    /** The largest pan, in either direction, that keeps the picture over the view. */
    public PointF getPanLimit()
    {
        // Example: a 1000x500 view with an 800x400 picture at zoom 2 has scale 2.5, so the drawn
        // picture is 2000 wide and the x limit is (2000 - 1000) / 2 = 500. At zoom 1 the picture
        // just fits and both limits are 0.
        return new PointF(Math.max(0, (picture.getWidth() * scale() - getWidth()) / 2),
                Math.max(0, (picture.getHeight() * scale() - getHeight()) / 2));
    }

    private float scale()
    {
        return Math.min(getWidth() / (float) picture.getWidth(), getHeight() / (float) picture.getHeight()) * zoom;
    }

    private float left()
    {
        return (getWidth() - picture.getWidth() * scale()) / 2 + panX;
    }

    private float top()
    {
        return (getHeight() - picture.getHeight() * scale()) / 2 + panY;
    }

    /** The picture point under a point of this view, or null when the point is off the view or the picture. */
    public PointF toPicture(float viewX, float viewY)
    {
        if (picture == null || viewX < 0 || viewY < 0 || viewX >= getWidth() || viewY >= getHeight())
        {
            return null;
        }
        // This inverts the drawing transform. With the example above and no pan, left is -500, so
        // view x 500 maps to (500 + 500) / 2.5 = 400, the centre of the picture.
        PointF point = new PointF((viewX - left()) / scale(), (viewY - top()) / scale());
        boolean onPicture = point.x >= 0 && point.y >= 0 && point.x < picture.getWidth() && point.y < picture.getHeight();
        return onPicture ? point : null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (picture == null || getWidth() == 0 || getHeight() == 0)
        {
            return;
        }
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(left(), top());
        canvas.scale(scale(), scale());
        canvas.drawBitmap(picture, 0, 0, null);
        // Each difference is x, y and radius in picture pixels, so the canvas transform alone
        // places the ring on screen.
        for (int i = 0; i < level.getDifferencesTotal(); i++)
        {
            if (level.isFound(i))
            {
                float[] difference = level.getDifference(i);
                canvas.drawCircle(difference[0], difference[1], difference[2], markPaint);
            }
        }
        canvas.restore();
    }
}
