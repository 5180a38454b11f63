package rescue.agents.state;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   A default implementation of the State interface. Subclasses need to set the length of time the state will take to run and provide an implementation of completeImpl.
*/
public abstract class AbstractState implements State
{
    /**
       Construct a new AbstractState.
       @param agent The StateAgent to use.
    */
    public AbstractState(StateAgent agent)
    {
	// The start time is fixed when the state is built. LoadState and MoveState reset it when they
	// get a new target or path, so endTime counts from the latest retarget.
	this.agent = agent;
	mem = agent.getMemory();
	startTime = agent.getTimeStep();
    }

    /**
       Get the position of the agent.
       @return The agent position.
    */
    protected int agentPosition()
    {
	return agent.getPosition();
    }

    /**
       Get the location of the agent.
       @return The agent location.
    */
    protected RescueObject agentLocation()
    {
	return agent.getLocation();
    }

    /**
       Get the current time step.
       @return The current time step.
    */
    protected int getTimeStep()
    {
	// This reads the agent's clock each call, while startTime is fixed. The difference is how long
	// the state has been running.
	return agent.getTimeStep();
    }

    /**
       Get the time this state started.
       @return The start time.
    */
    public int startTime()
    {
	return startTime;
    }

    /**
       Calculate whether this state has completed.
       @return One of the StateConstants constants describing this state's status.
    */
    public final int complete()
    {
	// The result is cached in status so toString can report the last check without recomputing.
	// Until complete() first runs, status holds the int default 0.
	status = completeImpl();
	return status;
    }

    /**
       Calculate whether this state has completed.
       @return One of the StateConstants constants describing this state's status.
    */
    protected abstract int completeImpl();

    protected StateAgent agent;
    protected Memory mem;

    protected int startTime;
    /**
     * This holds the last value returned by completeImpl, one of the StateConstants values or a
     * subclass constant.
     */
    protected int status;
}
