/*
 * Runs A*, Dijkstra and the reachable A* on the sample map with different cost functions,
 * heuristics and goals. A plan is an array of object IDs from the start to the goal, alternating
 * nodes and roads. It is empty when the start already meets the goal and null when no route
 * exists. setUp reads a fresh map before each test and measures the spacing s.
 */
package rescue.path;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   Planners on the sample map: a 3x3 grid of nodes 1..9, road 17 (2-5) with no free lines, road
   13 (5-6) partly blocked.
*/
public class SearchTest
{
    private Memory mem;
    /** The grid spacing, also the length of every road. */
    private int s;
    private CostFunction length = new LengthCostFunction();
    /**
     * Lengths chained with NoBlockageCostFunction; the tests show this chain refuses road 17,
     * which has no free lines.
     */
    private CostFunction noBlock = new ChainedCostFunction().append(length).append(new NoBlockageCostFunction());

    @Before
    public void setUp() throws Exception
    {
	mem = sim.MapReader.read(new File("stubs/sim/sample.map"));
	s = (int)mem.getDistance(o(1), o(2));
    }

    private RescueObject o(int id)
    {
	return mem.lookup(id);
    }

    private ManhattenHeuristic toward(int id)
    {
	ManhattenHeuristic h = new ManhattenHeuristic();
	h.setTarget(o(id));
	return h;
    }

    private CostFunction without(CostFunction c, int... ids)
    {
	DisallowObjectCostFunction dis = new DisallowObjectCostFunction();
	dis.disallow(null);
	for (int id : ids)
	{
	    dis.disallow(o(id));
	}
	return new ChainedCostFunction().append(c).append(dis);
    }

    private int[] astar(CostFunction c, int from, int to)
    {
	// The 0 is the position along the start object; blockedStartRoad uses it for starts partway
	// down road 17.
	return new AStarSearch(toward(to), c).plan(o(from), 0, new RescueObjectGoal(o(to)), mem);
    }

    @Test
    public void costsAndEstimates()
    {
	// Road 10 costs one spacing, entering node 2 from road 10 costs nothing, and building 31 costs
	// its straight-line distance from node 2.
	assertEquals(s, length.cost(o(1), o(10), mem), 0);
	assertEquals(mem.getDistance(o(2), o(31)), length.cost(o(2), o(31), mem), 0);
	assertEquals(0, length.cost(o(10), o(2), mem), 0);
	// Node 1 to node 9 is 2s across plus 2s down, so 4s. NearHeuristic with radius s gives 3s.
	// Node 8 is one spacing from node 9, inside radius 2s, so it gets 0.
	assertEquals(4 * s, toward(9).estimate(o(1), mem), 0);
	assertEquals(3 * s, new NearHeuristic(s, toward(9)).estimate(o(1), mem), 0);
	assertEquals(0, new NearHeuristic(2 * s, toward(9)).estimate(o(8), mem), 0);
    }

    @Test
    public void shortestRouteByLength()
    {
	int[] expected = {1, 10, 2, 11, 3};
	assertArrayEquals(expected, astar(length, 1, 3));
	assertArrayEquals(expected, new DijkstraSearch(length).plan(o(1), 0, new RescueObjectGoal(o(3)), mem));
	// The nearest of several goals: building 31 off node 2 beats the refuge off node 9.
	Goal any = new RescueObjectsGoal(Arrays.asList(o(45), o(31)));
	assertArrayEquals(new int[] {1, 10, 2, 31}, new DijkstraSearch(length).plan(o(1), 0, any, mem));
    }

    @Test
    public void roadWithoutFreeLinesOnlyWhenAllowed()
    {
	assertArrayEquals(new int[] {2, 17, 5}, astar(length, 2, 5));
	int[] around = astar(noBlock, 2, 5);
	// Refusing road 17 forces a detour of three roads and four nodes.
	assertEquals(7, around.length);
	for (int id : around)
	{
	    assertTrue(id != 17);
	}
    }

    @Test
    public void disallowedObjectAvoided()
    {
	// With node 2 forbidden, the route runs down to node 4 and then along through nodes 5 and 6.
	assertArrayEquals(new int[] {1, 16, 4, 12, 5, 13, 6, 18, 3}, astar(without(length, 2), 1, 3));
    }

    @Test
    public void emptyAtGoalNullWhenUnreachable()
    {
	assertArrayEquals(new int[0], astar(length, 1, 1));
	// Forbidding nodes 2 and 4 leaves node 1 with no route to node 9.
	assertNull(astar(without(length, 2, 4), 1, 9));
    }

    @Test
    public void nearGoals()
    {
	// Building 30 lies near building 33 but NearBuildingGoal keeps the agent in the street.
	PathPlanner p = new AStarSearch(new NearHeuristic(s / 2, toward(33)), length);
	// NearGoal accepts building 30 because it lies within s/2 of building 33; NearBuildingGoal
	// below stops on a road instead.
	assertArrayEquals(new int[] {1, 30}, p.plan(o(1), 0, new NearGoal(o(33), s / 2, mem), mem));
	int[] street = p.plan(o(1), 0, new NearBuildingGoal(o(33), s / 2, mem), mem);
	assertTrue(o(street[street.length - 1]).isRoad());
	assertEquals(4, street.length);
    }

    @Test
    public void nearLocationsEndsOnTargetWithinDistance()
    {
	// Road 10 is a target but far from node 9; road 21 is near node 9 but no target.
	List targets = Arrays.asList(o(10), o(13), o(15));
	Heuristic h = new NearHeuristic(s * 4 / 5, toward(9));
	int[] path = new AStarSearch(h, length).plan(o(1), 0, new NearLocationsGoal(targets, o(9), s * 4 / 5, mem), mem);
	assertEquals(1, path[0]);
	// The path ends on road 15, not on roads 10 or 13, although all three are targets.
	assertEquals(15, path[path.length - 1]);
    }

    @Test
    public void reachableReportsBuildingsAndBlockages()
    {
	Set buildings = new HashSet(Arrays.asList("kept"));
	List blockages = new ArrayList(Arrays.asList("kept"));
	// The collections passed in are added to, not replaced: the entries already in them stay.
	int[] path = new ReachableAStarSearch(toward(6), without(length, 3)).plan(o(2), 0, new RescueObjectGoal(o(6)), mem, buildings, blockages);
	assertArrayEquals(new int[] {2, 17, 5, 13, 6}, path);
	assertEquals(Arrays.asList("kept", o(13), o(17)), blockages);
	assertEquals(new HashSet(Arrays.asList("kept", o(31), o(34), o(36), o(42))), buildings);
    }

    @Test
    public void blockedStartRoad()
    {
	// On road 17 near node 2: crossing to node 5 costs the road's length and needs blocked roads.
	Goal either = new RescueObjectsGoal(Arrays.asList(o(5), o(31)));
	// From s/10 along road 17, building 31 via node 2 is the nearer goal; from 9s/10, node 5 at
	// the road's far end is nearer.
	assertArrayEquals(new int[] {17, 2, 31}, new DijkstraSearch(length).plan(o(17), s / 10, either, mem));
	assertArrayEquals(new int[] {17, 5}, new DijkstraSearch(length).plan(o(17), s * 9 / 10, either, mem));
	assertArrayEquals(new int[] {17, 5}, new AStarSearch(toward(5), length).plan(o(17), s / 10, new RescueObjectGoal(o(5)), mem));
	// Without blocked roads the planner backs out through node 2 and goes round, eight IDs in all.
	int[] around = new AStarSearch(toward(5), noBlock).plan(o(17), s / 10, new RescueObjectGoal(o(5)), mem);
	assertEquals(8, around.length);
	assertEquals(2, around[1]);
    }
}
