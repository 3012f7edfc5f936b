/*
 * Draws an icon at each favorited annotation's centroid on the map and finds which favorite a
 * touch point falls on. setupFromCursor turns each row's normalized centroid into a point and
 * redraws. onDraw scales these points by the size recorded in onSizeChanged.
 * qualifiedFavoritePoint tests normalized coordinates against the same boxes, which are shifted up
 * by adjustTop.
 */
package com.meldavo.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import java.util.ArrayList;
import java.util.List;

public class MapFavoriteView extends View {

    /**
     * Five density-independent pixels, converted to pixels; icons are drawn this far above their
     * centroid.
     */
    private final int adjustTop = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

    private Bitmap indicator;
    Bitmap indicatorBack;
    private List<PointF> favories;

    private Paint coveredPaint;

    Paint backPaint;
    private float bitmapWidthHalf, bitmapHeightHalf;

    private int width;
    private int height;

    public MapFavoriteView(Context context) {
        super(context);

        int sourceDimension = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());

        favories = new ArrayList<PointF>();

        coveredPaint = new Paint();
        coveredPaint.setAlpha(255);

        backPaint = new Paint();
        backPaint.setAlpha(255);
        // With white as both multiply and add, every colour channel saturates to white while alpha
        // is kept, so this paint draws the icon as a white silhouette.
        backPaint.setColorFilter(new LightingColorFilter(Color.WHITE, Color.WHITE));

        Bitmap bitmap = Bitmap.createBitmap(sourceDimension, sourceDimension, Bitmap.Config.ARGB_8888);

        BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.action_myplan_on);
        // SRC_IN keeps the drawable's shape and fills it with the event's primary colour, drawn
        // into a 44dp square bitmap.
        bd.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
        bd.setBounds(0, 0, sourceDimension, sourceDimension);
        bd.draw(new Canvas(bitmap));

        indicator = bitmap;

        bitmapWidthHalf = 1f * indicator.getWidth() / 2;
        bitmapHeightHalf = 1f * indicator.getHeight() / 2;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (PointF point : favories) {

            canvas.drawBitmap(indicator, point.x * width - bitmapWidthHalf, point.y * height - bitmapHeightHalf - adjustTop, backPaint);

            canvas.drawBitmap(indicator, point.x * width - bitmapWidthHalf, point.y * height - bitmapHeightHalf - adjustTop, backPaint);

            // The white silhouette is drawn first and the coloured icon last, on top of it.
            canvas.drawBitmap(indicator, point.x * width - bitmapWidthHalf, point.y * height - bitmapHeightHalf - adjustTop, coveredPaint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // store the size to position the indicators when drawing
        width=w;
        height=h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setupFromCursor(Cursor cursor){
        // Builds a fresh list and then replaces the field, so onDraw always iterates a completely
        // filled list.
        List<PointF> favories = new ArrayList<PointF>();

        while (cursor.moveToNext()) {
            String annotation = cursor.getString(0);

            favories.add(AnnotationWrapper.getCentroidNormalizedPoint(annotation, 1, 1));
        }

        this.favories = favories;
        invalidate();
    }

    public PointF qualifiedFavoritePoint(float x, float y){

        // Turns the half icon size into normalized units. For example, an 88px icon on a 1000px
        // wide view gives 0.044, so a point at x 0.5 is hit between 0.456 and 0.544.
        float widthBitmap = bitmapWidthHalf * 1.0f / width;
        float heightBitmap = bitmapHeightHalf * 1.0f / height;
        float adjust = adjustTop * 1.0f / height;

        for (PointF point : favories) {

            if(x >= (point.x - widthBitmap) && x <= (point.x + widthBitmap)
                    && y >= (point.y - heightBitmap - adjust) && y <= (point.y + heightBitmap - adjust)){
                return point;
            }

        }

        // The first favorite whose box holds the point is returned, in cursor order; null means no
        // icon was hit.
        return null;
    }
}
