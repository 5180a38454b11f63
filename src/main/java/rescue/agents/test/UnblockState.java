/*
 * Gets the agent to a target road and clears it, choosing each step between a MoveState, a
 * TotalClearState and a PartialClearState. setTarget chooses the road, completeImpl decides
 * whether the job is done and plans routes that ignore blockages, and execute picks which of the
 * three states issues the command from where the agent stands. setUsePartialClear selects which
 * clearing state both judges and clears the target.
 */
package rescue.agents.test;

import rescue.agents.state.AbstractState;
import rescue.agents.state.ClearState;
import rescue.agents.state.MoveState;
import rescue.agents.state.PartialClearState;
import rescue.agents.state.PathFactory;
import rescue.agents.state.StateAgent;
import rescue.agents.state.TotalClearState;

import rescuecore.Handy;
import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.UnknownPropertyException;
import rescuecore.commands.Command;
import rescuecore.objects.Road;

/**
   State that looks after unblocking a road.
*/
public class UnblockState extends AbstractState
{
    private MoveState move;
    private TotalClearState clear;
    private PartialClearState partialClear;
    private boolean usingPartialClear;
    /**
     * True when the target came from a request rather than a seen blockage, so looking clear is
     * not enough to finish.
     */
    private boolean isRequest;
    private Road target;
    private PathFactory factory;

    /**
       Construct a new UnblockState.
       @param agent The agent that owns this State.
       @param factory The factory to construct paths.
    */
    public UnblockState(StateAgent agent, PathFactory factory)
    {
        super(agent);
        this.factory = factory;
        usingPartialClear = false;
        move = new MoveState(agent);
        clear = new TotalClearState(agent);
        partialClear = new PartialClearState(agent);
    }

    /**
       Set the usePartialClear flag.
       @param b True if we are using PartialClearState.
    */
    public void setUsePartialClear(boolean b)
    {
        usingPartialClear = b;
    }

    /**
       Set the road to clear.
       @param target The road to clear.
       @param isRequest Is this a request, or do we know there's a blockage?
    */
    public void setTarget(Road target, boolean isRequest)
    {
        // A new target drops the old route so it is not followed toward the new road; setting the
        // same target keeps it.
        if (this.target!=target)
            move.setPath(null, true);
        this.target = target;
        this.isRequest = isRequest;
    }

    /**
       Does the clear state think a road is clear?
    */
    public boolean isClear(Road r)
    {
        return usingPartialClear ? partialClear.isClear(r) : clear.isClear(r);
    }

    /* (non-Javadoc)
       @see rescue.agents.state.AbstractState#execute()
    */
    public Command execute()
    {
        RescueObject loc = agentLocation();
        if (loc==target) {
            return usingPartialClear ? partialClear.execute() : clear.execute();
        }
        else if (loc.isRoad() && !((Road)loc).hasFreeLines()) {
            return partialClear.execute();
        }
        else {
            return move.execute();
        }
    }

    /*
      @see rescue.agents.state.AbstractState#endTime()
    */
    public int endTime()
    {
        // Twenty steps after startTime, unlike the fixed end of SearchState.
        return startTime+20;
    }

    /* (non-Javadoc)
       @see rescue.agents.state.AbstractState#completeImpl()
    */
    public int completeImpl()
    {
        agent.logObject("Is unblock complete?");
        // -2 is what toString prints as no target.
        if (target==null) {
            agent.logObject("No target");
            return -2;
        }
        ClearState clearState = usingPartialClear ? partialClear : clear;
        if (clearState.isClear(target)) {
            // A requested road counts as clear only once its free-lines value has been known;
            // otherwise, as the log says, it is treated as unseen and the agent keeps moving
            // toward it.
            if (!isRequest) {
                agent.logObject("Target is clear");
                return 0;
            }
            else {
                try {
                    if (target.isPropertyValueKnown(RescueConstants.PROPERTY_FREE_LINES)) {
                        agent.logObject("Target is clear");
                        return 0;
                    }
                }
                catch (UnknownPropertyException e) {
                    // The exception is only printed, and the code goes on as if the road were
                    // unseen.
                    e.printStackTrace();
                }
                agent.logObject("Target looks clear but we've never seen it");
            }
        }
        int[] path = null;
        int code = move.complete();
        switch (code) {
        // -2 and BLOCKED break out to plan a fresh path below.
        case -2:
            break;
        case -1:
            agent.logObject("Move incomplete");
            return -1;
        // At the target, -1 keeps the state running so execute clears it.
        case 0:
            agent.logObject("At target");
            return -1;
        case MoveState.BLOCKED:
            agent.logObject("Blocked");
            break;
        case MoveState.TRAFFIC_JAM:
            {
                agent.logObject("Traffic jam, replanning");
                // Plan to the target around the next location on the old path
                int blocked = move.getNextLocation();
                // Passing the next location as the jam plans around it while still ignoring
                // blockages.
                path = factory.moveToLocation(true, target, mem.lookup(blocked));
                move.setPath(path, true);
                if (path==null) {
                    // -3 reports that no path could be planned.
                    return -3;
                }
                else {
                    // move.complete is called again after setting the new path, and its result is
                    // dropped.
                    move.complete();
                    agent.logObject("New path: "+Handy.arrayAsString(path));
                    return -1;
                }
            }
        // Any other code ends the state with 0.
        default:
            System.err.println("What the?");
            return 0;
        }
        agent.logObject("Planning path");
        path = factory.moveToLocation(true, target);//ignore blockages
        move.setPath(path, true);//ignore blockages
        if (path==null) {
            return -3;
        }
        else {
            move.complete();
            agent.logObject("New path: "+Handy.arrayAsString(path));
            return -1;
        }
    }

    /*
      @see rescue.agents.state.AbstractState#toString()
    */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("Unblock (");

        RescueObject loc = agentLocation();

        sb.append("target=");
        sb.append(target);
        sb.append(", location=");
        sb.append(loc.toString());

        sb.append(" -> ");
        // Status values not listed, such as -3, add nothing after the arrow.
        switch(status) {
        case -1:
            sb.append("incomplete");
            // At the target the clearing states run, so the move is not shown.
            if (loc==target)
                sb.append(" - clearing");
            else {
                sb.append(" - ");
                sb.append(move.toString());
            }
            break;
        case 0:
            sb.append("complete");
            break;
        case -2:
            sb.append("no target");
            break;
        }
        sb.append(")");
        return sb.toString();
    }
}
