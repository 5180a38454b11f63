package rescue.agents.state;

import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.commands.Command;
import rescuecore.objects.Humanoid;

/**
   A state that unloads whatever civilian an ambulance carries.
*/
public class UnloadState extends AbstractState
{
    /**
       Construct an UnloadState.
       @param agent The StateAgent to use.
    */
    public UnloadState(StateAgent agent)
    {
	super(agent);
    }

    @Override
    public Command execute()
    {
	return Command.UNLOAD(agent.getID());
    }

    @Override
    public int endTime()
    {
	// Unloading is expected to take one step.
	return startTime+1;
    }

    /**
       Tests if this state is complete. Completion means no civilian is carried by the agent.
       @return -1 while a civilian's position is the agent, 0 otherwise.
    */
    public int completeImpl()
    {
	// Every civilian in memory is scanned; the state stays incomplete while any of them has the
	// agent's id as its position.
	RescueObject[] civilians = mem.getObjectsOfType(RescueConstants.TYPE_CIVILIAN);
	for (int i = 0; i < civilians.length; ++i)
	{
	    if (((Humanoid)civilians[i]).getPosition() == agent.getID())
	    {
		return -1;
	    }
	}
	return 0;
    }

    public String toString()
    {
	// Any status other than 0 is shown as carrying.
	return "Unload (" + (status == 0 ? "complete" : "carrying") + ")";
    }
}
