package rescue.agents.state;

import rescuecore.objects.Road;

/**
   An state that will clear a road. A road is clear if it has any free lines at all.
*/
public class PartialClearState extends ClearState
{
    /**
       Construct a PartialClearState.
       @param agent The StateAgent to use.
    */
    public PartialClearState(StateAgent agent)
    {
	super(agent);
    }

    /**
       The road is clear iff it has any free lines.
       @param r The road to check.
       @return Whether <b>r</b> is clear.
    */
    public boolean isClear(Road r)
    {
	// A single free line is enough, so the clear finishes as soon as the road is partly passable.
	return r.hasFreeLines();
    }
}
