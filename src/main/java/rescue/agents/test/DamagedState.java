package rescue.agents.test;

import rescue.agents.state.AbstractState;
import rescue.agents.state.MoveState;
import rescue.agents.state.PathFactory;
import rescue.agents.state.StateAgent;

import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.commands.Command;

/**
 * Moves a damaged agent toward the nearest refuge and is complete as soon as the agent is no
 * longer damaged.
 */
public class DamagedState extends AbstractState {
    private MoveState move;
    private PathFactory factory;
    private boolean request;
    private boolean ignoreBlock;
    private RescueObject[] refuges;

    /**
       Construct a DamagedState.
       @param agent The agent that is using this state.
       @param factory A PathFactory to compute paths to refuges.
       @param request Whether to send blockade request messages.
       @param ignoreBlock Whether to ignore blockades when planning the path.
    */
    public DamagedState(StateAgent agent, PathFactory factory, boolean request, boolean ignoreBlock) {
        super(agent);
        move = new MoveState(agent);
        this.request = request;
        this.ignoreBlock=ignoreBlock;
        this.factory = factory;
        refuges = mem.getObjectsOfType(RescueConstants.TYPE_REFUGE);
    }

    @Override
    public Command execute() {
        return move.execute();
    }

    @Override
    public int endTime() {
        // Ends 5 steps after it starts, so the damage check is repeated often.
        return startTime+5;
    }

    @Override
    public int completeImpl() {
        // Checked before any movement, so the state completes mid-route once the damage is gone.
        if (!agent.isDamaged()) {
            // Yay!
            return 0;
        }
        int[] path = null;
        switch (move.complete()) {
        case -2:
            // Fall through
        case MoveState.BLOCKED: {
            // Replan
            path = factory.moveToNearest(false, true, refuges);
            // On failure the path is not stored; with request set, clearing is requested along the
            // path that ignores blockages, and -3 is returned either way.
            if (path==null) {
                if (request) {
                    path = factory.moveToNearest(true, true, refuges);
                    agent.requestBlockages(path);
                }
                return -3;
            }
            move.setPath(path, ignoreBlock);
            return move.complete();
        }
        case -1:
            return -1;
        case 0:
            // Arriving at a refuge completes the state even if the agent is still damaged.
            return 0;
        case MoveState.TRAFFIC_JAM: {
            // Replan
            int blocked = move.getNextLocation();
            // Plan again while avoiding the location the move was about to enter.
            path = factory.moveToNearest(false, true, refuges, mem.lookup(blocked));
            if (path==null) {
                if (request) {
                    path = factory.moveToNearest(true, true, refuges, mem.lookup(blocked));
                    agent.requestBlockages(path);
                }
                return -3;
            }
            move.setPath(path, ignoreBlock);
            return move.complete();
        }
        }
        System.err.println("Huh?");
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Damaged (");
        if (agent.isDamaged()) {
            sb.append(move.toString());
        }
        else {
            sb.append("complete");
        }
        sb.append(")");
        return sb.toString();
    }
}
