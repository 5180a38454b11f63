/*
 * Splits the map into blocks of road segments, turns each block into a polygon, and groups the
 * buildings inside it into a BuildingCluster; two clusters are adjacent when they share a road
 * segment object. After construction it listens to the memory. Each fieryness change on a
 * clustered building updates that cluster's burning state and the burning list, then tells every
 * ClusterListener with a ClusterEvent.
 */
package rescue.reasoning.cluster;

import java.awt.Polygon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import rescue.maptools.AnnotationMemory;
import rescue.maptools.MapToolkit;
import rescue.maptools.RoadMap;
import rescue.maptools.RoadSegment;

import rescuecore.Memory;
import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.event.ObjectAddedEvent;
import rescuecore.event.ObjectChangedEvent;
import rescuecore.objects.Building;
import rescuecore.objects.Node;

/**
   Basic implementation of MemoryGraph that uses RoadMap and MapToolkit to do all the hard work.
*/
public class BasicClusterGraph implements MemoryGraph, RescueConstants {
    /** Map of Buildings to clusters. */
    protected Map clusters;

    /**
       List of clusters.
    */
    protected BuildingCluster[] clusterList;

    /**
       Map of BuildingClusters to indexes for adjacency stuff.
    */
    protected Map indices;

    /**
       The adjacencies array.
    */
    protected BuildingCluster[][] adjacencies;

    /**
       List of burning clusters.
    */
    protected ArrayList burningClusters;

    private Set listeners = new HashSet();

    /**
       Construct a BasicClusterGraph.
       @param m A fire labelled memory.
    */
    public BasicClusterGraph(Memory m) {
	// The hashtable will give us concurrency control and
	// exception throwing where we've (inevitably) used it
	// wrong.
	clusters = new Hashtable();
	AnnotationMemory aMem = new AnnotationMemory(m);
	aMem.annotateAll();
	RoadMap map = MapToolkit.clusterPrep(new RoadMap(m, aMem));
	RoadSegment[][] blocks = MapToolkit.getBlocks(map);
	ArrayList clust = new ArrayList(100);
	for (int i = 0; i < blocks.length; ++i) {
	    BuildingCluster bc = new BuildingCluster();
	    Polygon p = new Polygon();
	    // For each consecutive pair of segments, connNodes gives three nodes. The first node is
	    // added only for the first pair, and the third node for every pair but the last. So a
	    // block of 3 segments adds 3 points and then 1, giving 4 corners.
	    for (int j = 1; j < blocks[i].length; ++j) {
		Node[] ns = MapToolkit.connNodes(blocks[i][j-1].getHead(), blocks[i][j-1].getTail(), 
						 blocks[i][j].getHead(), blocks[i][j].getTail());
		if (j == 1) p.addPoint(ns[0].getX(), ns[0].getY());
		p.addPoint(ns[1].getX(), ns[1].getY());
		if(j != blocks[i].length - 1) p.addPoint(ns[2].getX(), ns[2].getY());
	    }
	    for (int j = 0; j < blocks[i].length; ++j) {
		Building[] builds = blocks[i][j].getBuildings();
		for (int k = 0; k < builds.length; ++k) {
		    // A building is claimed by the first block whose polygon holds its position, and later
		    // blocks skip it, so each building ID maps to one cluster.
		    if (p.contains(builds[k].getX(), builds[k].getY())
			&& !clusters.containsKey(new Integer(builds[k].getID()))) {
			clusters.put(new Integer(builds[k].getID()), bc);
			bc.addBuilding(builds[k]);
		    }
		}
	    }
	    bc.setRoads(blocks[i]);
	    // A block with no buildings inside is dropped and gets no index or adjacency.
	    if (bc.getBuildings().size() > 0) clust.add(bc);
	}
	clusterList = new BuildingCluster[clust.size()];
	clust.toArray(clusterList);
	
	indices = new HashMap();
	boolean[][] adjs = new boolean[clusterList.length][clusterList.length];
	int[] counts = new int[clusterList.length];
	for (int i = 0; i < clusterList.length; ++i) {
	    indices.put(clusterList[i], new Integer(i));
	    RoadSegment[] rs1 = clusterList[i].getRoads();
	    for (int j = i + 1; j < clusterList.length; ++j) {
		RoadSegment[] rs2 = clusterList[j].getRoads();
		boolean common = false;
		// Both loops stop once the pair is marked, so counts rise once per pair; segments match
		// only when they are the same object.
		for (int k = 0; !adjs[i][j] && k < rs1.length; ++k) {
		    for (int p = 0; !adjs[i][j] && p < rs2.length; ++p) {
			if (rs1[k] == rs2[p]) {
			    adjs[i][j] = true;
			    adjs[j][i] = true;
			    ++counts[i];
			    ++counts[j];
			}
		    }
		}
	    }
	}
	// Example: if only clusters 0 and 2 share a segment, counts[0] is 1 and adjacencies[0] holds
	// just cluster 2.
	adjacencies = new BuildingCluster[clusterList.length][];
	for (int i = 0; i < clusterList.length; ++i) {
	    adjacencies[i] = new BuildingCluster[counts[i]];
	    int j = 0;
	    for (int k = 0; k < clusterList.length; ++k) {
		if (adjs[i][k]) adjacencies[i][j++] = clusterList[k];
	    }
	}

	burningClusters = new ArrayList(clusterList.length);
	// Registering last means no event arrives before the tables are built.
	m.addMemoryListener(this);
    }

    public BuildingCluster[] burningClusters() {
	BuildingCluster[] bcs = new BuildingCluster[burningClusters.size()];
	burningClusters.toArray(bcs);
	return bcs;
    }

    public BuildingCluster[] adjacentClusters(BuildingCluster bc) {
	// Only clusters in clusterList have an index; the returned row is the shared array.
	int index = ((Integer)indices.get(bc)).intValue();
	return adjacencies[index];
    }

    public BuildingCluster getCluster(Building b) {
	return (BuildingCluster)clusters.get(new Integer(b.getID()));
    }

    public BuildingCluster[] getClusters() {
	return clusterList;
    }

    public void objectAdded(ObjectAddedEvent event) {
    }

    public void objectChanged(ObjectChangedEvent event) {
	RescueObject r = event.getObject();
	int property = event.getProperty();
	int timestep = event.getTimestamp();
	// A null object is only reported; it fails the instanceof test below and is otherwise ignored.
	if (r == null) System.out.println("BAD MEMORY! Sending null objects.");
	if (r instanceof Building 
	    && property == PROPERTY_FIERYNESS) {
	    Building b = (Building)r;
	    BuildingCluster c = getCluster(b);
	    if (c == null) return;
	    // An already burning cluster yields NEW_BURNING; otherwise it joins burningClusters and
	    // yields STARTED_BURNING.
	    if (b.isOnFire()) {
		if (c.isBurning()) {
		    c.updateBurning(); //Make sure.
		    fireEvent(new ClusterEvent(c, ClusterEvent.NEW_BURNING));
		} else {
		    c.updateBurning();
		    burningClusters.add(c);
		    fireEvent(new ClusterEvent(c, ClusterEvent.STARTED_BURNING));
		}
	    } else {
		// A non-burning cluster ignores buildings that are not on fire; a burning one stops only
		// when updateBurning finds no building on fire.
		if (c.isBurning()) {
		    c.updateBurning();
		    //Now only not-burning if no building in the cluster is on fire.
		    if (!c.isBurning()) {
			burningClusters.remove(c);
			fireEvent(new ClusterEvent(c, ClusterEvent.STOPPED_BURNING));
		    } else {
			fireEvent(new ClusterEvent(c, ClusterEvent.NEW_DOUSED));
		    }
		}
	    }
	}
    }

    public void addClusterListener(ClusterListener l) {
	synchronized(listeners) {
	    listeners.add(l);
	}
    }

    public void removeClusterListener(ClusterListener l) {
	synchronized(listeners) {
	    listeners.remove(l);
	}
    }

    private void fireEvent(ClusterEvent e) {
	// Listeners are called while holding the lock that add and remove also use, so the set cannot
	// change from another thread during delivery.
	synchronized(listeners) {
	    Iterator it = listeners.iterator();
	    while (it.hasNext()) {
		((ClusterListener)it.next()).clusterChanged(e);
	    }
	}
    }
}
