package com.meldavo.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Shortest paths from one source vertex over the graph's directed edges. Vertices are reached
 * through graph.getEdgesForNode, and distances and predecessors are kept per execute call in maps
 * keyed by vertex equality (the uuid), so the shared graph and the vertices' own fields are left as
 * they are.
 */
public class DijkstraAlgorithm {

	private final Graph graph;
	/**
	 * Both maps are replaced on each execute and are null before the first one, so getPath returns
	 * null until execute has run.
	 */
	private HashMap<Vertex, Double> distances;
	private HashMap<Vertex, Vertex> predecessors;

	public DijkstraAlgorithm(Graph graph) {
		this.graph = graph;
	}

	private static class QueueEntry implements Comparable<QueueEntry> {
		final Vertex vertex;
		final double distance;

		QueueEntry(Vertex vertex, double distance) {
			this.vertex = vertex;
			this.distance = distance;
		}

		@Override
		public int compareTo(QueueEntry other) {
			return Double.compare(distance, other.distance);
		}
	}

	public void execute(Vertex source) {
		distances = new HashMap<Vertex, Double>();
		predecessors = new HashMap<Vertex, Vertex>();
		HashSet<Vertex> settled = new HashSet<Vertex>();
		PriorityQueue<QueueEntry> queue = new PriorityQueue<QueueEntry>();

		distances.put(source, 0d);
		queue.add(new QueueEntry(source, 0d));

		while (!queue.isEmpty()) {
			QueueEntry entry = queue.poll();
			Vertex node = entry.vertex;
			// The queue may still hold older entries for a vertex with larger distances; only the
			// first one polled settles the vertex.
			if (!settled.add(node))
				continue;

			List<Edge> edges = graph.getEdgesForNode(node);
			if (edges == null)
				continue;

			for (Edge edge : edges) {
				Vertex target = edge.getDestination();
				if (target == null || settled.contains(target))
					continue;
				// Assumes non-negative weights; a negative weight could make settled distances
				// wrong.
				double distance = entry.distance + edge.getWeight();
				Double known = distances.get(target);
				// The strict comparison keeps the first predecessor found when two paths are
				// equally long.
				if (known == null || distance < known) {
					distances.put(target, distance);
					predecessors.put(target, node);
					queue.add(new QueueEntry(target, distance));
				}
			}
		}
	}

	/**
	 * Returns the vertices from the source to the target, both included, or null when the target
	 * cannot be reached.
	 */
	public List<Vertex> getPath(Vertex target) {
		if (distances == null || !distances.containsKey(target))
			return null;

		List<Vertex> path = new ArrayList<Vertex>();
		Vertex step = target;
		path.add(step);
		// The source has no predecessor, so the loop stops there. The path from the source to
		// itself is just [source].
		while (predecessors.get(step) != null) {
			step = predecessors.get(step);
			path.add(step);
		}
		Collections.reverse(path);
		return path;
	}
}
