package rescue.path;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   An estimate of the cost left from an object to the goal.
*/
public interface Heuristic
{
    /**
       Estimate the cost left.
       @param o The object.
       @param memory The memory holding <b>o</b>.
       @return The estimated cost from <b>o</b> to the goal.
    */
    double estimate(RescueObject o, Memory memory);
}
