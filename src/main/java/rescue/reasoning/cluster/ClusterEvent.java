/*
 * Pairs a cluster with one of the four type codes below; both are fixed when the event is
 * constructed.
 */
package rescue.reasoning.cluster;

/**
   A ClusterEvent carries information about a change in cluster state.
*/
public class ClusterEvent {
    /**
     * NEW_BURNING and NEW_DOUSED are sent for a cluster that was already burning.
     */
    public static final int STARTED_BURNING = 0;
    public static final int STOPPED_BURNING = 1;
    public static final int NEW_BURNING = 2;
    public static final int NEW_DOUSED = 3;

    private BuildingCluster c;
    private int type;

    public ClusterEvent(BuildingCluster c, int type) {
	this.c = c;
	this.type = type;
    }

    public BuildingCluster getCluster() {
	return c;
    }

    public int getType() {
	return type;
    }
}
