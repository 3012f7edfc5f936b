/*
 * Shows a name or number label over each booth hotspot on the map and fades labels in and out as
 * the map is laid out at different sizes. setupFromCursor reads the hotspot rows, looks up each
 * title and booth number in the database, and creates two labels per hotspot: a title view with
 * name and number, and a number-only view. On every onLayout, the layer width picks which of the
 * two sets is shown and at what text size. It then places each label on its centroid, hides labels
 * that overlap another label, and records the shown and hidden uuids in the public lists. State
 * passes between these steps through view tags.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapBoothNamesLayer extends AbsoluteLayout {
    Context context;

    /**
     * Resource ids used only as tag keys, so each label view carries its centroid, placed
     * rectangle, current and previous shown state, and uuid.
     */
    int
            CENTROID = R.id.center_view,
            RECTANGLE = R.id.rectangle,
            CURRENT_VISIBILITY = R.id.accessoryDisclosure,
            PREVIOUS_VISIBILITY = R.id.action_bar_activity_content,
            UUID = R.id.value;

    Button button;
    TextView textView;

    /**
     * Hotspot uuids in cursor order; views and numberViews receive one entry per uuid in the same
     * order.
     */
    private List<String> uuids = new ArrayList<String>();

    /**
     * Rebuilt on each layout by refreshVisibilityLists from the set being shown: uuids whose label
     * survived the overlap check go here, the rest go into invisibleUuids.
     */
    public List<String> visibleUuids = new ArrayList<String>();
    public List<String> invisibleUuids = new ArrayList<String>();

    private HashMap<String, String> booth_names = new HashMap<String, String>();
    private HashMap<String, String> booth_numbers = new HashMap<String, String>();
    private HashMap<String, PointF> centroids = new HashMap<String, PointF>();
    private List<View> views = new ArrayList<View>();
    private List<View> numberViews = new ArrayList<View>();

    /**
     * When true, labels are shown and hidden through alpha, and the view's visibility flag is left
     * untouched.
     */
    private boolean setAlphaViewVisibilityMethod = false;
    /**
     * Divides the layout width to get the scaled text size; the value depends on the API level.
     */
    private int textSizeDivision = 300;

    /**
     * Pixel size of the layer, taken in onLayout and used to turn normalized centroids into
     * positions.
     */
    int width;
    int height;

    private int
            map_exhibitor_title_color,
            map_exhibitor_number_color;

    /**
     * Picks alpha-based hiding and a divisor of 300 on Honeycomb and later, or visibility flags
     * and a divisor of 200 before it, so smaller widths reach a given text size on older devices.
     */
    public MapBoothNamesLayer(Context context) {
        super(context);

        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setAlphaViewVisibilityMethod = true;
            textSizeDivision = 300;
        } else {
            setAlphaViewVisibilityMethod = false;
            textSizeDivision = 200;
        }

        map_exhibitor_title_color = CurrentEventConfigurationProvider.getMapExhibitorInfoTopTextColor();
        map_exhibitor_number_color = CurrentEventConfigurationProvider.getMapExhibitorInfoBottomTextColor();
    }

    public List<String> getMapBoothTitlesVisibleUuids(){
        return visibleUuids;
    }

    public List<String> getMapBoothTitlesInvisibleUuids(){
        return invisibleUuids;
    }


    /**
     * Resets all stored data, then consumes the remaining rows of the cursor without closing it,
     * and asks for a layout so the new labels get placed.
     */
    public void setupFromCursor(Cursor cursor) {

        uuids.clear();
        booth_names.clear();
        booth_numbers.clear();
        centroids.clear();

        visibleUuids.clear();
        invisibleUuids.clear();
        views.clear();
        numberViews.clear();

        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            Utils.copyCursorToContentValues(cursor, values);

            AnnotationWrapper annotationWrapper = new AnnotationWrapper(values);

            String uuid = annotationWrapper.getUuid();

            uuids.add(uuid);

            // The title lookup must come before initializeViews, because getTitleForBoothLocation
            // also fills booth_numbers, and initializeViews reads both maps to fill the labels.
            String title = getAnnotationTitle(uuid);
            booth_names.put(uuid, title);


            String centroid = annotationWrapper.getCentroidNormalized();
            // Stored as a normalized point, which calculateRects later multiplies by the layer
            // width and height.
            centroids.put(uuid, AnnotationWrapper.getCentroidNormalizedPoint(centroid, 1, 1));

            initializeViews(uuid);
        }

        requestLayout();
    }

    /**
     * The title view's top and bottom labels and the number view's main label are filled only when
     * the name or number is known, so a hotspot with no booth number keeps the layout's default
     * text.
     */
    private void initializeViews(String uuid) {
        View v1 = inflate(context, R.layout.map_booth_title, null);

        // care for top/bottom labels if it is an exibitor
        TextView tv1 = (TextView) v1.findViewById(R.id.top_label);
        TextView tv2 = (TextView) v1.findViewById(R.id.bottom_label);
        if(tv1 != null && booth_names.get(uuid) != null){
            tv1.setTextColor(map_exhibitor_title_color);
            tv1.setText(booth_names.get(uuid));
        }
        if(tv2 != null && booth_numbers.get(uuid) != null){
            tv2.setTextColor(map_exhibitor_number_color);
            tv2.setText(booth_numbers.get(uuid));
        }

        View v2 = inflate(context, R.layout.map_booth_number_title, null);

        TextView tv3 = (TextView) v2.findViewById(R.id.main_label);
        if(tv3 != null && booth_numbers.get(uuid) != null){
            tv3.setTextColor(map_exhibitor_title_color);
            tv3.setText(booth_numbers.get(uuid));
        }

        // store centroid, visibility and uuid to be retrieved later
        v1.setTag(CENTROID, centroids.get(uuid));
        v2.setTag(CENTROID, centroids.get(uuid));
        // PREVIOUS_VISIBILITY is not set here; setAlpha sets it before displayViews reads it in
        // onLayout.
        v1.setTag(CURRENT_VISIBILITY, new Boolean(false));
        v2.setTag(CURRENT_VISIBILITY, new Boolean(false));
        v1.setTag(UUID, uuid);
        v2.setTag(UUID, uuid);

        // Both views start hidden, so the first layout fades in the set it shows.
        addView(v1);
        setViewVisibility(v1, View.INVISIBLE, 0);
        addView(v2);
        setViewVisibility(v2, View.VISIBLE, 0);

        // keep track of views to ease up position / visibility adjustment
        views.add(v1);
        numberViews.add(v2);
    }

    /**
     * Hides both labels of one hotspot at once. Marking them previously shown and now hidden makes
     * a later displayViews pass keep them hidden rather than fade them back in.
     */
    public void removeAnnotationTitle(String hotspotUuid) {
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            String testUuid = (String) v.getTag(UUID);
            if (testUuid.equals(hotspotUuid)) {
                setViewVisibility(v, View.INVISIBLE, 0);
                v.setTag(CURRENT_VISIBILITY, new Boolean(false));
                v.setTag(PREVIOUS_VISIBILITY, new Boolean(true));
            }
        }
        for (int i = 0; i < numberViews.size(); i++) {
            View v = numberViews.get(i);
            String testUuid = (String) v.getTag(UUID);
            if (testUuid.equals(hotspotUuid)) {
                setViewVisibility(v, View.INVISIBLE, 0);
                v.setTag(CURRENT_VISIBILITY, new Boolean(false));
                v.setTag(PREVIOUS_VISIBILITY, new Boolean(true));
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        width = r - l;
        height = b - t;

        List<View> visibleViews = null;

        // For example, a width of 2400 on Honeycomb or later gives 2400 / 300 = 8, so title labels
        // are used whenever the mediumDefault resource is 8 or less; otherwise only numbers are
        // shown at size 8.
        int scaledTextSize = width / textSizeDivision;
        int mediumTextSize = getResources().getInteger(R.integer.mediumDefault);

        if (scaledTextSize >= mediumTextSize) {
            visibleViews = views;
            setAlpha(1, 0);
            setTextSize(mediumTextSize, false, visibleViews);
        } else {
            visibleViews = numberViews;
            setAlpha(0, 1);
            setTextSize(scaledTextSize, true, visibleViews);
        }
        // The order matters: calculateRects marks every label shown before the overlap check hides
        // some, and the visibility lists and fades must read the result of that check.
        calculateRects(visibleViews);
        computeCollisions(visibleViews);

        refreshVisibilityLists(visibleViews);
        displayViews(visibleViews);

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Change the opacity - must do this on the inner view
     */

    private void setAlpha(int mainAlpha, int numberAlpha) {
        /**
         * Loop through views to setAlpha for main views
         */
        for (int i = 0; i < views.size(); i++) {
            // For each title view, the old current state becomes the previous state before the new
            // one is set, which lets displayViews tell which labels changed.
            View v = views.get(i);
            View v1 = v.findViewById(R.id.map_booth_title);
            boolean isVisible = false;

            setViewVisibility(v1, mainAlpha==0 ? View.INVISIBLE : View.VISIBLE, mainAlpha);

            isVisible = (Boolean) v.getTag(CURRENT_VISIBILITY);
            v.setTag(PREVIOUS_VISIBILITY, new Boolean(isVisible));
            v.setTag(CURRENT_VISIBILITY, new Boolean(mainAlpha == 1));
        }
        /**
         * Loop through number views to setAlpha
         */
        for (int i = 0; i < numberViews.size(); i++) {
            View v = numberViews.get(i);
            View v1 = v.findViewById(R.id.map_booth_title);
            // The number views get the opposite alpha, so only one of the two label sets is
            // visible at a time.
            setViewVisibility(v1, numberAlpha==0 ? View.INVISIBLE : View.VISIBLE, numberAlpha);
            boolean isVisible = false;

            isVisible = (Boolean) v.getTag(CURRENT_VISIBILITY);
            v.setTag(PREVIOUS_VISIBILITY, new Boolean(isVisible));
            v.setTag(CURRENT_VISIBILITY, new Boolean(numberAlpha == 1));
        }
    }


    /**
     * Change the text size - must do this on the inner view
     */
    private void setTextSize(int size, boolean numberOnly, List<View> visibleViews) {
        System.out.println("size:" + size);
        // Only the set being shown is resized; in number-only mode just the main label is changed,
        // otherwise both top and bottom labels are.
        for (int i = 0; i < visibleViews.size(); i++) {
            View v = visibleViews.get(i);
            View v1 = v.findViewById(R.id.map_booth_title);
            if (numberOnly) {
                TextView tv = (TextView) v1.findViewById(R.id.main_label);
                tv.setTextColor(map_exhibitor_title_color);
                tv.setTextSize(size);
            } else {
                TextView tv1 = (TextView) v1.findViewById(R.id.top_label);
                TextView tv2 = (TextView) v1.findViewById(R.id.bottom_label);
                tv1.setTextColor(map_exhibitor_title_color);
                tv2.setTextColor(map_exhibitor_number_color);
                tv1.setTextSize(size);
                tv2.setTextSize(size);
            }
        }
    }

    /**
     * Uses the inner view's measured size from the previous measure pass, centres a rectangle on
     * the centroid, and resets every label to shown before the overlap check.
     */
    private void calculateRects(List<View> visibleViews) {
        for (int i = 0; i < visibleViews.size(); i++) {
            View v = visibleViews.get(i);
            View v1 = v.findViewById(R.id.map_booth_title);

            PointF p = (PointF) v.getTag(CENTROID);
            // For example, p.x = 0.5, width 1000 and a measured width of 100 give left 450 and
            // right 550.
            int xx = (int) ((p.x * width) - (1f * v1.getMeasuredWidth() / 2));
            int yy = (int) ((p.y * height) - (1f * v1.getMeasuredHeight() / 2));

            Rect rect = new Rect();
            rect.set(xx, yy, xx + v1.getMeasuredWidth(), yy + v1.getMeasuredHeight());
            v.setTag(RECTANGLE, rect);

            v.setTag(CURRENT_VISIBILITY, new Boolean(true));
        }
    }

    /**
     * Each label is hidden if it overlaps any other label still marked shown, so the list order
     * decides which label stays. If A comes before B and they overlap, A is hidden because B is
     * still shown; B then survives because A is already hidden.
     */
    private void computeCollisions(List<View> visibleViews) {
        for (int i = 0; i < visibleViews.size(); i++) {
            View v1 = visibleViews.get(i);
            Rect r1 = (Rect) v1.getTag(RECTANGLE);

            for (int j = 0; j < visibleViews.size(); j++) {
                View v2 = visibleViews.get(j);
                boolean currentVisibility = (Boolean) v2.getTag(CURRENT_VISIBILITY);

                // The break stops at the first overlap, since one is enough to hide this label.
                if (v2 != v1 && currentVisibility ) {
                    Rect r2 = (Rect) v2.getTag(RECTANGLE);
                    boolean collided = Rect.intersects(r1, r2);
                    if (collided) {
                        v1.setTag(CURRENT_VISIBILITY, new Boolean(false));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each uuid in the shown set lands in exactly one of the two lists, because the shown state is
     * always a Boolean.
     */
    private void refreshVisibilityLists(List<View> visibleViews) {
        visibleUuids.clear();
        invisibleUuids.clear();

        for (int i = 0; i < visibleViews.size(); i++) {
            View v1 = visibleViews.get(i);
            String uuid = (String) v1.getTag(UUID);

            if((Boolean) v1.getTag(CURRENT_VISIBILITY)){
                visibleUuids.add(uuid);
            }else if(!(Boolean) v1.getTag(CURRENT_VISIBILITY)){
                invisibleUuids.add(uuid);
            }
        }
    }

    /**
     * Only labels whose shown state changed are faded: from hidden to shown they go to full alpha,
     * from shown to hidden to zero. Labels with the same state keep their current appearance and
     * are only moved.
     */
    private void displayViews(List<View> visibleViews) {
        /**
         * Hide the title of the annotation currently shown on the map
         * before re-displaying the titles
         */
        String annotationVisibleUuid = MapViewFragment.getVisibleAnnotation();
        // Running removeAnnotationTitle first leaves the open hotspot's labels marked previously
        // shown and now hidden, so the loop below keeps them hidden.
        if(annotationVisibleUuid != null) removeAnnotationTitle(annotationVisibleUuid);

        for (int i = 0; i < visibleViews.size(); i++) {
            View v = visibleViews.get(i);

            LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
            Rect r1 = (Rect) v.getTag(RECTANGLE);
            // AbsoluteLayout places the child at these x and y values, which are the rectangle's
            // top-left corner.
            layoutParams.x = r1.left;
            layoutParams.y = r1.top;

            if ((Boolean) v.getTag(PREVIOUS_VISIBILITY) == false
                    && (Boolean) v.getTag(CURRENT_VISIBILITY) == true) {
                setViewVisibility(v, View.VISIBLE, 1);
            }
            else if ((Boolean) v.getTag(PREVIOUS_VISIBILITY) == true
                    && (Boolean) v.getTag(CURRENT_VISIBILITY) == false) {
                setViewVisibility(v, View.INVISIBLE, 0);
            }
            v.setLayoutParams(layoutParams);
        }

    }

    /**
     * A location row linked to the annotation gives the title directly. Without one, the title
     * comes from the booths that are linked to it through booth-location rows.
     */
    private String getAnnotationTitle(String annotationUuid) {
        /**
         * Try a one to one match with Location
         */
        ContentValues location = DatabaseUtils.getFirstRowValues(
                context,
                ((EntityColumns.LOCATION) null).ANNOTATION + "='" + annotationUuid + "'",
                DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);

        if (location != null)
            return getTitleForLocation(location);
        /**
         * Otherwise if one to many, get all booth location's booth
         */
        else
            return getTitleForBoothLocation(annotationUuid);
    }

    /**
     * The title is the location's ROW_TOP column.
     */
    private String getTitleForLocation(ContentValues location) {
        return location.getAsString(((EntityColumns.LOCATION) null).ROW_TOP);

    }

    /**
     * Returns the single booth's ROW_TOP, the localized "multiple companies" string when more than
     * one booth matches, or null when no rows match.
     */
    private String getTitleForBoothLocation(String annotation) {

        StringBuilder booths = new StringBuilder();

        // The annotation uuid and the booth uuids are placed inside quoted SQL lists.
        String annotationSelection = EntityColumns.BOOTH_LOCATION.ANNOTATION + " in ('" + annotation + "')";
        String[] projection = {
                EntityColumns._ID,
                EntityColumns.BOOTH_LOCATION.BOOTH,
                EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER
        };
        Cursor boothLocations = context.getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION), projection, annotationSelection, null, null);

        String title = null;
        if (boothLocations != null && boothLocations.getCount() > 0) {

            while (boothLocations.moveToNext()) {
                String booth_uuid = boothLocations.getString(1);

                if (!TextUtils.isEmpty(boothLocations.getString(2))) {
                    String booth_number = boothLocations.getString(2);
                    // When several rows carry a number, the last non-empty one is kept for the
                    // annotation.
                    booth_numbers.put(annotation, booth_number);
                }

                if (!TextUtils.isEmpty(booth_uuid))
                    booths.append("'").append(booth_uuid).append("',");
            }

            // Removes the trailing comma and wraps the list, so booth uuids a and b give a uuid IN
            // clause over 'a','b'.
            if (booths.length() > 0) {
                booths.deleteCharAt(booths.length() - 1);
                booths.insert(0, EntityColumns.UUID + " in (").append(")");
            }

            Cursor booth_cursor = context.getContentResolver().query(
                    DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH),
                    null,
                    booths.toString(),
                    null,
                    DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH));

            if (booth_cursor != null) {
                if (booth_cursor.getCount() > 0) {
                    booth_cursor.moveToFirst();
                    // The count alone picks the title; the booth row is read only when exactly one
                    // booth matches.
                    if (booth_cursor.getCount() == 1)
                        title = booth_cursor.getString(booth_cursor.getColumnIndex(EntityColumns.ROW_TOP));
                    else
                        title = LocalizationManager.getString("map_view_annotation_multiple_companies");
                }
                booth_cursor.close();
            }
            boothLocations.close();
        }
        return title;
    }


    /**
     * On newer devices the view stays visible and only its alpha changes. On older devices alpha
     * is ignored and the visibility flag is used instead.
     */
    private void setViewVisibility(View view, int visibility, float alpha) {
        if (setAlphaViewVisibilityMethod) {
            view.setAlpha(alpha);
        } else {
            view.setVisibility(visibility);
        }
    }
}
