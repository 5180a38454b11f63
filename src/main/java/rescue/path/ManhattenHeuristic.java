package rescue.path;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   The Manhattan distance from an object to a target.
*/
public class ManhattenHeuristic implements Heuristic
{
    private RescueObject target;

    /**
       Set the target.
       @param target The object distances are measured to.
    */
    public void setTarget(RescueObject target)
    {
	this.target = target;
    }

    @Override
    public double estimate(RescueObject o, Memory memory)
    {
	int[] a = memory.getXY(o);
	int[] b = memory.getXY(target);
	// Doubles keep the differences from overflowing. Example: (0,0) to (3,−4) gives 7. setTarget
	// must be called first.
	return Math.abs((double)a[0] - b[0]) + Math.abs((double)a[1] - b[1]);
    }
}
