package rescue.agents.test;

import rescue.agents.state.AbstractState;
import rescue.agents.state.MoveState;
import rescue.agents.state.PathFactory;
import rescue.agents.state.StateAgent;
import rescue.comm.MessageCache;

import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.commands.Command;

/**
   A state that moves to a refuge and stays there until the water tank is full.
*/
public class RefillState extends AbstractState
{
    /**
     * Declared but not read by this class.
     */
    private static final int REFILL_RATE = 1000;

    /**
       The COMPLETE code.
    */
    public static final int COMPLETE = 0;

    private MoveState move;
    private boolean atRefuge;
    private PathFactory factory;
    private MessageCache messages;
    private boolean request;
    private RescueObject[] refuges;
    private boolean finished;

    /**
       Construct a RefillState.
       @param agent The agent that owns the state.
       @param factory The PathFactory to use for planning routes.
       @param messages The message cache.
       @param request Whether to request blockage information when no path can be found.
    */
    public RefillState(StateAgent agent, PathFactory factory, MessageCache messages, boolean request)
    {
			super(agent);
			this.factory = factory;
			this.request = request;
			this.messages = messages;
			this.atRefuge = false;
			move = new MoveState(agent);
			// Refuge objects
			refuges = mem.getObjectsOfType(RescueConstants.TYPE_REFUGE);
    }

    /**
       Execute the state.
       @return A move command to move to a refuge, or null if already at one.
    */
    public Command execute()
    {
	// If we're at a refuge then we're done.
	if(agentLocation().isRefuge())
	{
	    // A null command means stay put while the tank fills.
	    return null;
	}
	else
	{
	    return move.execute();
	}
    }

    /**
       Reset the state.
    */
    public void reset()
    {
	finished = false;
	move.setPath(null, false);
    }

    /**
       No need to monitor this state.
    */
    public int endTime()
    {
	return 300;
    }

    /**
       Work out the completion status of the refill.
       @return The completion status.
    */
    public int completeImpl()
    {
	if(finished) return COMPLETE;
	// 14000 is treated as a full tank regardless of REFILL_RATE.
	if(agent.getWaterQuantity() >= 14000)
		{
			finished = true;
			return COMPLETE;
		}
	int[] path = null;
	switch(move.complete())
	    {
	    // A -2 or BLOCKED result from the move state triggers planning a new path to the nearest refuge.
	    case -2:
	    case MoveState.BLOCKED:
		// find a path to a refuge.
		path = factory.moveToNearest(false, true, refuges);
		if(path == null)
		    {
			if(request)
			    {
				// Plans again through blocked roads only to learn which blockages to ask about; -3
				// is returned either way.
				path = factory.moveToNearest(true, true, refuges);
				agent.requestBlockages(path);
			    }
			return -3;
		    }
		move.setPath(path, false);
		    return -1;
	    case -1:
	    case 0:
		return -1;
	    // Replans around the location that blocked the move.
	    case MoveState.TRAFFIC_JAM:
	    {
		// blocked; get another path avoiding the blocked location.
		final int blocked = move.getNextLocation();
		path = factory.moveToNearest(false, true, refuges,
							 mem.lookup(blocked));
		if(path == null)
		    {
			if(request)
			    {
				path = factory.moveToNearest(true, true, refuges,
										 mem.lookup(blocked));
				agent.requestBlockages(path);
			    }
			return -3;
		    }
		move.setPath(path, false);
			return -1;
	    }
	    default:
		System.err.println("I'm confused");
		// Unknown move results end the state rather than loop.
		return COMPLETE;
		}
    }

    public String toString() {
	final StringBuffer sb = new StringBuffer("Refill (");
	switch(status)
	    {
	    case -1:
		sb.append("incomplete");
		break;
	    case COMPLETE:
		sb.append("complete");
		break;
	    case -3:
		sb.append("no path");
		break;
	    default:
	    }
	sb.append(")");
	return sb.toString();
    }
}
