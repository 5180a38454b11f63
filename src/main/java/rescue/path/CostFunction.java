package rescue.path;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   The cost of stepping from an object into a neighbour.
*/
public interface CostFunction
{
    /**
       The cost of a step.
       @param from The object stepped out of.
       @param to The neighbour stepped into.
       @param memory The memory holding both.
       @return The cost, or Double.POSITIVE_INFINITY if the step is not allowed.
    */
    double cost(RescueObject from, RescueObject to, Memory memory);
}
