package rescue.path;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   Another heuristic less a distance, for goals that end within that distance of a target.
*/
public class NearHeuristic implements Heuristic
{
    private int distance;
    private Heuristic heuristic;

    /**
       Construct a NearHeuristic.
       @param distance The distance to take off.
       @param heuristic The heuristic to take it off.
    */
    public NearHeuristic(int distance, Heuristic heuristic)
    {
	this.distance = distance;
	this.heuristic = heuristic;
    }

    @Override
    public double estimate(RescueObject o, Memory memory)
    {
	// Clamped at 0. Example: an estimate of 500 with distance 300 gives 200; an estimate of 200
	// gives 0.
	return Math.max(0, heuristic.estimate(o, memory) - distance);
    }
}
