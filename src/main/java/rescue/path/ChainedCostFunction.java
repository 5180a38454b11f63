package rescue.path;

import java.util.ArrayList;
import java.util.List;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   The sum of other cost functions.
*/
public class ChainedCostFunction implements CostFunction
{
    private List<CostFunction> parts = new ArrayList<CostFunction>();

    /**
       Add a cost function to the sum.
       @param f The cost function.
       @return This chain.
    */
    public ChainedCostFunction append(CostFunction f)
    {
	parts.add(f);
	return this;
    }

    @Override
    public double cost(RescueObject from, RescueObject to, Memory memory)
    {
	// An empty chain costs 0 for every step. A single infinite part makes the sum infinite.
	double sum = 0;
	for (CostFunction f : parts)
	{
	    sum += f.cost(from, to, memory);
	}
	return sum;
    }
}
