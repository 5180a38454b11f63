package rescue.path;

import java.util.List;
import java.util.Set;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   Plans a path and reports the buildings the search reached and the blockages on the path.
*/
public interface ReachablePathPlanner
{
    /**
       Plan a path. The collections are added to, never cleared.
       @param start The object the agent is in or on.
       @param positionExtra The agent's distance along <b>start</b> when it is a road.
       @param goal The goal to reach.
       @param memory The memory holding the road graph.
       @param reachableBuildings Gets every building the search expanded.
       @param reachedBlockages Gets the blocked roads on the returned path, the one nearest <b>start</b> last.
       @return As {@link PathPlanner#plan}.
    */
    int[] plan(RescueObject start, int positionExtra, Goal goal, Memory memory, Set reachableBuildings, List reachedBlockages);
}
