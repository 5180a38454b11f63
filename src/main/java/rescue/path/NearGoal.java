package rescue.path;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   The goal of reaching any object within a distance of a target.
*/
public class NearGoal implements Goal
{
    private RescueObject target;
    private int distance;
    private Memory memory;

    /**
       Construct a NearGoal.
       @param target The object to get near.
       @param distance The largest distance from <b>target</b>.
       @param memory The memory to measure distances in.
    */
    public NearGoal(RescueObject target, int distance, Memory memory)
    {
	this.target = target;
	this.distance = distance;
	this.memory = memory;
    }

    @Override
    public boolean isGoal(RescueObject o)
    {
	// The bound is inclusive: with distance 0, only objects at distance 0 count.
	return memory.getDistance(o, target) <= distance;
    }
}
