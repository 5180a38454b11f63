package rescue.agents.state;

import rescuecore.objects.Road;

/**
   A state that will clear a road. A road is clear only when it has no blockage at all.
*/
public class TotalClearState extends ClearState
{
    /**
       Construct a TotalClearState.
       @param agent The StateAgent to use.
    */
    public TotalClearState(StateAgent agent)
    {
	super(agent);
    }

    /**
       The road is clear iff it is not blocked at all.
       @param r The road to check.
       @return Whether <b>r</b> is clear.
    */
    public boolean isClear(Road r)
    {
	// Any blockage at all counts as not clear, even one that leaves free lines.
	return !r.isBlocked();
    }
}
