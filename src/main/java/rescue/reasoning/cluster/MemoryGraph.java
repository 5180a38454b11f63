package rescue.reasoning.cluster;

import rescuecore.event.MemoryListener;
import rescuecore.objects.Building;

/**
   This graph stores abstract model of clusters.
*/
public interface MemoryGraph extends MemoryListener {
    /**
       Find out what clusters are on fire.
       @return Array of clusters that are on fire.
    */
    BuildingCluster[] burningClusters();

    /**
       Find out what clusters surround a specifed cluster.
       @param b Cluster to get adjacency from.
       @return Array of clusters that are adjacent.
    */
    BuildingCluster[] adjacentClusters(BuildingCluster b);

    /**
       Find out what clusters exist.
       @return Array of clusters.
    */
    BuildingCluster[] getClusters();

    /**
       Find what cluster a building is in.
       @param b A Building object.
    */
    BuildingCluster getCluster(Building b);

    /**
       Add a ClusterListener.
       @param l A clusterListener. If l is already listening, this method does nothing.
    */
    void addClusterListener(ClusterListener l);
}
