/*
 * Builds a navigation graph from the node and edge tables of the content provider and finds
 * shortest routes on it. The adjacency map and edge list are static and shared by every instance,
 * while the uuid lookup belongs to each instance. Construction loads the nodes,
 * initializeNavigation must then add the edges, and calculateShortestPath hands the shared
 * collections to Dijkstra and turns the vertex path into edges.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class NavigationUtils {

	Context context;
	
	private static List<Vertex> nodes = new ArrayList<Vertex>();
	private static List<Edge> edges = new ArrayList<Edge>();
	/**
	 * Maps each vertex to its outgoing directed edges; keys compare by uuid, so any Vertex with
	 * the same uuid finds the same list.
	 */
	private static Hashtable<Vertex, ArrayList<Edge>> nodeEdges = new Hashtable<Vertex, ArrayList<Edge>>();
	/**
	 * Holds only node-table rows, so a miss means an edge endpoint has no node row.
	 */
	private  Hashtable<String, Vertex> nodeUuidtable;


	
	public NavigationUtils(Context context) {
		this.context = context;
		initializeNodes();
	}

	/**
	 * Rebuilds the uuid lookup for this instance and empties the shared graph, so it is built again
	 * from the current database, then adds an empty edge list for each node to the shared adjacency
	 * map; a null cursor leaves both with no nodes.
	 */
	public void initializeNodes() {
		
		nodeUuidtable = new Hashtable<String, Vertex>();
		nodeEdges.clear();
		edges.clear();

		Cursor  nodesCursor = context.getContentResolver().query(
				DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.NODE),
				null, null, null, null);
		if (nodesCursor != null) {
			while (nodesCursor.moveToNext()) {
				ContentValues  tempContentValues = new ContentValues();
				Utils.copyCursorToContentValues(nodesCursor, tempContentValues);
				Vertex currentVertex = new Vertex(tempContentValues);
				nodeUuidtable.put(currentVertex.getUuid(), currentVertex);
				nodeEdges.put(currentVertex, new ArrayList<Edge>());

			}
			nodesCursor.close();
		}

		
		
	}

	/**
	 * Reads each edge row and adds a directed edge for each direction to both endpoints' lists and
	 * to the edge list. An exception is printed and swallowed, keeping whatever was added before
	 * it.
	 */
	public void initializeNavigation() {

		try {
			// Skipped once the shared edge list holds data, so a second call on this instance does
			// not add the edges again.
			if(edges.size()!=0)
				return;
			long start = System.currentTimeMillis();
		
			
			Cursor edgeCursor = context.getContentResolver().query(
					DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EDGE),
					null, null, null, null);
			if (edgeCursor != null) {
				while (edgeCursor.moveToNext()) {
					
					ContentValues  tempContentValues = new ContentValues();
					Utils.copyCursorToContentValues(edgeCursor, tempContentValues);
					Vertex vertexA = null;
					Vertex vertexB = null;
					
					// Add edge
					// Edge a to b
					// Edge b to a

					  
					
					String uuida = tempContentValues.getAsString(EntityColumns.EDGE.NODE_A);
					 vertexA = nodeUuidtable.get(uuida);
					String uuidb = tempContentValues.getAsString(EntityColumns.EDGE.NODE_B);
					 vertexB = nodeUuidtable.get(uuidb);
					
					
					Edge edge1,edge2;
					edge1 = edge2 = null;
					
					if(vertexA!=null && vertexB!=null){
						edge1 = new Edge(tempContentValues,vertexA, vertexB);
						edge2 = new Edge(tempContentValues,vertexB, vertexA);
						
						ArrayList<Edge> tempList = nodeEdges.get(vertexA);
						
						tempList.add(edge1);
						
						
						// Appends to the stored list, then rebinds the key to a copy that holds
						// every edge so far.
						nodeEdges.put(vertexA, new ArrayList<Edge>(tempList));
						
						tempList = nodeEdges.get(vertexB);
						
						tempList.add(edge2);
						
						nodeEdges.put(vertexB, new ArrayList<Edge>(tempList));
						
					}
					else{
						
						// At least one endpoint is unknown: a new Vertex is built for each end
						// from a ContentValues carrying its uuid under the edge uuid column,
						// reused for both ends.
						ContentValues vertexCV;
						vertexCV = new ContentValues();
						vertexCV.put(EntityColumns.EDGE.UUID, uuida);
						vertexA = new Vertex(vertexCV);
						vertexCV.put(EntityColumns.EDGE.UUID, uuidb);
						vertexB = new Vertex(vertexCV);
						
						
						//Create Edges
						
						edge1 = new Edge(tempContentValues,vertexA, vertexB);
						edge2 = new Edge(tempContentValues,vertexB, vertexA);
						
						
						
						if(nodeUuidtable.get(uuida)!=null){
							//Add edgeList1 to list
							
							ArrayList<Edge> tempList = nodeEdges.get(vertexA);
							tempList.add(edge1);
							nodeEdges.put(vertexA, new ArrayList<Edge>(tempList));
							
						}else{
							
							// An unknown endpoint gets an empty list the first time it appears, so
							// later rows naming it append under the same key.
							if(nodeEdges.get(vertexA)==null)
								nodeEdges.put(vertexA, new ArrayList<Edge>());
							ArrayList<Edge> tempList = nodeEdges.get(vertexA);
							tempList.add(edge1);
							nodeEdges.put(vertexA, new ArrayList<Edge>(tempList));
							
						}
						
						
						
						if(nodeUuidtable.get(uuidb)!=null){
							//Add edgeList2 to list
							ArrayList<Edge> tempList = nodeEdges.get(vertexB);
							tempList.add(edge2);
							nodeEdges.put(vertexB, new ArrayList<Edge>(tempList));
							
						}else{
							//Add edgeList2 to list
							
							if(nodeEdges.get(vertexB)==null)
								nodeEdges.put(vertexB, new ArrayList<Edge>());
							ArrayList<Edge> tempList = nodeEdges.get(vertexB);
							tempList.add(edge2);
							nodeEdges.put(vertexB, new ArrayList<Edge>(tempList));
						}
						
						
							
					}
							// Each row adds two directed edges whether or not its endpoints were
							// found, so 5 edge rows leave 10 entries.
							edges.add(edge1);
							edges.add(edge2);
		
				}
				edgeCursor.close();
			}
			long end = System.currentTimeMillis();
			System.out.println("Difference in mili seconds: " + (end-start));
			System.out.println("Differencce in Seconds: "+(end-start)/1000);
		  } catch (Exception e) {
		        e.printStackTrace();
		  }
		  
		
	}

	// ------------- Calculate Shortest Path ----------------------//
	public List<Edge> calculateShortestPath(Vertex vertexA,Vertex vertexB) {
		
		// Runs Dijkstra from vertexA over the shared collections and maps each consecutive pair in
		// the path to vertexB onto its edge: path A, B, C yields edges A to B and B to C, and a
		// null or empty path gives an empty list.
		long start1 = System.currentTimeMillis();
		
		
		Graph graph = new Graph(nodes, nodeEdges,edges);
		DijkstraAlgorithm dijkstra = new DijkstraAlgorithm(graph);
		dijkstra.execute(vertexA);
		List<Vertex> path = dijkstra.getPath(vertexB);
		List<Edge> edgeList = new ArrayList<Edge>();
		if(path!=null && path.size()>0){
			Vertex v1,v2;
			Edge e;
			
			// A pair with no matching edge is dropped, so the result can be shorter than the path
			// minus one.
			for (int i=0;i<path.size();i++) {
				if(i<path.size()-1){
					 v1 = path.get(i);
					 v2 = path.get(i+1);
					 e = getEdge(v1, v2);
					if(e!=null){
						edgeList.add(e);
					}
					
				}
			}
		}
		
		
		long end1 = System.currentTimeMillis();
			System.out.println("calculateShortestPath--> mili: " + (end1-start1)+"....sec: "+(end1-start1)/1000);
		
			
		return edgeList;
		
	}
	
	/**
	 * Finds the edge leaving vertexA whose source and destination uuids match the two vertices, or
	 * null; vertexA must be a key of the adjacency map.
	 */
	private Edge getEdge(Vertex vertexA,Vertex vertexB) {
		
		List<Edge> edgeList = nodeEdges.get(vertexA);
		if(edgeList.size()>0){
			
			for (Edge e : edgeList) {
				if(e.source.getUuid().equals(vertexA.getUuid()) && e.destination.getUuid().equals(vertexB.getUuid()))
					return e;
			}
		}
		return null;
		
	}
	
	public static int getNodesSize(){
		return nodeEdges.size();
	}
	
	/**
	 * Scans the loaded vertices and returns the first whose annotation uuid equals the argument,
	 * or null; the argument must not be null, and which match comes first follows Hashtable
	 * iteration order.
	 */
	public static Vertex getNodeForAnnotation(String annotationUuid){
		
		Iterator<Vertex> nodeIter = nodeEdges.keySet().iterator();
		Vertex vertex=null;
		
		while(nodeIter.hasNext()){
			vertex = nodeIter.next();
			if(annotationUuid.equals(vertex.annotationUuid)){
				return vertex;
			}
		
		}
		
		return null;
		
	}
	
/**
 * Builds a new Vertex from the first node row with this annotation uuid, or returns null; it
 * equals the loaded vertex with the same uuid, so it works as an adjacency map key.
 */
public static Vertex getNodeForAnnotation(Context context,String annotationUuid){
	
	
	Vertex vertex=null;
	
	Cursor nodeCursor = context.getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.NODE), null,EntityColumns.ANNOTATION_UUID + "=?",
			new String[] { String.valueOf(annotationUuid) }, null);
	if (nodeCursor != null) {
		if(nodeCursor.moveToNext()) {
			 ContentValues tempContentValues = new ContentValues();
			 Utils.copyCursorToContentValues(nodeCursor, tempContentValues);
			 vertex = new Vertex(tempContentValues);
			}
		nodeCursor.close();
		
		

	}


	
		return vertex;
	
}
	
}
