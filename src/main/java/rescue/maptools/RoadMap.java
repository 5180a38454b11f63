package rescue.maptools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rescuecore.Memory;
import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.objects.Node;
import rescuecore.objects.Road;

/**
   The road network of a memory as RoadSegments: maximal chains of roads through nodes where
   exactly two roads and nothing else meet, in a straight line.
*/
public class RoadMap implements RescueConstants {
    /** List of RoadSegments. */
    protected ArrayList segments = new ArrayList();
    /** Map of node ids to the ArrayList of RoadSegments ending there. */
    protected Map ends = new HashMap();
    private Memory memory;

    /**
       Construct a RoadMap.
       @param m A memory holding the roads and nodes.
       @param a Annotations of m, from annotateAll.
    */
    public RoadMap(Memory m, AnnotationMemory a) {
	memory = m;
	Set done = new HashSet();
	// Walks start only at end nodes, so a closed ring made up only of pass-through nodes never
	// becomes a segment.
	RescueObject[] nodes = m.getObjectsOfType(TYPE_NODE);
	for (int i = 0; i < nodes.length; ++i) {
	    Node start = (Node)nodes[i];
	    if (!isEnd(start, a)) continue;
	    Road[] rs = a.getRoads(start.getID());
	    for (int j = 0; j < rs.length; ++j) {
		// Marks roads already walked, so a chain is not built again from its other end.
		if (done.contains(rs[j])) continue;
		// Walk from this end along the chain until the next end.
		ArrayList path = new ArrayList();
		ArrayList builds = new ArrayList();
		Node n = start;
		Road r = rs[j];
		path.add(n);
		while (true) {
		    // Buildings are collected at every node of the chain, both ends included.
		    addAll(builds, a.getBuildings(n.getID()));
		    // A null road means the end node was just added. Its buildings have been collected, so
		    // the walk stops.
		    if (r == null) break;
		    done.add(r);
		    n = other(r, n);
		    path.add(n);
		    if (isEnd(n, a)) r = null;
		    else {
			Road[] two = a.getRoads(n.getID());
			// A node that is not an end has exactly two roads: take the one we did not arrive on.
			r = two[0] == r ? two[1] : two[0];
		    }
		}
		Node[] ns = new Node[path.size()];
		path.toArray(ns);
		RoadSegment s = new RoadSegment(ns, builds);
		segments.add(s);
		// A segment with both ends at one node goes into that node's list twice.
		endList(s.getHead()).add(s);
		endList(s.getTail()).add(s);
	    }
	}
    }

    /**
       Get all the segments.
       @return Array of RoadSegments.
    */
    public RoadSegment[] getSegments() {
	RoadSegment[] rs = new RoadSegment[segments.size()];
	segments.toArray(rs);
	return rs;
    }

    /**
       Get the segments that end at a node; a segment with both ends there is listed twice.
       @param n A node.
       @return Array of RoadSegments.
    */
    public RoadSegment[] getSegments(Node n) {
	ArrayList l = endList(n);
	RoadSegment[] rs = new RoadSegment[l.size()];
	l.toArray(rs);
	return rs;
    }

    /**
       Remove a segment from the map.
       @param s A RoadSegment.
    */
    public void removeSegment(RoadSegment s) {
	// List removal takes the first occurrence, so a loop segment loses one copy from each of the
	// two removals.
	segments.remove(s);
	endList(s.getHead()).remove(s);
	endList(s.getTail()).remove(s);
    }

    private ArrayList endList(Node n) {
	// Lists are made on first use, so a node with no segments gets an empty array.
	ArrayList l = (ArrayList)ends.get(Integer.valueOf(n.getID()));
	if (l == null) {
	    l = new ArrayList();
	    ends.put(Integer.valueOf(n.getID()), l);
	}
	return l;
    }

    /**
       A node ends segments unless exactly two roads and no buildings meet there and the roads run
       on straight through it; so the ends of a segment are also the corners of the blocks it
       bounds.
    */
    private boolean isEnd(Node n, AnnotationMemory a) {
	Road[] rs = a.getRoads(n.getID());
	if (rs.length != 2 || a.getBuildings(n.getID()).length > 0) return true;
	Node p = other(rs[0], n);
	Node q = other(rs[1], n);
	// The products are taken in long.
	long dx1 = n.getX() - p.getX(), dy1 = n.getY() - p.getY();
	long dx2 = q.getX() - n.getX(), dy2 = q.getY() - n.getY();
	// A nonzero cross product means the roads bend. A dot product ≤ 0 means they double back or
	// one has zero length. Example: p(0,0), n(10,0), q(20,0) gives cross 0 and dot 100, so n is
	// not an end.
	return dx1 * dy2 != dy1 * dx2 || dx1 * dx2 + dy1 * dy2 <= 0;
    }

    /** The node at the other end of a road. */
    private Node other(Road r, Node n) {
	// If n is at neither end of r, the head is returned.
	return (Node)memory.lookup(r.getHead() == n.getID() ? r.getTail() : r.getHead());
    }

    private static void addAll(ArrayList l, Object[] os) {
	for (int i = 0; i < os.length; ++i) l.add(os[i]);
    }
}
