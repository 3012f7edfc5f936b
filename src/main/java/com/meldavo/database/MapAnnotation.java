/*
 * Holds a rectangle on a map image together with its title and the UUIDs it links to. It is built
 * either from a database row, scaled to a given pixel size, or from explicit pixel bounds.
 */
package com.meldavo.database;

import android.database.Cursor;

public class MapAnnotation {

    public int x,y,right,bottom;
    public String title;
    public String connectingUuid;
    public String locationUuid;
    public String rawX;
    public String rawY;
    public String rawWidth;
    public String rawHeight;

    public boolean rotated;
    public String boothUuid;
    public String referenceMapUuid;


    public MapAnnotation(String connectingUuid) {
        this.connectingUuid = connectingUuid;
    }

    /**
     * Reads columns 1 to 9 in a fixed order; column 0 is skipped because ++i increments before
     * each read. Position and size are fractions scaled by width and height and rounded up. For
     * width 1000 with x=0.25 and w=0.1, x becomes 250 and right becomes ceil(100+250)=350.
     */
    public MapAnnotation(Cursor c, int width, int height) {
        int i = 0;
        connectingUuid = c.getString(++i);
        boothUuid = c.getString(++i);
        locationUuid = c.getString(++i);
        title = c.getString(++i);

        double ox = width * Double.parseDouble(c.getString(++i));
        double oy = height * Double.parseDouble(c.getString(++i));
        x = (int) Math.ceil(ox);
        y = (int) Math.ceil(oy);
        // The right and bottom edges add the unrounded offsets ox and oy, so rounding is applied
        // only once.
        right = (int) Math.ceil(width * Double.parseDouble(c.getString(++i)) + ox);
        bottom = (int) Math.ceil(height * Double.parseDouble(c.getString(++i)) + oy);
        referenceMapUuid = c.getString(++i);
    }

    /**
     * Derives the edges from the size: right = x + width and bottom = y + height.
     */
    public MapAnnotation(int x, int y, int width, int height, String title) {
        this.x = x;
        this.y = y;
        this.bottom = y + height;
        this.right = x + width;
        this.title = title;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getBottom() {
        return bottom;
    }

    public int getRight() {
        return right;
    }

    public String getBoothUuid() {
        return boothUuid;
    }

    public String getLocationUuid() {
        return locationUuid;
    }

    public String getTitle() {
        return title;
    }

    public String getReferenceMapUuid() {
        return referenceMapUuid;
    }

}
