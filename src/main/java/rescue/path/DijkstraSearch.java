package rescue.path;

/**
   Dijkstra's search: A* without a heuristic.
*/
public class DijkstraSearch extends AStarSearch
{
    /**
       Construct a DijkstraSearch.
       @param cost The cost of each step.
    */
    public DijkstraSearch(CostFunction cost)
    {
	// With no heuristic every estimate is 0.
	super(null, cost);
    }
}
