package rescue.agents.state;

import rescuecore.commands.Command;
import rescuecore.objects.Humanoid;

/**
   A state that will load a target into an ambulance.
*/
public class LoadState extends AbstractState
{
    /**
       Construct a LoadState.
       @param agent The StateAgent to use.
    */
    public LoadState(StateAgent agent)
    {
	super(agent);
    }

    /**
       Set the target object.
       @param target The humanoid to load.
    */
    public void setTarget(Humanoid target)
    {
	this.target = target;
	failed = false;
	// Retargeting restarts the window. Since endTime is startTime+1, a new load is due one step
	// after setTarget.
	startTime = agent.getTimeStep();
    }

    @Override
    public Command execute()
    {
	// The flag is set before the command is sent. If the next check does not find the target on
	// the agent, the attempt counts as FAILED rather than incomplete.
	failed = true;
	return Command.LOAD(agent.getID(), target.getID());
    }
    
    @Override
    public int endTime()
    {
	return startTime+1;
    }

    /**
       Tests if this state is complete. Completion means the target is carried by the agent, or that an attempt to load the target has failed.
       @return -2 if no target, -1 if not finished yet, LOADED if the target is carried by the agent, FAILED if loading failed.
    */
    public int completeImpl()
    {
	if (target == null)
	{
	    return -2;
	}
	// A carried target has its position equal to the agent's ID. This is checked before failed, so
	// a successful load wins even though execute always sets failed.
	if (target.getPosition() == agent.getID())
	{
	    return LOADED;
	}
	if (failed)
	{
	    return FAILED;
	}
	return -1;
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer("Load (");
	// Status values other than the four handled leave the brackets empty.
	switch (status)
	{
	case -2:
	    sb.append("no target");
	    break;
	case -1:
	    sb.append("incomplete");
	    break;
	case FAILED:
	    sb.append("failed");
	    break;
	case LOADED:
	    sb.append("loaded");
	    break;
	}
	sb.append(")");
	return sb.toString();
    }

    private Humanoid target;
    
    /**
       Constant for a failed state. Attempts to load have failed.
    */
    public static final int FAILED = 200;

    /**
       Constant for a loaded state. The target is carried by the agent.
    */
    public static final int LOADED = 2000007;

    boolean failed;
}
