/*
 * Opens the map at a given annotation. Each entry point reads one annotation row by UUID through
 * the content resolver. If that row has a normalized centroid, bounding box and SVG path,
 * MapParentViewFragment.focusAnnotation is called with the annotation's UUID and map location.
 * Otherwise the list of maps is pushed onto the back stack. showInMap starts from a booth
 * location's annotation field, and showAnnotationInMap starts from a UUID it is given.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.Utils;

public class MapUtils {

    //Methods
    public static void showInMap(FragmentActivity activity, ContentValues boothLocation) {

        Cursor c = activity.getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION),
                null,
                EntityColumns.UUID + "=" + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(boothLocation.getAsString(EntityColumns.BOOTH_LOCATION.ANNOTATION))), 
                null,
                null);

        AnnotationWrapper annotation = null;
        if(c != null){
            // Only the first matching row is used; no row leaves annotation null, so the list
            // fallback is taken.
            if(c.moveToFirst()){
                ContentValues annotationValues = new ContentValues();
                Utils.copyCursorToContentValues(c, annotationValues);
                annotation = new AnnotationWrapper(	annotationValues);
            }
            c.close();
        }

        // All three normalized shapes are needed to place the focus; if any one is missing, the
        // maps list is pushed instead.
        if(annotation != null && annotation.centroidNormalized != null && annotation.boundingBoxNormalized != null && annotation.svgPathNormalized != null){
            MapParentViewFragment.focusAnnotation(activity, annotation.annotationValues.getAsString(((EntityColumns.ANNOTATION) null).UUID), annotation.annotationValues.getAsString(EntityColumns.MAP_LOCATION));
        }else{
            BaseFragment currentFragment = ListViewFragmentFactory.list(
                    activity,
                    DatabaseEntityHelper.DatabaseEntityAliases.MAP,
                    null,
                    true,
                    "meglink://maps/collection"
            );
            FragmentLauncher.addFragmentToBackStack(activity, currentFragment, "meglink://maps/collection");
        }
    }

    public static void showAnnotationInMap(FragmentActivity activity, String annotationUuid) {
        // Same lookup and fallback as showInMap, but keyed directly by the given UUID.
        Cursor c = activity.getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION),
                null,
                EntityColumns.UUID + "=" + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(annotationUuid)),
                null,
                null);

        AnnotationWrapper annotation = null;
        if(c != null){
            if(c.moveToFirst()){
                ContentValues annotationValues = new ContentValues();
                Utils.copyCursorToContentValues(c, annotationValues);
                annotation = new AnnotationWrapper(annotationValues);
            }
            c.close();
        }

        if(annotation != null && annotation.centroidNormalized != null && annotation.boundingBoxNormalized != null && annotation.svgPathNormalized != null){
            MapParentViewFragment.focusAnnotation(activity, annotation.annotationValues.getAsString(((EntityColumns.ANNOTATION) null).UUID), annotation.annotationValues.getAsString(EntityColumns.MAP_LOCATION));
        }else{
            BaseFragment currentFragment = ListViewFragmentFactory.list(
                    activity,
                    DatabaseEntityHelper.DatabaseEntityAliases.MAP,
                    null,
                    true,
                    "meglink://maps/collection"
            );
            FragmentLauncher.addFragmentToBackStack(activity, currentFragment, "meglink://maps/collection");
        }
    }
}
