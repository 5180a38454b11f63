package rescue.path;

import java.util.Collection;

import rescuecore.RescueObject;

/**
   The goal of reaching any of a collection of objects.
*/
public class RescueObjectsGoal implements Goal
{
    private Collection targets;

    /**
       Construct a RescueObjectsGoal.
       @param targets The objects, any of which may be reached.
    */
    public RescueObjectsGoal(Collection targets)
    {
	this.targets = targets;
    }

    @Override
    public boolean isGoal(RescueObject o)
    {
	// Uses the collection's own contains.
	return targets.contains(o);
    }
}
