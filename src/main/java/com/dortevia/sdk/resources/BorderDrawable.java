/*
 * Draws a rectangular frame as a ShapeDrawable: a solid bar 35 dp tall across the top, plus left,
 * right and bottom strips whose thickness is set in dp at construction. The constructor turns that
 * dp width into pixels and builds the paints, and onDraw lays the four rectangles out against the
 * canvas size.
 */
package com.dortevia.sdk.resources;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

import com.dortevia.sdk.utils.UiUtils;

public class BorderDrawable extends ShapeDrawable{

    /**
     * Strip thickness in pixels, fixed at construction by converting the dp argument; it sizes the
     * left, right and bottom strips but not the top bar.
     */
    private final int borderWidth;
    private final Paint borderPaint;
    private final Paint transparentPaint;
    private final Paint fillPaint;

    public static int getUrlTextId() {
        return 399293491;
    }

    public static int getTitleTextId() {
        return 399293492;
    }

    public static int getOverlayId() {
        return 399293493;
    }

    public BorderDrawable(int borderColor, float borderWidthDp) {
        super(new RectShape());
        //Converting the width from Dp to pixels.
        borderWidth = (int) UiUtils.dpToPx(borderWidthDp);
        // The copy of the shape's own paint keeps its other settings; the border and fill paints
        // are copied from this one, so they share them too.
        transparentPaint = new Paint(getPaint());
        transparentPaint.setColor(Color.TRANSPARENT);
        borderPaint = new Paint(transparentPaint);
        fillPaint = new Paint(transparentPaint);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStrokeWidth(borderWidthDp);
        borderPaint.setColor(borderColor);
    }

    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The top bar's height is a fixed 35 dp, whatever the border width.
        int rectHeight = (int) UiUtils.dpToPx(35.0F);

        Rect top = new Rect(0, 0, width, rectHeight);

        // Side strips run from below the top bar to above the bottom strip, so no area is painted
        // twice; with a 300×200 canvas, a 2 px border and a 70 px bar, left is (0,70)-(2,198) and
        // bottom is (0,198)-(300,200).
        Rect left = new Rect(0, rectHeight, borderWidth, height - borderWidth);
        Rect right = new Rect(width - borderWidth, rectHeight, width, height - borderWidth);
        Rect bottom = new Rect(0, height - borderWidth, width, height);

        // Draw the background view.
        shape.draw(canvas, transparentPaint);

        // Draw the border.
        canvas.drawRect(top, borderPaint);
        canvas.drawRect(left, borderPaint);
        canvas.drawRect(right, borderPaint);
        canvas.drawRect(bottom, borderPaint);
    }
}
