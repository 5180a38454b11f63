/*
 * Tests BasicClusterGraph, which groups the sample map's buildings into one cluster per block,
 * links clusters that share a road, and tells listeners when fires start and stop in a cluster.
 * Each test reads the map afresh. The last two tests add objects to memory and then build a new
 * graph, so that graph sees the additions. Setting fieryness on a building in memory is enough to
 * produce events; no further call on the graph is needed.
 */
package rescue.reasoning.cluster;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import rescuecore.Memory;
import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.objects.Building;
import rescuecore.objects.Node;
import rescuecore.objects.Road;

public class BasicClusterGraphTest {
    private Memory memory;
    private BasicClusterGraph graph;

    @Before
    public void setUp() throws Exception {
        memory = sim.MapReader.read(new File("stubs/sim/sample.map"));
        graph = new BasicClusterGraph(memory);
    }

    private static BuildingCluster cluster(BasicClusterGraph g, Memory m, int building) {
        return g.getCluster((Building)m.lookup(building));
    }

    private static HashSet<Integer> ids(BuildingCluster c) {
        HashSet<Integer> ids = new HashSet<Integer>();
        for (Object b : c.getBuildings()) {
            ids.add(((Building)b).getID());
        }
        return ids;
    }

    @Test
    public void eachBlockIsOneCluster() {
        assertEquals(4, graph.getClusters().length);
        // Blocks run 30-33, 34-37, 38-41 and 42-45, and each building's cluster is its whole
        // block.
        for (int first = 30; first < 46; first += 4) {
            HashSet<Integer> block = new HashSet<Integer>(List.of(first, first + 1, first + 2, first + 3));
            assertEquals(block, ids(cluster(graph, memory, first)));
        }
    }

    @Test
    public void clustersSharingARoadAreAdjacent() {
        // The cluster of building 30 borders those of 34 and 38, but not the cluster of 42.
        List<BuildingCluster> adj = List.of(graph.adjacentClusters(cluster(graph, memory, 30)));
        assertEquals(2, adj.size());
        assertTrue(adj.contains(cluster(graph, memory, 34)));
        assertTrue(adj.contains(cluster(graph, memory, 38)));
        assertFalse(adj.contains(cluster(graph, memory, 42)));
    }

    @Test
    public void fireInAClusterIsTold() {
        final List<Integer> events = new ArrayList<Integer>();
        final BuildingCluster c = cluster(graph, memory, 42);
        graph.addClusterListener(new ClusterListener() {
                public void clusterChanged(ClusterEvent e) {
                    // Every event must name the cluster of buildings 42 to 45.
                    assertSame(c, e.getCluster());
                    events.add(e.getType());
                }
            });
        Building b43 = (Building)memory.lookup(43);
        Building b44 = (Building)memory.lookup(44);
        // Here fieryness 1 or 2 burns and 5 counts as doused. The first fire gives STARTED_BURNING
        // and a second burning building gives NEW_BURNING. The first building doused gives
        // NEW_DOUSED and the last one doused gives STOPPED_BURNING.
        b43.setFieryness(1, 1, RescueConstants.SOURCE_SENSE);
        assertTrue(c.isBurning());
        b44.setFieryness(2, 2, RescueConstants.SOURCE_SENSE);
        assertEquals(List.of(c), List.of(graph.burningClusters()));
        b43.setFieryness(5, 3, RescueConstants.SOURCE_SENSE);
        b44.setFieryness(5, 4, RescueConstants.SOURCE_SENSE);
        assertFalse(c.isBurning());
        assertEquals(0, graph.burningClusters().length);
        assertEquals(List.of(ClusterEvent.STARTED_BURNING, ClusterEvent.NEW_BURNING,
                             ClusterEvent.NEW_DOUSED, ClusterEvent.STOPPED_BURNING), events);
    }

    @Test
    public void fireOutsideEveryBlockTellsNoCluster() {
        // Building 46 stands at 140000, 140000 and is entered from node 9, outside every block.
        Building b46 = new Building(46, RescueConstants.TYPE_BUILDING);
        b46.setX(140000, 0, 0);
        b46.setY(140000, 0, 0);
        b46.setEntrances(new int[] {9}, 0, 0);
        memory.add(b46, 0, RescueConstants.SOURCE_UPDATE);
        // The new graph is built after building 46 is in memory, and it gives 46 no cluster.
        BasicClusterGraph g = new BasicClusterGraph(memory);
        assertNull(g.getCluster(b46));
        final List<ClusterEvent> events = new ArrayList<ClusterEvent>();
        g.addClusterListener(new ClusterListener() {
                public void clusterChanged(ClusterEvent e) {
                    events.add(e);
                }
            });
        b46.setFieryness(1, 1, RescueConstants.SOURCE_SENSE);
        b46.setFieryness(5, 2, RescueConstants.SOURCE_SENSE);
        // Neither igniting nor dousing building 46 reaches the listener.
        assertTrue(events.isEmpty());
    }

    /**
       Node 1 loses its building, so only two roads turn at it; a dead-end street with a building
       at its end runs from node 5 into the first block through a node where it goes straight on.
    */
    @Test
    public void bentCornersAndDeadEndsKeepTheirBuildings() {
        // Node 2's x coordinate gives the grid spacing s.
        int s = ((Node)memory.lookup(2)).getX();
        Building b30 = (Building)memory.lookup(30);
        // Building 30 now enters from node 2, which leaves node 1 without a building.
        b30.setEntrances(new int[] {2}, 0, RescueConstants.SOURCE_UPDATE);
        Node n90 = new Node(90);
        Node n91 = new Node(91);
        Road r92 = new Road(92);
        Road r93 = new Road(93);
        Building b94 = new Building(94, RescueConstants.TYPE_BUILDING);
        // Nodes 90 and 91 sit at 4/5 and 3/5 of s on the line x = y. Roads 92 and 93 run from node
        // 5 through node 90 to node 91, and building 94 at s/2 is entered from node 91.
        n90.setX(s * 4 / 5, 0, 0);
        n90.setY(s * 4 / 5, 0, 0);
        n91.setX(s * 3 / 5, 0, 0);
        n91.setY(s * 3 / 5, 0, 0);
        r92.setHead(5, 0, 0);
        r92.setTail(90, 0, 0);
        r93.setHead(90, 0, 0);
        r93.setTail(91, 0, 0);
        b94.setX(s / 2, 0, 0);
        b94.setY(s / 2, 0, 0);
        b94.setEntrances(new int[] {91}, 0, 0);
        RescueObject[] added = {n90, n91, r92, r93, b94};
        for (RescueObject o : added) {
            memory.update(o, 0, RescueConstants.SOURCE_UPDATE);
        }
        BasicClusterGraph g = new BasicClusterGraph(memory);
        // There are still four clusters: building 94 at the dead end joins the block of 30 rather
        // than forming a cluster of its own.
        assertEquals(4, g.getClusters().length);
        assertEquals(new HashSet<Integer>(List.of(30, 31, 32, 33, 94)), ids(cluster(g, memory, 31)));
    }
}
