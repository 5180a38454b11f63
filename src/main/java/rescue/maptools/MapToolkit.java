package rescue.maptools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rescuecore.objects.Node;

/**
   Tools for finding the city blocks of a RoadMap.
*/
public class MapToolkit {
    private MapToolkit() {}

    /**
       Prepare a map for block finding: drop dead-end segments, over and over until none is left.
       The buildings a dropped segment serves are handed to the segments at the node it hung from.
       @param map A RoadMap, which is changed.
       @return The same RoadMap.
    */
    public static RoadMap clusterPrep(RoadMap map) {
	// Dropping one dead end can leave its neighbour a dead end, so passes repeat until one drops
	// nothing. Each pass walks a snapshot of the segments taken at its start.
	boolean changed = true;
	while (changed) {
	    changed = false;
	    RoadSegment[] rs = map.getSegments();
	    for (int i = 0; i < rs.length; ++i) {
		Node h = rs[i].getHead();
		Node t = rs[i].getTail();
		// A segment whose head and tail are the same node is listed twice there, so its count is
		// at least 2 and it is never dropped.
		boolean deadHead = map.getSegments(h).length == 1;
		if (deadHead || map.getSegments(t).length == 1) {
		    map.removeSegment(rs[i]);
		    // Read after the removal, so the dropped segment is not among the receivers. If
		    // nothing is left at that end, its buildings go to no segment.
		    RoadSegment[] others = map.getSegments(deadHead ? t : h);
		    for (int j = 0; j < others.length; ++j) others[j].addBuildings(rs[i].getBuildings());
		    changed = true;
		}
	    }
	}
	return map;
    }

    /**
       Find the city blocks: the bounded faces of the map's road graph, each as the ring of
       segments around it in order, so that neighbours in the ring (and the last and first) meet.
       @param map A RoadMap.
       @return Array of blocks.
    */
    public static RoadSegment[][] getBlocks(RoadMap map) {
	ArrayList blocks = new ArrayList();
	// Each segment is walked once in each direction: forward from head to tail, and back.
	Set doneForward = new HashSet();
	Set doneBack = new HashSet();
	RoadSegment[] all = map.getSegments();
	for (int i = 0; i < all.length; ++i) {
	    for (int d = 0; d < 2; ++d) {
		RoadSegment s = all[i];
		boolean forward = d == 0;
		// Each face is walked once. The walk stops when it comes back to a direction of a segment
		// it has already taken.
		if ((forward ? doneForward : doneBack).contains(s)) continue;
		ArrayList face = new ArrayList();
		double area = 0;
		while (!(forward ? doneForward : doneBack).contains(s)) {
		    (forward ? doneForward : doneBack).add(s);
		    face.add(s);
		    Node[] ns = s.getNodes();
		    for (int k = 1; k < ns.length; ++k) {
			Node a = forward ? ns[k-1] : ns[ns.length-k];
			Node b = forward ? ns[k] : ns[ns.length-k-1];
			// Shoelace sum: twice the signed area. For (0,0)→(1,0)→(1,1)→(0,1) the terms are 0, 1,
			// 1 and 0, so the sum is 2: twice an area of 1, and positive because the walk goes
			// anticlockwise.
			area += (double)a.getX() * b.getY() - (double)b.getX() * a.getY();
		    }
		    // At the node reached, turn to the segment that comes next clockwise (with y pointing
		    // up) from the one we came along, which keeps the face on the left.
		    Node v = forward ? s.getTail() : s.getHead();
		    // The direction from v back along the segment we arrived on.
		    double back = angle(v, s, !forward);
		    RoadSegment[] out = map.getSegments(v);
		    RoadSegment next = s;
		    // If nothing else leaves v, the walk turns back along s.
		    boolean nextForward = !forward;
		    double best = 2 * Math.PI;
		    for (int k = 0; k < out.length; ++k) {
			for (int e = 0; e < 2; ++e) {
			    boolean f = e == 0;
			    // Only directions that start at v count. Going straight back along s is skipped,
			    // but a loop segment may be taken onward.
			    if ((f ? out[k].getHead() : out[k].getTail()) != v
				|| (out[k] == s && f != forward)) continue;
			    double turn = back - angle(v, out[k], f);
			    // The turn lies in (0, 2π]. A segment leaving along the way back counts as a full
			    // turn. Example: arriving eastward gives back = π; a segment leaving north (π/2)
			    // turns π/2, one leaving south (−π/2) turns 3π/2, so north is taken.
			    if (turn <= 0) turn += 2 * Math.PI;
			    if (turn < best) {
				best = turn;
				next = out[k];
				nextForward = f;
			    }
			}
		    }
		    s = next;
		    forward = nextForward;
		}
		// Bounded faces go round anticlockwise (with y pointing up), so their area is positive;
		// the outer face goes clockwise.
		if (area > 0) {
		    RoadSegment[] ring = new RoadSegment[face.size()];
		    face.toArray(ring);
		    blocks.add(ring);
		}
	    }
	}
	RoadSegment[][] result = new RoadSegment[blocks.size()][];
	blocks.toArray(result);
	return result;
    }

    /**
       Find the nodes around the corner where two segments meet.
       @param h1 Head of the first segment.
       @param t1 Tail of the first segment.
       @param h2 Head of the second segment.
       @param t2 Tail of the second segment.
       @return The first segment's far end, the shared node, and the second segment's far end.
    */
    public static Node[] connNodes(Node h1, Node t1, Node h2, Node t2) {
	// This assumes the segments share a node. If h1 is not shared, t1 is taken as shared without a
	// check.
	Node shared = (h1 == h2 || h1 == t2) ? h1 : t1;
	Node far1 = shared == h1 ? t1 : h1;
	Node far2 = shared == h2 ? t2 : h2;
	return new Node[] {far1, shared, far2};
    }

    /** The direction in which a segment leaves a node, forward from its head or back from its tail. */
    private static double angle(Node v, RoadSegment s, boolean forward) {
	Node[] ns = s.getNodes();
	// The direction comes from the road next to v, not from the far end. The segment needs at
	// least two nodes.
	Node w = forward ? ns[1] : ns[ns.length-2];
	return Math.atan2(w.getY() - v.getY(), w.getX() - v.getX());
    }
}
