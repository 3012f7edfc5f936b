/*
 * Overlays marker views on a map image, storing each marker's position as a normalized PointF and
 * placing it in onLayout by scaling that point to the layout's size. Route markers come from a
 * RouteView: there are icons for edges that cross into or out of the shown location, plus origin
 * and destination pins. Annotation buttons are built from database rows. An annotation linked to a
 * location row shows that location's labels. Otherwise it shows the booths found through
 * booth_location rows that carry the annotation. Clicks on annotation buttons are forwarded to a
 * listener set from outside.
 */
package com.meldavo.map;

import static com.meldavo.database.generated.EntityColumns.LABEL;
import static com.meldavo.database.generated.EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
import static com.meldavo.database.generated.EntityColumns.ROW_TOP;
import static com.meldavo.database.generated.EntityColumns.UUID;
import static com.meldavo.database.generated.EntityColumns._ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdf.RouteView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns.ANNOTATION;
import com.meldavo.database.generated.EntityColumns.BOOTH_LOCATION;
import com.meldavo.database.generated.EntityColumns.LOCATION;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.service.LoadImageService;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Lays out the buttons on the map view. It supports buttons for routes and
 * hotspots.
 */
public class MapMarkerLayer extends AbsoluteLayout implements android.view.View.OnClickListener {

	public MapMarkerLayer(Context context) {
		super(context);
	}

	/**
	 * The child is added at 0,0; layoutChildren later computes its real position from the PointF
	 * stored under R.id.contents, where x and y are fractions of the layout's width and height,
	 * such as 0.5 and 0.25.
	 */
	public void addMarker(View marker, PointF location) {
		LayoutParams layoutParameters = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		addView(marker, layoutParameters);
		marker.setTag(R.id.contents, location);
		requestLayout();
	}

	/**
	 * Clears every marker and rebuilds them for the given location. A null routeView or a null
	 * route map leaves the current markers untouched.
	 */
	public void setRouteAnnotations(String locationUUID, RouteView routeView) {
		if (routeView == null) {
			return;
		}

		if (routeView.getRouteMap() != null) {
			removeAllViews();

			for (Edge edge : routeView.getRouteMap()) {
				// Edges inside a single location are skipped; an edge leaving or entering this
				// location gets a marker at its source node.
				if (edge.source.locationUuid.equals(edge.destination.locationUuid)) {
					continue;
				} else if (locationUUID.equals(edge.source.locationUuid)
						|| locationUUID.equals(edge.destination.locationUuid)) {
					ImageView view = new ImageView(getContext());
					int icon = 0;
					if(edge.source.nodeType!=null) {
						try {
							// The icon is found by reflection as the drawable named map_icon_ plus
							// the lowercased node type; if that lookup fails, icon stays 0 and the
							// view shows no image.
							Class res = R.drawable.class;
							Field field = res
									.getField("map_icon_" + edge.source.nodeType.toLowerCase());
							icon = field.getInt(null);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						}
					}
					view.setImageResource(icon);
					// layoutChildren finds R.id.annotationLayout on each child to measure it, and
					// findViewById returns the view itself when the id matches, so plain ImageView
					// markers need this id.
					view.setId(R.id.annotationLayout);
					// The normalized coordinates are stored as strings, and parseFloat throws if
					// one is not numeric.
					addMarker(view, new PointF(Float
							.parseFloat(edge.source.xNormalized), Float
							.parseFloat(edge.source.yNormalized)));
				}
			}

			if ((routeView.getNodeStart()!=null)
					&& (locationUUID.equals(routeView.getNodeStart().locationUuid))) {
				ImageView view = new ImageView(getContext());
				view.setImageResource(R.drawable.map_annotation_origin);
				view.setId(R.id.annotationLayout);
				addMarker(view, routeView.getNodeStart().getCentroidNormalizedPoint(1, 1));
			}

			if ((routeView.getNodeEnd()!=null)
					&& (locationUUID.equals(routeView.getNodeEnd().locationUuid))) {
				ImageView view = new ImageView(getContext());
				view.setImageResource(R.drawable.map_annotation_destination);
				view.setId(R.id.annotationLayout);
				addMarker(view, routeView.getNodeEnd().getCentroidNormalizedPoint(1, 1));
			}
			// The destination's annotation button is added only when the end node's annotation is
			// non-empty and equals the current segment's destination annotation.
			if(  routeView.getNodeEnd()!=null && routeView.getNodeEnd().annotationUuid!=null && routeView.getCurrent()!=null &&  routeView.getCurrent().destination!=null&&
					routeView.getNodeEnd().annotationUuid.equals(routeView.getCurrent().destination.annotationUuid)
					&&  !TextUtils.isEmpty(routeView.getNodeEnd().annotationUuid)
					)
			{
				ContentValues annotationValues = DatabaseUtils
						.getFirstRowValues(getContext(),
								DatabaseEntityAliases.ANNOTATION,
								routeView.getNodeEnd().annotationUuid);
				AnnotationWrapper aw = new AnnotationWrapper(annotationValues);
				// The cast requires this layout to be created with a FragmentActivity as its
				// context.
				addAnnotationFromAnnotation((FragmentActivity) getContext(), aw);

			}
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;

		// Children get their new x and y before super.onLayout applies the layout params.
		layoutChildren(width, height);

		super.onLayout(changed, l, t, r, b);
	}

	private void layoutChildren(int width, int height) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			View annotationContainer = child.findViewById(R.id.annotationLayout);

			PointF location = (PointF) child.getTag(R.id.contents);
			// The marker is centered horizontally on the point and its bottom edge sits on it; for
			// example, point (0.5,0.25) in a 1000 by 800 layout with a 100 by 60 marker gives
			// x=500-50=450 and y=200-60=140.
			int x = (int) ((location.x * width) - ((1.0f * (annotationContainer.getMeasuredWidth())) / 2));
			int y = (int) ((location.y * height) - (annotationContainer.getMeasuredHeight()));

			AbsoluteLayout.LayoutParams params = (android.widget.AbsoluteLayout.LayoutParams) child
					.getLayoutParams();
			params.x = x;
			params.y = y;
			child.setLayoutParams(params);
		}
	}

	/**
	 * Fills the annotation button layout. multiple selects the "more" graphic. Otherwise a loaded
	 * image sets the logo graphic and the icon, while a null image hides the icon. A null bottom
	 * label is hidden.
	 */
	private View getAnnotationButtonView(FragmentActivity activity,
			AnnotationWrapper annotationWrapper, String topLabel,
			String bottomLocation, String bottomNumber, String imageUrl,
			boolean multiple) {
		View annotationLayout = View.inflate(activity,
				R.layout.map_annotation_button, null);
		View annotationLayoutView = annotationLayout
				.findViewById(R.id.annotationLayout);
        if (annotationLayoutView != null) {
        	annotationLayoutView.setOnClickListener(this);
        }
        TextView labelTop = (TextView) annotationLayout
                .findViewById(R.id.labelTop);
        labelTop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        labelTop.setText(topLabel);

        if(bottomLocation != null) {
            TextView labelBottom = (TextView) annotationLayout
                    .findViewById(R.id.labelBottomLocation);
            labelBottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            labelBottom.setText(bottomLocation);
        }else{
            TextView labelBottom = (TextView) annotationLayout
                    .findViewById(R.id.labelBottomLocation);
            labelBottom.setVisibility(View.GONE);
        }
        if(bottomNumber != null) {
            TextView labelBottomNumber = (TextView) annotationLayout
                    .findViewById(R.id.labelBottomNumber);
            labelBottomNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // With both bottom parts present, the number gets a comma prefix, so "Hall A" and "12"
            // read "Hall A, 12".
            if(bottomLocation != null){
                bottomNumber = ", " + bottomNumber;
            }
            labelBottomNumber.setText(bottomNumber);
        }else{
            TextView labelBottomNumber = (TextView) annotationLayout
                    .findViewById(R.id.labelBottomNumber);
            labelBottomNumber.setVisibility(View.GONE);
        }

		// The wrapper is stored under R.id.contents on the clickable view, so a click listener can
		// read it from the view it receives.
		annotationLayout.findViewById(R.id.annotationLayout).setTag(
				R.id.contents, annotationWrapper);

		if (multiple) {
			ImageView backgroundImage = (ImageView) annotationLayout
					.findViewById(R.id.backgroundImage);
			backgroundImage
					.setImageResource(R.drawable.map_annotation_graphic_more);
		} else {
			((ImageView) annotationLayout.findViewById(R.id.icon))
					.setVisibility(View.VISIBLE);
			Bitmap bitmap = null;
			bitmap = LoadImageService.loadImage(activity, imageUrl, null, 0,
					true);
			if (bitmap != null) {
				final Drawable icon = new BitmapDrawable(bitmap);
				((ImageView) annotationLayout
						.findViewById(R.id.backgroundImage))
						.setImageResource(R.drawable.map_annotation_graphic_logo);
				((ImageView) annotationLayout.findViewById(R.id.icon))
						.setVisibility(View.VISIBLE);
				((ImageView) annotationLayout.findViewById(R.id.icon))
						.setImageDrawable(icon);
			} else {
				((ImageView) annotationLayout.findViewById(R.id.icon))
						.setVisibility(View.GONE);
			}
		}

		return annotationLayout;
	}

	/**
	 * A location annotation shows the location's ROW_TOP on top and its ROW_BOTTOM as the number.
	 * It has no location line and no image, and it is never marked multiple.
	 */
	private View getAnnotationViewForLocation(FragmentActivity activity,
			AnnotationWrapper aw, ContentValues location) {
		return getAnnotationButtonView(activity, aw,
				location.getAsString(LOCATION.ROW_TOP), null,
				location.getAsString(LOCATION.ROW_BOTTOM), null, false);
	}

	/**
	 * Works in two steps: booth_location rows matching the given where clause yield booth UUIDs
	 * and a location name, and a second query fetches those booths. Returns null when either query
	 * yields no rows.
	 */
	private View getAnnotationViewForBoothLocation(
			FragmentActivity activity, AnnotationWrapper aw,
			String whereAnnotationBoothLocationIsOneOf) {
		Cursor boothLocations = null;
		try {
			// A failing query is printed and leaves the cursor null, which makes this method
			// return null.
			boothLocations = activity.getContentResolver().query(
					DatabaseUtils.getContentUri(DatabaseEntityAliases.BOOTH_LOCATION),
					new String[] { _ID, BOOTH_LOCATION.BOOTH,
							BOOTH_LOCATION.LOCATION },
					whereAnnotationBoothLocationIsOneOf, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuilder whereBooth = new StringBuilder();
		String boothLocationName = "";
		String boothListingLine = "";

		if (boothLocations != null && boothLocations.getCount() > 0) {
			while (boothLocations.moveToNext()) {
				String boothUUID = boothLocations.getString(1);
				if (!TextUtils.isEmpty(boothLocations.getString(2))) {
					Cursor location = activity.getContentResolver().query(
							DatabaseUtils.getContentUri(DatabaseEntityAliases.LOCATION),
							new String[] { _ID, ROW_TOP },
							UUID + "='"
									+ boothLocations.getString(2) + "'",
							null, null);
					if (location.moveToFirst() && location.getCount() > 0) {
						location.getString(1);
						// Each booth_location row with a matching location overwrites the name, so
						// the last match wins.
						boothLocationName = location.getString(1);
					}
					location.close();
				}
				if (!TextUtils.isEmpty(boothUUID)) {
					whereBooth.append("'").append(boothUUID).append("',");
				}
			}
			// Drops the trailing comma and wraps the list, turning 'a','b', into UUID in
			// ('a','b').
			if (whereBooth.length() > 0) {
				whereBooth.deleteCharAt(whereBooth.length() - 1);
				whereBooth.insert(0, UUID + " in (").append(")");
			}

			Cursor booths = activity.getContentResolver()
					.query(DatabaseUtils
									.getContentUri(DatabaseEntityAliases.BOOTH),
							null,
							whereBooth.toString(),
							null,
							DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.BOOTH));

			if (booths != null && booths.getCount() > 0) {

				String label = "";
				booths.moveToFirst();

				int labelColumn = booths.getColumnIndex(ROW_TOP);
				String labelTop = "";
				// One booth shows its own ROW_TOP. Several show the localized multiple-companies
				// text, and getAnnotationButtonView then gets multiple set to true.
				if (booths.getCount() == 1) {
					labelTop = booths.getString(labelColumn);
				} else {
					labelTop = LocalizationManager
							.getString("map_view_annotation_multiple_companies");
				}

				// boothListingLine is never changed from empty, so the number line is the
				// annotation's LABEL.
				String bottomNumber = boothListingLine.concat(aw.annotationValues.getAsString(LABEL));
				// The image comes from the first booth in sort order.
				String imageUrl=booths.getString(booths.getColumnIndex(MEG_TABLE_IMAGE_FULL_URL));
				label = labelTop;
				// The clickable view also gets the booth where clause as its plain tag, next to
				// the wrapper stored under R.id.contents.
				View annotationLayout = getAnnotationButtonView(activity,
						aw, label, boothLocationName, bottomNumber, imageUrl,
						booths.getCount() > 1);
				// additional annotation information
				annotationLayout.findViewById(R.id.annotationLayout)
						.setTag(whereBooth.toString());
				booths.close();
				return annotationLayout;
			}
		}
		return null;
	}

	/**
	 * A location row linked to the annotation takes precedence; otherwise the booth_location rows
	 * carrying the annotation's UUID are used.
	 */
	private View getAnnotationViewFromAnnotation(
			FragmentActivity activity, AnnotationWrapper aw) {
		ContentValues location = DatabaseUtils.getFirstRowValues(activity,
				LOCATION.ANNOTATION + "='"
						+ aw.annotationValues.getAsString(ANNOTATION.UUID) + "'",
                DatabaseEntityAliases.LOCATION);

		if (location != null) {
			return getAnnotationViewForLocation(activity, aw, location);
		} else {
			return getAnnotationViewForBoothLocation(
					activity,
					aw,
					BOOTH_LOCATION.ANNOTATION
							+ " in ('" + aw.annotationValues.getAsString(UUID)
							+ "')");
		}
	}

	private View getAnnotationViewFromHotSpots(
			FragmentActivity activity, Vector<HotSpot> hotSpots) {
		if (hotSpots.size() == 0) {
			return null;
		} else {
			ContentValues location = DatabaseUtils.getFirstRowValues(activity,
					LOCATION.ANNOTATION + "='"
							+ hotSpots.get(0).getAnnotation().annotationValues
									.getAsString(ANNOTATION.UUID) + "'",
                    DatabaseEntityAliases.LOCATION);

			if (location != null) {
				return getAnnotationViewForLocation(activity, hotSpots.get(0)
						.getAnnotation(), location);
			} else {
				AnnotationWrapper hotSpotAnnotationWrapper;
				StringBuilder whereAnnotationOneOf = new StringBuilder();
				if (hotSpots.size() > 1) {
					hotSpotAnnotationWrapper = hotSpots.get(1).getAnnotation();
					whereAnnotationOneOf.append("'")
							.append(hotSpots.get(1).getAnnotation().annotationValues
									.getAsString(UUID)).append("',");
				} else {
					hotSpotAnnotationWrapper = hotSpots.get(0).getAnnotation();
					whereAnnotationOneOf.append("'")
							.append(hotSpots.get(0).getAnnotation().annotationValues
									.getAsString(UUID)).append("',");
				}
				if (whereAnnotationOneOf.length() > 0) {
					whereAnnotationOneOf
							.deleteCharAt(whereAnnotationOneOf.length() - 1);
					whereAnnotationOneOf.insert(0, BOOTH_LOCATION.ANNOTATION + " in (")
							.append(")");
				}
				return getAnnotationViewForBoothLocation(activity,
						hotSpotAnnotationWrapper,
						whereAnnotationOneOf.toString());
			}
		}
	}

	public void addAnnotationFromHotSpots(FragmentActivity activity,
			Vector<HotSpot> hotSpots) {
		// The first hotspot is dropped when there are several. Each iteration builds its view from
		// that hotspot's own annotation and places it at that hotspot's own centroid.
		if (hotSpots.size() > 1) {
			hotSpots.remove(0);
		}

		// Each remaining hotspot adds a marker, logs an analytics screen event and removes its
		// UUID from the map title; a hotspot whose view comes back null is skipped silently.
		for (HotSpot hotSpot : hotSpots) {
			View view = getAnnotationViewFromAnnotation(activity, hotSpot.getAnnotation());
			if (view != null) {
				LoggingUtils
						.logInAnalytics(
								activity.getApplicationContext(),
								"switched_to_screen|meglink://maps_view_company_annotation/"
										+ hotSpot.getAnnotation().getUuid());
				//to remove annotation from title string
				MapViewFragment.removeMapBoothTitle(hotSpot.getAnnotation().getUuid());
				this.addMarker(view, hotSpot.getAnnotation()
						.getCentroidNormalizedPoint(1, 1));
			}
		}
	}

	public void addAnnotationFromAnnotation(
			FragmentActivity activity, AnnotationWrapper annotationWrapper) {

		// Same steps as one pass of the hotspot loop, for a single annotation.
		View view = getAnnotationViewFromAnnotation(activity,
				annotationWrapper);
		if (view != null) {
				LoggingUtils
						.logInAnalytics(
								activity.getApplicationContext(),
								"switched_to_screen|meglink://maps_view_company_annotation/"
										+ annotationWrapper.getUuid());
			//to remove annotationID from title
			MapViewFragment.removeMapBoothTitle(annotationWrapper.getUuid());
					this.addMarker(view, annotationWrapper.getCentroidNormalizedPoint(1, 1));

		}
	}

    /**
     * Receives clicks on annotation buttons; setOnAnnotationClickListener may replace it at any
     * time.
     */
    private View.OnClickListener listener;
    public void setOnAnnotationClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
    public void onClick(View v) {
        // Clicks arriving while no listener is set are ignored.
        if(listener != null){
            listener.onClick(v);
        }
    }
}
