package rescue.path;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   Plans a path through the road graph of a memory.
*/
public interface PathPlanner
{
    /**
       Plan a path.
       @param start The object the agent is in or on.
       @param positionExtra The agent's distance along <b>start</b> when it is a road.
       @param goal The goal to reach.
       @param memory The memory holding the road graph.
       @return The ids from <b>start</b> (included) to the first object meeting <b>goal</b>, an empty array if <b>start</b> meets it, or null if nothing reachable meets it.
    */
    int[] plan(RescueObject start, int positionExtra, Goal goal, Memory memory);
}
