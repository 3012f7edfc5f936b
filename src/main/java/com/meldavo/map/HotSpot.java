/*
 * A tappable polygon built from an annotation's path, scaled once at construction to the map size.
 * contains tests whether a point in that same coordinate space lies inside the polygon. touch
 * forwards a hit to the listener, and the tag carries arbitrary caller data.
 */
package com.meldavo.map;

import android.graphics.PointF;

public class HotSpot {
	
	private AnnotationWrapper annotation;
	private OnClickHotspot listener = null;
	private Object data = null;
	
	private PointF[] points;

	/**
	 * Constructor for an annotation, uses mapWidth and height of the current map to size points properly
	 * @param annotation
	 * @param listener
	 */
	public HotSpot(AnnotationWrapper annotation, OnClickHotspot listener, int mapWidth, int mapHeight) {
		this.annotation = annotation;
		this.points = annotation.getPathNormalized(mapWidth, mapHeight);
		this.listener = listener;
	}
	
	/**
	 * Constructor for an annotation, loads in normalized points only
	 * @param annotation
	 * @param listener
	 */
	public HotSpot(AnnotationWrapper annotation, OnClickHotspot listener) {
		// A 1x1 scale keeps the points as normalized ratios, so contains then expects normalized
		// input.
		this(annotation, listener, 1, 1);
	}
	
	public Object getTag(){
		return data;
	}
	
	public void setTag(Object o){
		this.data = o;
	}
	
	public void setOnTapListener(OnClickHotspot listener){
		this.listener = listener;
	}
	
	public AnnotationWrapper getAnnotation() {
		return annotation;
	}

	public PointF[] getPoints() {
		return points;
	}


	public boolean contains(PointF p) {
		return contains(p.x, p.y);
	}

	public boolean contains(float pointX, float pointY) {
		// A missing or incomplete path leaves points null, so no point is inside.
		if (points == null || points.length == 0)
			return false;
		float curx, cury, lastx, lasty;
		int j, crossings;

		crossings = 0;

		// ray casting: count polygon edges crossed to the right of the point
		lastx = points[points.length - 1].x;
		lasty = points[points.length - 1].y;
		for (j = 0; j < points.length; j++) {
			curx = points[j].x;
			cury = points[j].y;
			edge: {
				// A horizontal edge cannot cross the horizontal ray, so it is skipped.
				if (cury == lasty)
					break edge;
				float leftx;
				if (curx < lastx) {
					if (pointX >= lastx)
						break edge;
					leftx = curx;
				} else {
					if (pointX >= curx)
						break edge;
					leftx = lastx;
				}
				double test1, test2;
				if (cury < lasty) {
					// The y range is half-open, so a vertex shared by two edges is counted only
					// once.
					if (pointY < cury || pointY >= lasty)
						break edge;
					if (pointX < leftx) {
						crossings++;
						break edge;
					}
					test1 = pointX - curx;
					test2 = pointY - cury;
				} else { 
					if (pointY < lasty || pointY >= cury)
						break edge;
					if (pointX < leftx) {
						crossings++;
						break edge;
					}
					test1 = pointX - lastx;
					test2 = pointY - lasty;
				}
				// Crosses when the point lies left of the edge at the point's height, comparing
				// its x offset with the edge's slope times its y offset.
				if (test1 < (test2 / (lasty - cury) * (lastx - curx))) {
					crossings++;
				}
			}

			lastx = curx;
			lasty = cury;
		}
		// An odd number of crossings means the point is inside.
		return crossings % 2 == 1;
	}

	public void touch(){
		if(listener!=null){
			listener.onClickHotSpot(this);
		}
	}
}
