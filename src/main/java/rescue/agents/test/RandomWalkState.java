package rescue.agents.test;

import rescue.agents.state.AbstractState;
import rescue.agents.state.StateAgent;

import rescuecore.Handy;
import rescuecore.RescueObject;
import rescuecore.commands.Command;

/**
   Perform a random walk action for testing.
*/
public class RandomWalkState extends AbstractState
{
    int[] path;

    /**
       Construct a RandomWalkState.
       @param agent The agent that owns this state.
    */
    public RandomWalkState(StateAgent agent)
    {
		super(agent);
		// Each random walk is 15 locations long, including the start.
		path = new int[15];
    }

    /**
       Execute this state.
       @return A move command for a random walk.
    */
    public Command execute()
    {
		planPath();
		return Command.MOVE(agent.getID(), path);
    }

    /**
       No need to monitor this.
    */
    public int endTime()
    {
		// 300 is returned as a fixed end time.
		return 300;
    }

    /**
       Plan a random path.
    */
    private void planPath()
    {
		path[0] = agentPosition();
		for(int i = 1; i < path.length; i++)
		{
			// Each step picks a random neighbour of the previous location, so the path may revisit
			// places; an empty neighbour list makes the index out of range.
			final RescueObject[] nearby = mem.findNeighbours(mem.lookup(path[i-1]));
			// Math.random is below 1, so the index is always below nearby.length.
			path[i] = nearby[(int)(Math.random() * nearby.length)].getID();
		}
    }
    
    public int completeImpl() {
		// Never stops.
		return -1;
    }

    public String toString() {
		final StringBuffer sb = new StringBuffer("Random walk (");
		sb.append(Handy.arrayAsString(path));
		sb.append(")");
		return sb.toString();
    }
}
