package rescue.path;

import rescuecore.RescueObject;

/**
   Where a search may end.
*/
public interface Goal
{
    /**
       Does an object meet this goal?
       @param o The object.
       @return True if a path may end at <b>o</b>.
    */
    boolean isGoal(RescueObject o);
}
