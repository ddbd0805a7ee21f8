/*
 * Button that draws an optional bitmap over its normal rendering, placed at one of nine positions
 * inside the padding plus 5 px margins. The icon is scaled to 75% of the available space while
 * keeping its aspect ratio; when the button has text, the available space is halved along the
 * icon's side so the text keeps the other half. Static label and gravity tables are indexed by
 * BitmapPosition ordinal, so they must stay in enum order.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class MyButton extends Button {
    /**
     * Label strings in the same order as BitmapPosition's constants, returned by getLabels.
     */
    private static final int labelResIds[] = {
            R.string.word_centre,
            R.string.word_top,
            R.string.word_bottom,
            R.string.word_left,
            R.string.word_right,
            R.string.ml_top_left,
            R.string.ml_top_right,
            R.string.ml_bottom_left,
            R.string.ml_bottom_right
    };

    // use of these depends on use of bitmap
    private Bitmap icon = null;
    /**
     * Centre is the default placement until setBitmapPos is called.
     */
    private BitmapPosition bitmapPos = BitmapPosition.Centre;
    /**
     * Pixel gaps kept between the padding and the icon on each side.
     */
    int marginX = 5;
    int marginY = 5;

    /**
     * Fraction of the limiting available dimension that the icon fills.
     */
    float iconScale = 0.75f;

    /**
     * Read by getGravity through the position's ordinal, so entry i must match the i-th
     * BitmapPosition.
     */
    private static final int gravities[] = {
            Gravity.CENTER,
            Gravity.TOP | Gravity.CENTER,
            Gravity.BOTTOM | Gravity.CENTER,
            Gravity.LEFT | Gravity.CENTER_VERTICAL,
            Gravity.RIGHT | Gravity.CENTER_VERTICAL,
            Gravity.TOP | Gravity.LEFT,
            Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT,
            Gravity.BOTTOM | Gravity.RIGHT
    };

    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Dithering paint shared by every onDraw call.
     */
    private Paint paint = new Paint(Paint.DITHER_FLAG);

    public void setBitmapPos(BitmapPosition pos) {
        this.bitmapPos = pos;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (icon != null) {

            // Source rectangle covers the whole bitmap; drawBitmap scales it into rectDest.
            Rect rectBitmap = new Rect(0, 0, icon.getWidth(), icon.getHeight());

            Rect rectDest = new Rect();

            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            int leftOffset = marginX + paddingLeft;
            int topOffset = marginY + paddingTop;
            int availableIconWidth = getWidth() - marginX * 2 - (paddingLeft + paddingRight);
            int availableIconHeight = getHeight() - marginY * 2 - (paddingTop + paddingBottom);

            float iconRatio = (float)icon.getWidth() / (float)icon.getHeight();

            // Top and Bottom halve the height; Left, Right and the four corners halve the width;
            // Centre keeps the full area even with text.
            if (!TextUtils.isEmpty(this.getText())) {
                if (this.bitmapPos == BitmapPosition.Top || this.bitmapPos == BitmapPosition.Bottom) {
                    availableIconHeight = availableIconHeight / 2;
                } else if (this.bitmapPos != BitmapPosition.Centre) {
                    availableIconWidth = availableIconWidth / 2;
                }
            }

            // Midpoint of the possibly halved area, so with text it centres the icon within its
            // own half.
            int midX = (availableIconWidth / 2) + leftOffset;
            int midY = (availableIconHeight / 2) + topOffset;

            int newWidth;
            int newHeight;

            float widthRatio = (float)availableIconWidth / (float)icon.getWidth();
            // Example: available 170x100 with a 50x120 icon gives widthRatio 3.4. Then 100 / 120 =
            // 0.83 < 3.4, so sizing is height-driven: newHeight 75 and newWidth 75 * 0.4167 = 31.
            if (((float)availableIconHeight / (float)icon.getHeight()) < widthRatio) {
                newHeight = (int) ((float) availableIconHeight * this.iconScale);
                newWidth = (int)((float)newHeight * iconRatio);
            }
            else {
                newWidth = (int) ((float) availableIconWidth * this.iconScale);
                newHeight = (int)((float)newWidth / iconRatio);
            }

            // Centre centres on both axes; Top and Bottom centre horizontally at their edge; Left,
            // Right and the corners centre vertically, with corners only pinned to the left or
            // right edge.
            if (this.bitmapPos == BitmapPosition.Centre) {
                rectDest.top = midY - (newHeight / 2);
                rectDest.left = midX - (newWidth / 2);
            } else if (this.bitmapPos == BitmapPosition.Top || this.bitmapPos == BitmapPosition.Bottom) {
                if (this.bitmapPos == BitmapPosition.Top) {
                    rectDest.top = topOffset;
                } else {
                    // Bottom placement is measured up from the bottom padding and margin, not from
                    // midY.
                    rectDest.top = this.getHeight() - marginY - paddingBottom - newHeight;
                }
                rectDest.left = midX - (newWidth / 2);
            } else {
                rectDest.top = midY - (newHeight / 2);
                if (this.bitmapPos == BitmapPosition.Left || this.bitmapPos == BitmapPosition.TopLeft || this.bitmapPos == BitmapPosition.BottomLeft) {
                    rectDest.left = leftOffset;
                } else {
                    // Right placement is measured in from the right padding and margin.
                    rectDest.left = this.getWidth() - marginX - paddingRight - newWidth;
                }
            }

            rectDest.bottom = rectDest.top + newHeight;
            rectDest.right = rectDest.left + newWidth;

            canvas.drawBitmap(icon, rectBitmap, rectDest, paint);
        }
    }

    public static String[] getLabels(Resources res) { return ResourceStrings.getStrings(res, labelResIds); }

    /**
     * Maps a position to its gravity through the enum ordinal.
     */
    public static int getGravity(BitmapPosition pos) { return gravities[pos.ordinal()]; }

    public enum BitmapPosition { Centre, Top, Bottom, Left, Right, TopLeft, TopRight, BottomLeft, BottomRight };

    /**
     * Mirrors a position through the centre; Centre falls to the default and maps to itself.
     */
    public static BitmapPosition getOppositePos(BitmapPosition pos) {
        switch (pos) {
            case Left: return BitmapPosition.Right;
            case Right: return BitmapPosition.Left;
            case Top: return BitmapPosition.Bottom;
            case Bottom: return BitmapPosition.Top;
            case TopLeft: return BitmapPosition.BottomRight;
            case TopRight: return BitmapPosition.BottomLeft;
            case BottomLeft: return BitmapPosition.TopRight;
            case BottomRight: return BitmapPosition.TopLeft;
            default: return BitmapPosition.Centre;
        }
    }

}
