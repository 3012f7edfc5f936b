/*
 * Holds a vertex list, an edge list and a table from each vertex to its edge list, all kept as the
 * references passed to the constructor.
 */
package com.meldavo.map;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Represents a collection of vertexes and edges
 *
 */
public class Graph{
    private final List<Vertex> vertexes;
    private final List<Edge> edges;
    Hashtable <Vertex, ArrayList<Edge>> nodeEdges;
    
	/**
     * Manual constructor for graph
     * @param vertexes
     * @param nodeEdges
     * @param edges
     */
    public Graph(List<Vertex> vertexes, 
    		Hashtable <Vertex, ArrayList<Edge>> nodeEdges, 
    		List<Edge> edges){
        this.vertexes = vertexes;
        this.nodeEdges = nodeEdges;
        this.edges = edges;
    }
    
    public List<Vertex> getVertexes(){ return vertexes; }
    public List<Edge> getEdges(){ return edges; }
    public Hashtable <Vertex, ArrayList<Edge>> getNodeEdges(){ return nodeEdges; }

    /**
     * Returns null for a vertex with no table entry; the lookup relies on the equality and hashing
     * of Vertex.
     */
    public ArrayList<Edge> getEdgesForNode(Vertex node){
    	return nodeEdges.get(node);
    }
}
