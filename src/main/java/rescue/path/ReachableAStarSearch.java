package rescue.path;

import java.util.List;
import java.util.Set;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   A* search that also reports the buildings it reached and the blockages on its path.
*/
public class ReachableAStarSearch extends AStarSearch implements ReachablePathPlanner
{
    /**
       Construct a ReachableAStarSearch.
       @param heuristic The estimate of the cost left.
       @param cost The cost of each step.
    */
    public ReachableAStarSearch(Heuristic heuristic, CostFunction cost)
    {
	super(heuristic, cost);
    }

    @Override
    public int[] plan(RescueObject start, int positionExtra, Goal goal, Memory memory, Set reachableBuildings, List reachedBlockages)
    {
	// The collections are passed through, so the search fills them.
	return search(start, positionExtra, goal, memory, reachableBuildings, reachedBlockages);
    }
}
