package rescue.reasoning.firezone;

import java.util.ArrayList;

import rescue.reasoning.cluster.BasicClusterGraph;
import rescue.reasoning.cluster.BuildingCluster;
import rescue.reasoning.cluster.ClusterEvent;
import rescue.reasoning.cluster.ClusterListener;
import rescue.reasoning.cluster.MemoryGraph;

import rescuecore.Memory;

/**
   An implementation of FireZoneList that uses clusters.
*/
public class ClusterFireZoneList implements FireZoneList, ClusterListener {
    private ArrayList zones = new ArrayList(10);
    private MemoryGraph g;

    public int size() {
	return zones.size();
    }

    public FireZone get(int index) {
	return (FireZone)zones.get(index);
    }

    public void setListeners(Memory memory) {
	g = new BasicClusterGraph(memory);
	g.addClusterListener(this);
    }

    /**
       Make a new FireZone.
       This method is used so that subclasses can use their own representations of FireZones without having to reimplement the clusterChanged logic.
    */
    protected ClusterFireZone makeZone(MemoryGraph g, BuildingCluster clust) {
	return new ClusterFireZone(g, clust);
    }

    public void clusterChanged(ClusterEvent e) {
	System.out.println("EVENT!!!");
	BuildingCluster clust = e.getCluster();
	switch(e.getType()) {
	case ClusterEvent.STARTED_BURNING:
	    ArrayList toMerge = new ArrayList(zones.size());
	    for (int i = 0; i < zones.size(); ++i) {
		ClusterFireZone zone = (ClusterFireZone)zones.get(i);
		// Each zone is tested for holding the cluster first, then for being next to it; one
		// cluster can match several zones, and all of them are collected to be merged.
		if (zone.clusters.contains(clust)) {
		    //Have a contained burning cluster. Regenerate the internal and boundary states in case buildings have become non-burning or changed zones.
		    zone.validateBoundary();
		    toMerge.add(zone);
		} else if (zone.isAdjacent(clust)) {
		    zone.addCluster(clust);
		    toMerge.add(zone);
		}
	    }
	    // If only one zone matched, it has already been updated in place and stays where it is in
	    // the list.
	    if (toMerge.size() == 0) {
		zones.add(makeZone(g, clust));
	    } else if (toMerge.size() > 1) {
		FireZone merged = (FireZone)toMerge.get(0);
		// Every matched zone is taken out before merging and the merged result is added at the
		// end, so the indices of the remaining zones shift.
		zones.remove(merged);
		for (int i = 1; i < toMerge.size(); ++i) {
		    FireZone next = (FireZone)toMerge.get(i);
		    zones.remove(next);
		    merged = merged.merge(next);
		}
		zones.add(merged);
	    }
	    break;
	case ClusterEvent.STOPPED_BURNING:
	    for (int i = 0; i < zones.size(); ++i) {
		ClusterFireZone zone = (ClusterFireZone)zones.get(i);
		if (zone.clusters.contains(clust)) {
		    //Now not burning. Have a contained non-burning cluster.
		    //Regenerate the internal and boundary states in case buildings have become non-burning and changed zones.
		    zone.validateBoundary();
		}
	    }
	    break;
	case ClusterEvent.NEW_BURNING:
	    //Update internal and boundary buildings in case new burnings have occurred
	    for (int i = 0; i < zones.size(); ++i) {
		ClusterFireZone zone = (ClusterFireZone)zones.get(i);
		if (zone.clusters.contains(clust)) {
		    //Have a contained burning cluster. Regenerate the internal and boundary buildings in case buildings have become non-burning.
		    zone.validateBuildings();
		    // Stops at the first zone that holds the cluster; only one zone is expected to hold a
		    // given cluster after merging.
		    break;
		}
	    }
	    break;
	case ClusterEvent.NEW_DOUSED:
	    //Update internal and boundary buildings in case new buildings have been doused
	    for (int i = 0; i < zones.size(); ++i) {
		ClusterFireZone zone = (ClusterFireZone)zones.get(i);
		if (zone.clusters.contains(clust)) {
		    //Have a contained burning cluster. Regenerate the internal and boundary buildings in case buildings have become non-burning.
		    zone.validateBuildings();
		    break;
		}
	    }
	    break;
	}
    }
}
