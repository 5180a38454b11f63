package rescue.reasoning.firezone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rescue.reasoning.cluster.BuildingCluster;
import rescue.reasoning.cluster.MemoryGraph;

import rescuecore.objects.Building;

/**
   Implementation of FireZone using MemoryGraph and BuildingCluster.
*/
public class ClusterFireZone implements FireZone {
    protected ArrayList clusters;
    protected ArrayList boundaryClusters;
    protected Set adjClusters;
    protected MemoryGraph graph;
    protected boolean updateBoundary;

    /**
       Create a ClusterFireZone.
       @param g A MemoryGraph to extract cluster and adjacency information from.
       @param cluster An existing cluster that is burning. A ClusterFireZone must always contain at least one cluster.
    */
    public ClusterFireZone(MemoryGraph g, BuildingCluster cluster) {
	graph = g;
	clusters = new ArrayList(10);
	clusters.add(cluster);
	adjClusters = new HashSet(5);
	boundaryClusters = new ArrayList(5);
	updateBoundary();
    }

    protected void updateBoundary() {
	// The sets are replaced rather than cleared, so callers still holding the old sets keep their
	// old contents.
	adjClusters = new HashSet(adjClusters.size() + 5);
	boundaryClusters = new ArrayList(boundaryClusters.size() + 5);
	for (int i = 0; i < clusters.size(); ++i) {
	    BuildingCluster clust = (BuildingCluster)clusters.get(i);
	    // Only clusters that are burning can sit on the boundary; a cluster that is not burning
	    // adds neither itself nor its neighbours.
	    if (clust.isBurning()) {
		BuildingCluster[] adj = graph.adjacentClusters(clust);
		boolean added = false;
		for (int j = 0; j < adj.length; ++j) {
		    // A neighbour that is already in the zone is neither boundary nor adjacent; added
		    // makes sure each cluster enters boundaryClusters only once.
		    if (!clusters.contains(adj[j])) {
			if (!added) {
			    boundaryClusters.add(clust);
			    added = true;
			}
			adjClusters.add(adj[j]);
		    }
		}
	    }
	}
	updateBoundary = false;
    }

    /**
       Get the Buildings on the boundary of the FireZone.
       @return An array of boundary Buildings.
    */
    public Building[] getBoundary() {
	if (updateBoundary) updateBoundary();
	ArrayList bound = new ArrayList(50);
	for (int i = 0; i < boundaryClusters.size(); ++i) {
	    ArrayList bs = ((BuildingCluster)boundaryClusters.get(i)).getBuildings();
	    for (int j = 0; j < bs.size(); ++j) {
		if (((Building)bs.get(j)).isOnFire()) bound.add(bs.get(j));
	    }
	}
	Building[] buildings = new Building[bound.size()];
	bound.toArray(buildings);
	return buildings;
    }

    /**
       Get the Buildings on the internal of the FireZone.
       @return An array of internal Buildings.
    */
    public Building[] getInternal() {
	if (updateBoundary) updateBoundary();
	ArrayList intern = new ArrayList(50);
	for (int i = 0; i < clusters.size(); ++i) {
	    BuildingCluster clust = (BuildingCluster)clusters.get(i);
	    if (!boundaryClusters.contains(clust)) {
		ArrayList bs = clust.getBuildings();
		for (int j = 0; j < bs.size(); ++j) {
		    if (((Building)bs.get(j)).isOnFire()) intern.add(bs.get(j));
		}
	    }
	}
	Building[] buildings = new Building[intern.size()];
	intern.toArray(buildings);
	return buildings;
    }

    /**
       Check for an overlap between two FireZones.
       @param zone Another ClusterFireZone.
       @return True iff the two overlap.
    */
    public boolean overlaps(FireZone zone) {
	// Throws ClassCastException when given any other kind of FireZone; merge does the same.
	ClusterFireZone z = (ClusterFireZone)zone;
	for (int i = 0; i < z.clusters.size(); ++i) {
	    // Overlap means the two zones share a whole cluster; sharing only a boundary does not
	    // count.
	    if (clusters.contains(z.clusters.get(i))) {
		return true;
	    }
	}
	return false;
    }

    /**
       Merge two FireZones. Will change the internal of this fire zone but not the other.
       @param zone A FireZone.
       @return This FireZone after merging.
    */
    public FireZone merge(FireZone zone) {
	ClusterFireZone z = (ClusterFireZone)zone;
	for (int i = 0; i < z.clusters.size(); ++i) {
	    if (!clusters.contains(z.clusters.get(i))) {
		clusters.add(z.clusters.get(i));
	    }
	}
	updateBoundary = true;
	return this;
    }

    /**
       Add a BuildingCluster to the FireZone. The boundary is recomputed at the next opportunity.
       @param c A BuildingCluster. Only added if it is adjacent to this FireZone.
    */
    public void addCluster(BuildingCluster c) {
	// Refreshes a stale boundary first, because isAdjacent needs an up-to-date adjClusters.
	if (updateBoundary) updateBoundary();
	if (isAdjacent(c)) {
	    // This adds to clusters, which makes adjClusters stale, so the boundary is marked for
	    // rebuilding.
	    clusters.add(c);
	    updateBoundary = true;
	}
    }

    /**
       Return true iff a cluster is adjacent to this FireZone. A Cluster can be added to a FireZone iff it is adjacent.
       @param c A cluster.
       @return True iff c is adjacent to this FireZone.
    */
    public boolean isAdjacent(BuildingCluster c) {
	if (updateBoundary) updateBoundary();
	return adjClusters.contains(c);
    }

    /**
       Have the ClusterFireZone recheck the boundary and internal states of all the buildings at the next opportunity.
    */
    public void validateBoundary() {
	updateBoundary = true;
    }

    /**
       Hook for rechecking the burning buildings; does nothing here.
    */
    public void validateBuildings() {
    }
}
