package rescue.path;

import rescuecore.Memory;
import rescuecore.RescueObject;
import rescuecore.objects.Road;

/**
   Costs by length: entering a road costs its length, entering a building the distance from where
   it is entered, entering a node nothing.
*/
public class LengthCostFunction implements CostFunction
{
    @Override
    public double cost(RescueObject from, RescueObject to, Memory memory)
    {
	if (to.isRoad())
	{
	    return ((Road)to).getLength();
	}
	if (to.isBuilding())
	{
	    // The cost of entering a building depends on where it is entered from.
	    return memory.getDistance(from, to);
	}
	return 0;
    }
}
