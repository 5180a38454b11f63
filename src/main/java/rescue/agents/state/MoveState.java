package rescue.agents.state;

import rescuecore.Handy;
import rescuecore.RescueObject;
import rescuecore.commands.Command;
import rescuecore.objects.Node;
import rescuecore.objects.Road;

/**
   A state that will allow an agent to follow a path. The path is set with setPath. If the agent is in (at least) the centre of the last position on the path the state will complete.
*/
public class MoveState extends AbstractState
{
    /**
       Construct a MoveState.
       @param agent The StateAgent to use.
    */
    public MoveState(StateAgent agent)
    {
	super(agent);
    }

    /**
       Set the path.
       @param path The path.
       @param ignoreBlock Whether blocked roads should be ignored when checking for completion.
    */
    public void setPath(int[] path, boolean ignoreBlock)
    {
	// Starting prev at -1 means no ID matches, so the first check after a new path cannot report a
	// traffic jam before any move is issued.
	prev = -1;
	this.path = path;
	if (path == null)
	{
	    noPath = true;
	}
	else
	{
	    noPath = false;
	}
	// Each new path restarts the timing used by endTime. The time counter is not reset here.
	startTime = agent.getTimeStep();
	this.ignoreBlock = ignoreBlock;
    }

    @Override
    public Command execute()
    {
	if (path == null || path.length == 0)
	{
	    return null;
	}
	// This records where the agent stood when the move was issued. completeImpl compares it with
	// path[0] after fixPath has trimmed the path to the current position. If they are equal, the
	// agent did not move.
	prev = path[0];
	// This counts move commands over the object's whole life. endTime adds it plus one step per
	// ten path entries. For example, startTime 5, time 2 and path length 25 give 5+2+2 = 9.
	// endTime needs a non-null path.
	time++;
	return Command.MOVE(agent.getID(), path);
    }
    
    @Override
    public int endTime()
    {
	return startTime+time+(path.length/10);
    }

    /**
       Tests if this state is complete. Completion means the agent is (at least) in the centre of the target. Note that this does not mean the agent is on the target!
       If the path is blocked then completion will be false (otherwise it will return an empty path for the next action).
       @return -2 if there is no path, -1 if not finished yet, 0 if the target is reached, 1 if the path is blocked, 2 if the agent has not moved.
    */
    protected int completeImpl()
    {
	// The path is trimmed first, so path[0] is the agent's position. If that position is not on
	// the path, fixPath clears it and the result is -2.
	fixPath();
	if (path == null)
	{
	    return -2;
	}
	int loc = agentPosition();
	// An empty path skips this block and counts as reached.
	if (path.length != 0 && loc != path[path.length-1])
	{
	    if (!ignoreBlock)
	    {
		RescueObject o = mem.lookup(loc);
		if (o.isRoad())
		{
		    if (!((Road)o).hasFreeLines())
		    {
			// path[1] exists here: after fixPath, path[0] is the current location and it differs
			// from the last entry, so the length is at least 2.
			RescueObject next = mem.lookup(path[1]);
			if (next.isNode())
			{
			    int positionExtra = agent.getPositionExtra();
			    // A road with no free lines blocks the agent only if it cannot pass from its
			    // offset on that road to the next node.
			    if (!mem.canPass((Road)o, positionExtra, (Node)next))
			    {
				return BLOCKED;
			    }
			}
		    }
		}
		// Index 0 is the current road, handled above. Any later road on the path with no free
		// lines blocks the route.
		for (int i = 1; i < path.length; ++i)
		{
		    o = mem.lookup(path[i]);
		    if (o.isRoad() && !((Road)o).hasFreeLines())
		    {
			return BLOCKED;
		    }
		}
	    }
	    //The path is not blocked, but if we haven't moved this will not work
	    if (prev == path[0])
	    {
		return TRAFFIC_JAM;
	    }
	    return -1;
	}
	// Clearing the path makes later checks return -2. getNextLocation and endTime must not be
	// called after this.
	path = null;
	return 0;
    }

    private void fixPath()
    {
	if (path == null || path.length == 0)
	{
	    return;
	}
	//Remove any part of the path that has been passed
	int ind = -1;
	int loc = agentPosition();
	for (int i = 0; i < path.length; ++i)
	{
	    if (path[i] == loc)
	    {
		ind = i;
		break;
	    }
	}
	if (ind == -1)
	{
	    //We're pretty lost - don't panic, just give up
	    agent.logObject("Lost path! Location = " + loc + " in path length " + path.length);
	    // Because ind stays -1, the trim below is skipped.
	    path = null;
	}
	if (ind > 0)
	{
	    // Example: path [4,7,9,12] with the agent at 9 gives ind 2, so the new path is [9,12].
	    int[] newPath = new int[path.length-ind];
	    System.arraycopy(path, ind, newPath, 0, path.length - ind);
	    path = newPath;
	}
    }

    /**
       Get the current path.
    */
    public int[] getPath()
    {
	return path;
    }

    /**
       Get the next stage on the path. If this is -1 the path is complete.
       @return The next stage on the path.
    */
    public int getNextLocation()
    {
	// -1 is also returned when only the current position remains.
	if (path.length > 1)
	{
	    return path[1];
	}
	return -1;
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer("Move (");
	switch (status)
	{
	case -2:
	    sb.append("no path");
	    break;
	case -1:
	    sb.append("incomplete ");
	    sb.append(path == null ? "null" : Handy.arrayAsString(path));
	    break;
	case 0:
	    sb.append("reached target");
	    break;
	case BLOCKED:
	    sb.append("blocked");
	    break;
	case TRAFFIC_JAM:
	    sb.append("traffic jam");
	    break;
	}
	sb.append(")");
	return sb.toString();
    }

    private int[] path;
    private int prev;
    private int time = 0;
    private boolean noPath = true;
    private boolean ignoreBlock;

    /**
       Constant for road blockages.
    */
    public static final int BLOCKED = 1;

    /**
       Constant for traffic jams.
    */
    public static final int TRAFFIC_JAM = 2;
}
