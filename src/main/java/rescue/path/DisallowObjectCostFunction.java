package rescue.path;

import java.util.HashSet;
import java.util.Set;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   Forbids entering disallowed objects.
*/
public class DisallowObjectCostFunction implements CostFunction
{
    private Set<RescueObject> disallowed = new HashSet<RescueObject>();

    /**
       Disallow an object.
       @param o The object no step may enter. Null disallows nothing.
    */
    public void disallow(RescueObject o)
    {
	disallowed.add(o);
    }

    @Override
    public double cost(RescueObject from, RescueObject to, Memory memory)
    {
	// Allowed steps add 0, so this only matters inside a ChainedCostFunction.
	return disallowed.contains(to) ? Double.POSITIVE_INFINITY : 0;
    }
}
