package rescue.path;

import rescuecore.RescueObject;

/**
   The goal of reaching one object.
*/
public class RescueObjectGoal implements Goal
{
    private RescueObject target;

    /**
       Construct a RescueObjectGoal.
       @param target The object to reach.
    */
    public RescueObjectGoal(RescueObject target)
    {
	this.target = target;
    }

    @Override
    public boolean isGoal(RescueObject o)
    {
	// Identity, not equals.
	return o == target;
    }
}
