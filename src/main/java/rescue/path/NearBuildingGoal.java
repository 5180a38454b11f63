package rescue.path;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   The goal of reaching a node or road within a distance of a building's centre, so the agent
   stays in the street.
*/
public class NearBuildingGoal implements Goal
{
    private RescueObject building;
    private int distance;
    private Memory memory;

    /**
       Construct a NearBuildingGoal.
       @param building The building to get near.
       @param distance The largest distance from the centre of <b>building</b>.
       @param memory The memory to measure distances in.
    */
    public NearBuildingGoal(RescueObject building, int distance, Memory memory)
    {
	this.building = building;
	this.distance = distance;
	this.memory = memory;
    }

    @Override
    public boolean isGoal(RescueObject o)
    {
	return (o.isNode() || o.isRoad()) && memory.getDistance(o, building) <= distance;
    }
}
