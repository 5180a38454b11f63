package rescue.agents.test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import rescue.agents.state.AbstractState;
import rescue.agents.state.MoveState;
import rescue.agents.state.PathFactory;
import rescue.agents.state.StateAgent;

import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.UnknownPropertyException;
import rescuecore.commands.Command;
import rescuecore.objects.Civilian;

/**
   A CheckCiviliansState is an abstract state that wanders around checking on civilians.  It counts as being complete when there are no more civilians left to check.
*/
public class CheckCiviliansState extends AbstractState {
    private MoveState move;
    private PathFactory factory;
    private boolean ignoreBlock;
    private List civilians;

    private static final Comparator CIVILIAN_SORTER = new Comparator() {
            public int compare(Object o1, Object o2) {
                Civilian c1 = (Civilian)o1;
                Civilian c2 = (Civilian)o2;
                try {
                    int lastUpdate1 = Math.max(c1.getLastPropertyUpdate(RescueConstants.PROPERTY_POSITION),
                                               Math.max(c1.getLastPropertyUpdate(RescueConstants.PROPERTY_DAMAGE), c1.getLastPropertyUpdate(RescueConstants.PROPERTY_HP)));
                    int lastUpdate2 = Math.max(c2.getLastPropertyUpdate(RescueConstants.PROPERTY_POSITION),
                                               Math.max(c2.getLastPropertyUpdate(RescueConstants.PROPERTY_DAMAGE), c2.getLastPropertyUpdate(RescueConstants.PROPERTY_HP)));
                    return lastUpdate1 - lastUpdate2;
                }
                catch (UnknownPropertyException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        };

    /**
       Construct a CheckCiviliansState.
       @param agent The agent using this state.
       @param factory A PathFactory to get paths.
       @param ignoreBlock Whether to ignore blockades when finding paths.
    */
    public CheckCiviliansState(StateAgent agent, PathFactory factory, boolean ignoreBlock) {
        super(agent);
        move = new MoveState(agent);
        this.ignoreBlock=ignoreBlock;
        this.factory = factory;
        civilians = new ArrayList();
    }

    @Override
    public Command execute() {
        return move.execute();
    }

    @Override
    public int endTime() {
        // Absolute timestep, not relative to startTime like the other states.
        return 300;
    }

    private int[] planPath(RescueObject jam) {
        // Collect the civilians in buildings that may still need rescue
        RescueObject[] all = mem.getObjectsOfType(RescueConstants.TYPE_CIVILIAN);
        civilians.clear();
        for (int i=0; i<all.length; ++i) {
            Civilian next = (Civilian)all[i];
            RescueObject location = mem.lookup(next.getPosition());
            try {
                // Unknown properties count in the civilian's favour: unknown buriedness or unknown
                // aliveness keeps it as a candidate.
                if (location!=null && location.getType()==RescueConstants.TYPE_BUILDING && (!next.isPropertyValueKnown(RescueConstants.PROPERTY_BURIEDNESS) || next.getBuriedness()!=0) && (!next.isPropertyValueKnown(RescueConstants.PROPERTY_HP) || next.isAlive())) {
                    civilians.add(next);
                }
            }
            catch (UnknownPropertyException e) {
                e.printStackTrace();
            }
        }
        if (civilians.size()==0) {
            // No more civilians to check!
            return null;
        }
        // Math.random() is in [0, 1), so the truncated index always lies in 0..size-1.
        Civilian target = (Civilian)civilians.get((int)(Math.random() * civilians.size()));
        return factory.moveToLocation(ignoreBlock, mem.lookup(target.getPosition()), jam);
    }

    @Override
    public int completeImpl() {
        int[] path = null;
        // Return codes follow MoveState: -1 still moving, 0 arrived, BLOCKED and -2 replan,
        // TRAFFIC_JAM jammed; -3 means no path could be planned.
        switch (move.complete()) {
        case -2:
            // Fall through
        case MoveState.BLOCKED:
            // Replan
            path = planPath(null);
            if (path==null) {
                // Argh! We're probably buried
                return -3;
            }
            move.setPath(path, ignoreBlock);
            // Reports the status of the new path right away instead of waiting a step.
            return move.complete();
        case -1:
            return -1;
        case 0:
            // Arriving while the last plan still had candidates means another random civilian is
            // picked next.
            if (civilians.size()==0) {
                // We've already been here! We're done!
                return 0;
            }
            path = planPath(null);
            if (path==null) {
                return -3;
            }
            move.setPath(path, ignoreBlock);
            return -1;
        case MoveState.TRAFFIC_JAM:
            // Replan
            RescueObject blocked = mem.lookup(move.getNextLocation());
            // Plan again while avoiding the location the move was about to enter.
            path = planPath(blocked);
            if (path==null) {
                // Argh! We're probably buried
                return -3;
            }
            move.setPath(path, ignoreBlock);
            return move.complete();
        }
        System.err.println("Huh?");
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Checking civilians (");
        sb.append(civilians.size());
        sb.append(" civilians to check. Current move=");
        sb.append(move.toString());
        sb.append(")");
        return sb.toString();
    }


}
