package rescue.agents.state;

import rescuecore.RescueObject;
import rescuecore.commands.Command;
import rescuecore.objects.Road;

/**
   An abstract generic state that will clear a road.
*/
public abstract class ClearState extends AbstractState
{
    /**
       Construct a ClearState.
       @param agent The StateAgent to use.
    */
    public ClearState(StateAgent agent)
    {
	super(agent);
    }

    /**
       Decide whether a road is clear.
       @param r The Road to check.
       @return True if <b>r</b> is clear, false otherwise.
    */
    public abstract boolean isClear(Road r);

    @Override
    public Command execute()
    {
	// The clear command targets the agent's current position, the same ID completeImpl looks up to
	// judge success.
	return Command.CLEAR(agent.getID(), agentPosition());
    }
    
    @Override
    public int endTime()
    {
	// A clear is given three time steps from the start before the state counts as overdue.
	return startTime+3;
    }

    /**
       Tests if this state is complete. Completion means the road the agent is on is clear.
       @return -2 if the agent is not on a road, -1 if not finished yet, 0 if the road is clear.
    */
    @Override
    public int completeImpl()
    {
	// If the lookup finds nothing for the position, the result is the same -2 as standing off a
	// road.
	RescueObject o = mem.lookup(agent.getPosition());
	if (o != null && o.isRoad())
	{
	    Road target = (Road)o;
	    if (isClear(target))
	    {
		return 0;
	    }
	    else
	    {
		return -1;
	    }
	}
	else
	{
	    return -2;
	}
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer("Clear (");
	// Any status outside -2..0 leaves the brackets empty.
	switch (status)
	{
	case -2:
	    sb.append("no target");
	    break;
	case -1:
	    sb.append("incomplete");
	    break;
	case 0:
	    sb.append("complete");
	    break;
	}
	sb.append(")");
	return sb.toString();
    }
}
