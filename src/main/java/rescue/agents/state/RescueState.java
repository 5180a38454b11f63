package rescue.agents.state;

import rescuecore.commands.Command;
import rescuecore.objects.Humanoid;

/**
   A state that digs a buried target out. It is complete when the target's buriedness is 0.
*/
public class RescueState extends AbstractState
{
    /**
       Construct a RescueState.
       @param agent The StateAgent to use.
    */
    public RescueState(StateAgent agent)
    {
	super(agent);
    }

    /**
       Set the target object.
       @param target The humanoid to dig out.
    */
    public void setTarget(Humanoid target)
    {
	this.target = target;
	// The start time is the step the target is set, so endTime counts from here; set at step 10
	// with buriedness 5, the end time is 15.
	startTime = agent.getTimeStep();
    }

    @Override
    public Command execute()
    {
	return Command.RESCUE(agent.getID(), target.getID());
    }

    @Override
    public int endTime()
    {
	// One step of digging for each point of buriedness left.
	return startTime+target.getBuriedness();
    }

    /**
       Tests if this state is complete. Completion means the target is no longer buried.
       @return -2 if no target, -1 if the target is still buried, 0 otherwise.
    */
    public int completeImpl()
    {
	// With no target the code is -2, which toString shows as "no target".
	if (target == null)
	{
	    return -2;
	}
	if (target.getBuriedness() > 0)
	{
	    return -1;
	}
	return 0;
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer("Rescue (");
	// Any code other than -2, -1 or 0 leaves the brackets empty.
	switch (status)
	{
	case -2:
	    sb.append("no target");
	    break;
	case -1:
	    sb.append("digging ");
	    sb.append(target);
	    break;
	case 0:
	    sb.append("complete");
	    break;
	}
	sb.append(")");
	return sb.toString();
    }

    private Humanoid target;
}
