package rescue.agents.state;

import rescuecore.commands.Command;

/**
   The default State. This state should never be acted on, but new higher-level States need to know what to return to.
*/
public class DefaultState extends AbstractState
{
    /**
       Construct a DefaultState.
       @param agent The StateAgent to use.
    */
    public DefaultState(StateAgent agent)
    {
	super(agent);
    }

    @Override
    public int endTime()
    {
	// This state spans one time step.
	return startTime+1;
    }

    @Override
    public int completeImpl()
    {
	// It always reports 0, so it is complete from the first check.
	return 0;
    }

    @Override
    public Command execute()
    {
	// A null command means this state issues no action.
	return null;
    }

    public String toString()
    {
	return "Default state";
    }
}
