package rescue.agents.state;

import rescuecore.RescueObject;
import rescuecore.commands.Command;
import rescuecore.objects.Building;

/**
   A state for extinguishing buildings.
*/
public class ExtinguishState extends AbstractState
{
    /**
       Construct an ExtinguishState.
       @param agent The StateAgent to use.
    */
    public ExtinguishState(StateAgent agent)
    {
	super(agent);
    }

    /**
       Set the target building.
       @param target The Building to extinguish.
    */
    public void setTarget(Building target)
    {
	this.target = target;
    }

    @Override
    public Command execute()
    {
	// The agent's own object is looked up in memory to get the coordinates sent with the command.
	RescueObject ag = mem.lookup(agent.getID());
	int[] xy = mem.getXY(ag);
	// The target must be set before execute. Unlike completeImpl, this path has no null check.
	return Command.EXTINGUISH(agent.getID(), target.getID(), mem.getAngle(ag, target), xy[0], xy[1]);
    }

    @Override
    public int endTime()
    {
	return startTime+10;
    }

    /**
       Tests if this state is complete. Doing so requires knowing if the target is still on fire.
       @return -2 if no target or the target is out of range, -1 if the target is still on fire, 0 otherwise.
    */
    public int completeImpl()
    {
	if (target == null)
	{
	    return -2;
	}
	// A target farther than 30000.0 distance units is reported the same as no target at all.
	if (mem.getDistance(agent.getLocation(), target) > 30000.0)
	{
	    return -2;
	}
	// Fieryness 1 to 3 counts as still burning. Every other value, 0 included, reports done.
	if (target.isOnFire())
	{
	    return -1;
	}
	return 0;
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer("Extinguish (");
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

    private Building target;
}
