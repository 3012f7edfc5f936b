/*
 * Wraps one annotation row read as ContentValues and turns its normalized geometry strings into
 * coordinates for a map of a given size. The constructor copies the uuid, centroid, SVG path and
 * bounding box strings out of the row once. Each instance getter passes its stored string to
 * parsing that multiplies every ratio by the map width or height, and returns null when that
 * string is absent. The static variants parse strings supplied by the caller.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.graphics.PointF;
import android.graphics.RectF;

import com.meldavo.database.generated.EntityColumns;

import java.util.ArrayList;

import org.json.JSONObject;

public class AnnotationWrapper {
	
	public final ContentValues annotationValues;
	
	public final String uuid, centroidNormalized, svgPathNormalized, boundingBoxNormalized;
	
	public AnnotationWrapper(ContentValues annotationValues){
		this.annotationValues = annotationValues;
		
		uuid = annotationValues.getAsString(EntityColumns.UUID);
		centroidNormalized = annotationValues.getAsString(EntityColumns.CENTROID_NORMALIZED);
		svgPathNormalized = annotationValues.getAsString(EntityColumns.SVG_PATH_NORMALIZED);
		boundingBoxNormalized = annotationValues.getAsString(EntityColumns.BOUNDING_BOX_NORMALIZED);
	}
	
	public PointF[] getPathNormalized(int mapWidth, int mapHeight){
		PointF[] pathPoints = null;
		
		if(svgPathNormalized !=null){
			ArrayList<PointF> points = new ArrayList<PointF>();
			
			// Tokens are split on single spaces, and only M or L tokens, in either case, add a
			// point from the two tokens after them; for "M 0.5 0.25 L 1 0" on a 200x100 map this
			// gives (100,25) then (200,0).
			String[] components = svgPathNormalized.trim().split(" ");

			PointF point;
			float xCoord, yCoord;
			double xRatio, yRatio;

			for(int i = 0; i<components.length; i++){
				if(components[i].equalsIgnoreCase("M") || components[i].equalsIgnoreCase("L")){
					xRatio = Double.parseDouble(components[i+1]);
					xCoord = (float)(xRatio*mapWidth);

					if((i+2)>=components.length){ //We don't have enough components, give up with null
						return pathPoints;
					}

					yRatio = Double.parseDouble(components[i+2]);
					yCoord = (float)(yRatio * mapHeight);

					point = new PointF(xCoord, yCoord);
					points.add(point);
				}
			}

			// A path with no M or L token gives an empty array, not null.
			pathPoints = points.toArray(new PointF[points.size()]);

		}
		
		return pathPoints;
	}
	
	/**
	 * Same parsing as getPathNormalized, for a path string not held by an instance; null input
	 * returns null.
	 */
	public static PointF[] getPathNormalizedFromString(String svgPathNormalized, int mapWidth, int mapHeight){
		PointF[] pathPoints = null;
		
		if(svgPathNormalized !=null){
			ArrayList<PointF> points = new ArrayList<PointF>();
			
			String[] components = svgPathNormalized.trim().split(" ");

			PointF point;
			float xCoord, yCoord;
			double xRatio, yRatio;

			for(int i = 0; i<components.length; i++){
				if(components[i].equalsIgnoreCase("M") || components[i].equalsIgnoreCase("L")){
					xRatio = Double.parseDouble(components[i+1]);
					xCoord = (float)(xRatio*mapWidth);

					if((i+2)>=components.length){ //We don't have enough components, give up with null
						return pathPoints;
					}

					yRatio = Double.parseDouble(components[i+2]);
					yCoord = (float)(yRatio * mapHeight);

					point = new PointF(xCoord, yCoord);
					points.add(point);
				}
			}

			pathPoints = points.toArray(new PointF[points.size()]);

		}
		
		return pathPoints;
	}
	
	/**
	 * Expects text such as {"x":0.5,"y":0.2}. The value after the colon in the first
	 * comma-separated part is x, and the text between the colon and the closing brace in the
	 * second part is y, so a 400x300 map gives (200,60). The input must be non-null and contain a
	 * comma.
	 */
	public static PointF getCentroidNormalizedPoint(String centroidNormalized, int width, int height){
		String[] values = centroidNormalized.split(",");
		
		String value0 = values[0].substring(values[0].indexOf(":")+1);
		String value1 = values[1].substring(values[1].indexOf(":")+1,values[1].indexOf("}"));
		
		double x = Double.parseDouble(value0) * width;
		double y = Double.parseDouble(value1) * height;
		
		return new PointF((float)x,(float)y);
	}
	
	/**
	 * Returns null for a row without a centroid, so the static parser is never called with null.
	 */
	public PointF getCentroidNormalizedPoint(int width, int height){
		PointF point = null;
		if(centroidNormalized!=null){
			point = getCentroidNormalizedPoint(centroidNormalized, width, height);
		}
		return point;
	}
	
	/**
	 * Scales x and y to the left and top edges, then adds the scaled w and h for the right and
	 * bottom edges; x 0.1, y 0.2, w 0.5, h 0.25 on a 200x100 map gives RectF(20,20,120,45). Any
	 * exception, such as a missing key, is printed and null is returned.
	 */
	public static RectF getBoundingBoxNormalized(String boundingBoxNormalized, int mapWidth, int mapHeight) {
		float x, y, w, h;
		
		RectF rect = null;
		try {
			JSONObject jsonObject = new JSONObject(boundingBoxNormalized);
			
			x = (float)jsonObject.getDouble("x") * mapWidth;
			y = (float)jsonObject.getDouble("y") * mapHeight;
			w = (float)jsonObject.getDouble("w") * mapWidth;
			h = (float)jsonObject.getDouble("h") * mapHeight;

			rect = new RectF(x, y, x+w, y+h);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rect;
	}
	
	/**
	 * Same conversion, but a row without a bounding box returns null without parsing.
	 */
	public RectF getBoundingBoxNormalized(int mapWidth, int mapHeight) {
		float x, y, w, h;
		
		RectF rect = null;
		try {
			if(boundingBoxNormalized!=null){
				JSONObject jsonObject;
				jsonObject = new JSONObject(boundingBoxNormalized);

				x = (float)jsonObject.getDouble("x") * mapWidth;
				y = (float)jsonObject.getDouble("y") * mapHeight;
				w = (float)jsonObject.getDouble("w") * mapWidth;
				h = (float)jsonObject.getDouble("h") * mapHeight;

				rect = new RectF(x, y, x+w, y+h);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rect;
	}
	
	public String getUuid() {
		return uuid;
	}

	public String getCentroidNormalized() {
		return centroidNormalized;
	}

	public String getSvgPathNormalized() {
		return svgPathNormalized;
	}

	public String getBoundingBoxNormalized() {
		return boundingBoxNormalized;
	}
	
}
