package rescue.maptools;

import java.util.ArrayList;

import rescuecore.objects.Building;
import rescuecore.objects.Node;

/**
   A road segment: a chain of roads between two nodes where other roads or buildings meet (or
   the road ends), with the buildings it serves.
*/
public class RoadSegment {
    private Node[] nodes;
    private ArrayList buildings;

    /**
       Construct a RoadSegment.
       @param nodes The nodes of the chain in order, from head to tail.
       @param buildings The Buildings entered from those nodes.
    */
    public RoadSegment(Node[] nodes, ArrayList buildings) {
	// Both the array and the list are kept as given. getNodes hands out this same array, and
	// addBuildings changes the caller's list.
	this.nodes = nodes;
	this.buildings = buildings;
    }

    /**
       Get the node at the start of the chain.
       @return The head node.
    */
    public Node getHead() {
	// The chain must hold at least one node.
	return nodes[0];
    }

    /**
       Get the node at the end of the chain.
       @return The tail node.
    */
    public Node getTail() {
	return nodes[nodes.length - 1];
    }

    /**
       Get the nodes of the chain.
       @return The nodes in order from head to tail.
    */
    public Node[] getNodes() {
	return nodes;
    }

    /**
       Get the buildings this segment serves.
       @return Array of Buildings.
    */
    public Building[] getBuildings() {
	Building[] bs = new Building[buildings.size()];
	buildings.toArray(bs);
	return bs;
    }

    /**
       Make this segment serve some more buildings too.
       @param bs Array of Buildings; those it serves already are skipped.
    */
    public void addBuildings(Building[] bs) {
	for (int i = 0; i < bs.length; ++i) {
	    // This check also skips repeats within bs, since each building added is seen by later
	    // checks.
	    if (!buildings.contains(bs[i])) buildings.add(bs[i]);
	}
    }
}
