package rescue.agents.test;

import rescue.agents.state.AbstractState;
import rescue.agents.state.StateAgent;
import rescue.comm.MessageCache;

import rescuecore.commands.Command;
import rescuecore.objects.Humanoid;

/**
   A BuriedState is a fairly simple state that just checks whether the agent is buried and sends "needRescue" messages if so.
*/
public class BuriedState extends AbstractState {
    private MessageCache messages;

    /**
       Construct a BuriedState.
       @param agent The agent that is using this state.
       @param messages A MessageCache to record sent messages.
    */
    public BuriedState(StateAgent agent, MessageCache messages) {
        super(agent);
        this.messages = messages;
    }

    @Override
    public Command execute() {
        // The agent's own record in memory is assumed to be a Humanoid.
        agent.logObject(agent + " is asking for rescue from " + ((Humanoid)mem.lookup(agent.getID())).getPosition() + ", buriedness=" + ((Humanoid)mem.lookup(agent.getID())).getBuriedness());
        // A need-rescue message is queued every time this state executes, stamped with the state's
        // start time.
        messages.addNeedRescue((Humanoid)mem.lookup(agent.getID()), startTime);
        return null;
    }

    @Override
    public int endTime() {
        // Ends 10 steps after it starts, so the buried check is repeated periodically.
        return startTime+10;
    }

    @Override
    public int completeImpl() {
        // Incomplete while buried, complete as soon as the agent is free.
        if (agent.isBuried()) {
            return -1;
        }
        else {
            return 0;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Buried (");
        // Only -1 and 0 get a label; any other status shows as an empty pair of brackets.
        switch (status) {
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
