package rescue.path;

import java.util.Collection;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   The goal of reaching any of a collection of objects that lies within a distance of a location.
*/
public class NearLocationsGoal implements Goal
{
    private Collection targets;
    private RescueObject location;
    private int distance;
    private Memory memory;

    /**
       Construct a NearLocationsGoal.
       @param targets The objects that may be reached.
       @param location The location the reached object must be near.
       @param distance The largest distance from <b>location</b>.
       @param memory The memory to measure distances in.
    */
    public NearLocationsGoal(Collection targets, RescueObject location, int distance, Memory memory)
    {
	this.targets = targets;
	this.location = location;
	this.distance = distance;
	this.memory = memory;
    }

    @Override
    public boolean isGoal(RescueObject o)
    {
	// Both must hold, so empty targets means nothing is a goal.
	return targets.contains(o) && memory.getDistance(o, location) <= distance;
    }
}
