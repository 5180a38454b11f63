package rescue.path;

import rescuecore.Memory;
import rescuecore.RescueObject;
import rescuecore.objects.Road;

/**
   Forbids entering a road with no free lines.
*/
public class NoBlockageCostFunction implements CostFunction
{
    @Override
    public double cost(RescueObject from, RescueObject to, Memory memory)
    {
	// Other objects and roads with free lines add 0.
	if (to.isRoad() && !((Road)to).hasFreeLines())
	{
	    return Double.POSITIVE_INFINITY;
	}
	return 0;
    }
}
