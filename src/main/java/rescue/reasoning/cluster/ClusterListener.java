package rescue.reasoning.cluster;

/**
   A ClusterListener is notified of state changes in clusters.
*/
public interface ClusterListener {
    /**
     * This is called from inside the graph's locked listener loop, on the thread that delivered
     * the memory change.
     */
    void clusterChanged(ClusterEvent e);
}
