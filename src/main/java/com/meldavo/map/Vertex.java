/*
 * Graph vertex built from a node row's ContentValues, filling node fields inherited from Nodes,
 * plus working state for shortest-path search: a distance, a predecessor and an adjacency list.
 * Equality and hashing use uuid alone, while ordering uses minDistance, so a sorted collection of
 * vertices puts the smallest distance first.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.graphics.PointF;

import com.meldavo.database.Nodes;
import com.meldavo.database.generated.EntityColumns;

import java.util.List;

public class Vertex  extends Nodes  implements Comparable<Vertex>
{
	   
	   
	/**
	 * Set only by the String constructor and returned by toString, so a vertex built from a row
	 * prints as null.
	 */
	private  String name;
	public  List<Edge> adjacencies;
	    /**
	     * Starts at positive infinity, which compareTo orders after every finite distance.
	     */
	    public  double minDistance = Double.POSITIVE_INFINITY;
	    public  Vertex previous;
	    public  String uuid;
	    
	    
	   
	    public Vertex(ContentValues tempContentValues) {
	    	
	    	
	    	this._id = tempContentValues.getAsString(EntityColumns._ID);
			this.uuid = tempContentValues.getAsString(EntityColumns.NODE.UUID);
			this.locationUuid = tempContentValues.getAsString(EntityColumns.NODE.LOCATION_UUID);
			this.label = tempContentValues.getAsString(EntityColumns.NODE.LABEL);
			this.annotationUuid = tempContentValues.getAsString(EntityColumns.NODE.ANNOTATION_UUID);
			this.xNormalized = tempContentValues.getAsString(EntityColumns.NODE.X_NORMALIZED);
			this.yNormalized = tempContentValues.getAsString(EntityColumns.NODE.Y_NORMALIZED);
			this.nodeType = tempContentValues.getAsString(EntityColumns.NODE.NODE_TYPE);
	    	
	    }
	    public Vertex(String argName) {
			this.name = argName;
		}
	    public String getId() {
			return _id;
		}

		public String getUuid() {
			return uuid;
		}

		public String getLocationUuid() {
			return locationUuid;
		}

		public String getLabel() {
			return label;
		}

		public String getAnnotationUuid() {
			return annotationUuid;
		}

		public String getxNormalized() {
			return xNormalized;
		}

		public String getyNormalized() {
			return yNormalized;
		}

		public String getNodeType() {
			return nodeType;
		}

		@Override
		public int hashCode() {
			// Hash depends only on uuid; a null uuid hashes to 31, and all null-uuid vertices are
			// equal to one another.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Vertex other = (Vertex) obj;
			if (uuid == null) {
				if (other.uuid != null)
					return false;
			} else if (!uuid.equals(other.uuid))
				return false;
			return true;
		}

		@Override
		public String toString() {
			
			return name;
		}
		
		/**
		 * Returns null unless both normalized coordinates are set.
		 */
		public PointF getCentroidNormalizedPoint(int canvasWidth,
				int canvasHeight) {
			PointF centroidNormalizedPoint = null;
			
			
			if (xNormalized != null && yNormalized != null) {
				centroidNormalizedPoint = getCentroidNormalizedPoint(xNormalized,
						yNormalized, canvasWidth, canvasHeight);
			}
			return centroidNormalizedPoint;
		}

		/**
		 * Scales the normalized strings by canvas size: 0.25 and 0.5 on an 800 by 600 canvas give
		 * the point 200, 300. Non-numeric text throws NumberFormatException.
		 */
		public static PointF getCentroidNormalizedPoint(String xNormalized, String yNormalized,
				int canvasWidth, int canvasHeight) {
			double x = Double.parseDouble(xNormalized) * canvasWidth;
			double y = Double.parseDouble(yNormalized)* canvasHeight;
			PointF centroid = new PointF((float) x, (float) y);
			return centroid;
		}

		
		
		
		/**
		 * Orders by minDistance alone, so two different vertices at the same distance compare as 0
		 * while not being equal.
		 */
		@Override
	    public int compareTo(Vertex other)
	    {
	        return Double.compare(minDistance, other.minDistance);
	    }
		public String getName() {
			return name;
		}
		public Vertex getPrevious() {
			return previous;
		}
		public void setPrevious(Vertex previous) {
			this.previous = previous;
		}
		public List<Edge> getAdjacencies() {
			return adjacencies;
		}
		public void setAdjacencies(List<Edge> adjacencies) {
			this.adjacencies = adjacencies;
		}
		public double  getDistance() {
			return minDistance;
		}
		public void setDistance(Double distance) {
			this.minDistance = distance;
		}
	
	}
