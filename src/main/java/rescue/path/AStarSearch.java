package rescue.path;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import rescuecore.Memory;
import rescuecore.RescueObject;
import rescuecore.objects.Node;
import rescuecore.objects.Road;

/**
   A* search over the road graph of a memory. This class holds the search shared by every planner
   in this package.
*/
public class AStarSearch implements PathPlanner
{
    private Heuristic heuristic;
    private CostFunction cost;

    /**
       Construct an AStarSearch.
       @param heuristic The estimate of the cost left, or null for none.
       @param cost The cost of each step.
    */
    public AStarSearch(Heuristic heuristic, CostFunction cost)
    {
	this.heuristic = heuristic;
	this.cost = cost;
    }

    @Override
    public int[] plan(RescueObject start, int positionExtra, Goal goal, Memory memory)
    {
	return search(start, positionExtra, goal, memory, null, null);
    }

    /**
       The search. Collections that are null are not filled.
    */
    int[] search(RescueObject start, int positionExtra, Goal goal, Memory memory, Set reachableBuildings, List reachedBlockages)
    {
	Map<RescueObject, Double> best = new HashMap<RescueObject, Double>();
	Map<RescueObject, RescueObject> parent = new HashMap<RescueObject, RescueObject>();
	Set<RescueObject> closed = new HashSet<RescueObject>();
	PriorityQueue<Entry> open = new PriorityQueue<Entry>();
	// The start costs nothing to reach.
	open.add(new Entry(start, 0, estimate(start, memory)));
	while (!open.isEmpty())
	{
	    Entry e = open.poll();
	    RescueObject o = e.object;
	    // An object may sit in the queue several times. Only its first poll, the one with the
	    // lowest f, is expanded; later polls are skipped.
	    if (!closed.add(o))
	    {
		continue;
	    }
	    // Buildings count when expanded, not when first seen as neighbours.
	    if (reachableBuildings != null && o.isBuilding())
	    {
		reachableBuildings.add(o);
	    }
	    // The goal is tested when an object is expanded, not when it is queued, so a cheaper path
	    // found later can still win.
	    if (goal.isGoal(o))
	    {
		return path(o, start, parent, reachedBlockages);
	    }
	    RescueObject[] next = memory.findNeighbours(o);
	    for (int i = 0; i < next.length; ++i)
	    {
		RescueObject n = next[i];
		if (closed.contains(n))
		{
		    continue;
		}
		double step;
		// Leaving a blocked start road through its blockage costs what entering the road costs.
		if (o == start && o.isRoad() && !memory.canPass((Road)o, positionExtra, (Node)n))
		{
		    // The step is costed the other way round, as if entering the start road from n.
		    step = cost.cost(n, o, memory);
		}
		else
		{
		    step = cost.cost(o, n, memory);
		}
		double g = e.g + step;
		Double old = best.get(n);
		// Forbidden steps and paths no cheaper than one already known are dropped. An improved
		// path adds a new entry and leaves the old one queued.
		if (g == Double.POSITIVE_INFINITY || (old != null && old <= g))
		{
		    continue;
		}
		best.put(n, g);
		parent.put(n, o);
		open.add(new Entry(n, g, g + estimate(n, memory)));
	    }
	}
	return null;
    }

    private double estimate(RescueObject o, Memory memory)
    {
	return heuristic == null ? 0 : heuristic.estimate(o, memory);
    }

    private static int[] path(RescueObject end, RescueObject start, Map<RescueObject, RescueObject> parent, List reachedBlockages)
    {
	// Reached without moving: an empty path, not null.
	if (end == start)
	{
	    return new int[0];
	}
	LinkedList<RescueObject> objects = new LinkedList<RescueObject>();
	// Walking back from the end adds the blockage nearest the start last.
	for (RescueObject o = end; o != null; o = parent.get(o))
	{
	    objects.addFirst(o);
	    if (reachedBlockages != null && o.isRoad() && ((Road)o).isBlocked())
	    {
		reachedBlockages.add(o);
	    }
	}
	int[] ids = new int[objects.size()];
	int i = 0;
	for (RescueObject o : objects)
	{
	    ids[i++] = o.getID();
	}
	return ids;
    }

    private static class Entry implements Comparable<Entry>
    {
	private RescueObject object;
	private double g;
	private double f;

	Entry(RescueObject object, double g, double f)
	{
	    this.object = object;
	    this.g = g;
	    this.f = f;
	}

	public int compareTo(Entry other)
	{
	    // Entries with equal f come out in no set order.
	    return Double.compare(f, other.f);
	}
    }
}
