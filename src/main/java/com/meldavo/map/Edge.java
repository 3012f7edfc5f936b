package com.meldavo.map;

import android.content.ContentValues;

import com.meldavo.database.generated.EntityColumns;

/**
 * Represents an edge between two vertexes
 *
 */
public class Edge{
    /**
     * Left null by the weight-only and copy constructors.
     */
    private String uuid;
    public Vertex source;
    public Vertex destination;
    /**
     * Edge weight, used the same way as getWeight.
     */
    public final double distance;

    /**
     * Constructor with destination and weight only
     * @param argTarget
     * @param argWeight
     */
    public Edge(Vertex argTarget, double argWeight){ 
    	destination = argTarget;
    	distance = argWeight; 
    }

    /**
     * Manual constructor for edge
     * @param id
     * @param source
     * @param destination
     * @param weight
     */
    public Edge(String id, Vertex source, Vertex destination, double weight){
    	this.uuid = id;
    	this.source = source;
    	this.destination = destination;
    	this.distance = weight;
    }

    /**
     * Edge constructor using an existing edge
     * @param other
     */
    public Edge(Edge other) {
		// Both ends are set to the given edge's source, so this copy is a loop on that vertex.
		source = destination = other.source;
		uuid = other.uuid;
		distance = other.distance;
	}

    /**
     * Constructor using edge content values from database
     * @param edgeValues
     * @param source
     * @param destination
     */
    public Edge(ContentValues edgeValues, Vertex source, Vertex destination) {
    	this.uuid = edgeValues.getAsString(EntityColumns.EDGE.UUID);
    	this.source = source;
    	this.destination = destination;
    	// Unboxed from the row, so a missing DISTANCE value throws.
    	this.distance = edgeValues.getAsDouble(EntityColumns.EDGE.DISTANCE);
	}

	public String getId(){ return uuid; }
    public Vertex getDestination(){ return destination; }
    public Vertex getSource(){ return source; }
    public double getWeight(){ return distance; }

    public String toString(){
        return source+" "+destination;
    }
}
