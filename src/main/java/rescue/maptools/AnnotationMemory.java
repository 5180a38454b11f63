package rescue.maptools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rescuecore.Memory;
import rescuecore.RescueObject;
import rescuecore.objects.Building;
import rescuecore.objects.Road;

/**
   Annotations of the objects of a memory: which roads end at each node and which buildings are
   entered from it. Nothing is annotated until annotateAll is called.
*/
public class AnnotationMemory {
    private Memory memory;
    /** Map of node ids to the ArrayList of Roads ending there. */
    private Map roads = new HashMap();
    /** Map of node ids to the ArrayList of Buildings entered from there. */
    private Map buildings = new HashMap();

    /**
       Construct an AnnotationMemory.
       @param m The memory whose objects are annotated.
    */
    public AnnotationMemory(Memory m) {
	memory = m;
    }

    /**
       Annotate every road and building of the memory at the nodes it meets.
    */
    public void annotateAll() {
	RescueObject[] all = memory.getAllObjects();
	for (int i = 0; i < all.length; ++i) {
	    if (all[i] instanceof Road) {
		Road r = (Road)all[i];
		// A road is listed under both its head and its tail, so a road whose ends are the same
		// node appears there twice.
		add(roads, r.getHead(), r);
		add(roads, r.getTail(), r);
	    } else if (all[i] instanceof Building) {
		int[] es = ((Building)all[i]).getEntrances();
		// A building is listed under each of its entrances; an entrance that repeats adds the
		// building again.
		for (int j = 0; j < es.length; ++j) add(buildings, es[j], all[i]);
	    }
	}
    }

    /**
       Get the roads that end at a node.
       @param node The id of a node.
       @return Array of Roads, empty if none.
    */
    public Road[] getRoads(int node) {
	// Before annotateAll, and for any node with no roads, the result is an empty array.
	ArrayList l = (ArrayList)roads.get(Integer.valueOf(node));
	// A new array is built on each call, so changing it leaves the map untouched.
	return l == null ? new Road[0] : (Road[])l.toArray(new Road[l.size()]);
    }

    /**
       Get the buildings entered from a node.
       @param node The id of a node.
       @return Array of Buildings, empty if none.
    */
    public Building[] getBuildings(int node) {
	ArrayList l = (ArrayList)buildings.get(Integer.valueOf(node));
	return l == null ? new Building[0] : (Building[])l.toArray(new Building[l.size()]);
    }

    private static void add(Map m, int node, RescueObject o) {
	ArrayList l = (ArrayList)m.get(Integer.valueOf(node));
	// A node's list is created the first time something is added at that node.
	if (l == null) {
	    l = new ArrayList();
	    m.put(Integer.valueOf(node), l);
	}
	l.add(o);
    }
}
