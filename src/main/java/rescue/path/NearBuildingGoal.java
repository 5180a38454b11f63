package rescue.path;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   The goal of reaching a node or road within a distance of a building's centre, so the agent
   stays in the street.
*/
public class NearBuildingGoal extends NearGoal
{
    /**
       Construct a NearBuildingGoal.
       @param building The building to get near.
       @param distance The largest distance from the centre of <b>building</b>.
       @param memory The memory to measure distances in.
    */
    public NearBuildingGoal(RescueObject building, int distance, Memory memory)
    {
	super(building, distance, memory);
    }

    @Override
    public boolean isGoal(RescueObject o)
    {
	// The type is checked first, so no building is ever a goal, not even the target building.
	return (o.isNode() || o.isRoad()) && super.isGoal(o);
    }
}
