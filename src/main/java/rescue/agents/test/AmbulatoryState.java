/*
 * Drives a rescue agent through a fixed pipeline: move to a buried humanoid's building, dig it
 * out, load it, carry it to the nearest refuge, then unload. The integer field current selects the
 * active stage. execute hands the command to that stage's sub-state, while completeImpl polls the
 * sub-state's completion code and advances current, sometimes through several stages in one call.
 * Nothing happens until setTarget is called, since current starts at NONE. Return codes are -1 in
 * progress, 0 done, -2 given up or no target, and -3 no path.
 */
package rescue.agents.test;

import java.util.Arrays;
import java.util.Collection;

import rescue.agents.state.AbstractState;
import rescue.agents.state.LoadState;
import rescue.agents.state.MoveState;
import rescue.agents.state.PathFactory;
import rescue.agents.state.RescueState;
import rescue.agents.state.StateAgent;
import rescue.agents.state.UnloadState;

import rescuecore.Handy;
import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.UnknownPropertyException;
import rescuecore.commands.Command;
import rescuecore.objects.Building;
import rescuecore.objects.Humanoid;

/**
   An AmbulatoryState is an abstract state designed for agents which can carry buried entities around, such as ambulance teams.
*/
public class AmbulatoryState extends AbstractState {
    /**
     * Stage codes held in current; their numeric order matters because setTarget treats every
     * value from LOAD upward as committed to the current target.
     */
    private static final int NONE        = -1;
    private static final int MOVE_TO_SITE = 0;
    private static final int RESCUE      = 1;
    private static final int LOAD        = 2;
    private static final int MOVE_TO_REFUGE = 3;
    private static final int UNLOAD      = 4;

    /**
     * Set by setTarget: true for an ambulance team, fire brigade or police force target, which
     * makes the LOAD stage finish without loading.
     */
    private boolean isAgent;
    private int numAmbulances;
    private MoveState moveToSite;
    private MoveState moveToRefuge;
    private RescueState rescueState;
    private LoadState loadState;
    private UnloadState unloadState;
    private int current;
    /**
     * Refuge objects captured once from memory at construction; refuges learned about later are
     * not searched.
     */
    private Collection refuges;
    private PathFactory factory;
    private Humanoid target;
    /**
     * When true, a failed plan to the rescue site is retried with the factory flag set to true and
     * that path is passed to requestBlockages; the refuge leg does this whether or not request is
     * set.
     */
    private boolean request;

    /**
       Construct an AmbulatoryState
       @param agent The agent using this state.
       @param factory The PathFactory used for planning moves.
       @param numAmbulances The number of ambulance teams in the simulation.
    */
    public AmbulatoryState(StateAgent agent, PathFactory factory, int numAmbulances) {
        super(agent);
        this.factory = factory;
        this.numAmbulances = numAmbulances;
        moveToSite = new MoveState(agent);
        rescueState = new RescueState(agent);
        loadState = new LoadState(agent);
        moveToRefuge = new MoveState(agent);
        unloadState = new UnloadState(agent);
        refuges = Arrays.asList(mem.getObjectsOfType(RescueConstants.TYPE_REFUGE));
        current = NONE;
        request = false;
    }

    /**
       Set the current target.
       @param target The new target.
    */
    public void setTarget(Humanoid target) {
        // Passing the same target again is a no-op, so calling this every timestep does not reset
        // a move already in progress.
        if (this.target == target) {
            return;
        }
        // From LOAD onward any new target is ignored, including null.
        if (current >= LOAD) {
            // We're loading or loaded, too late to change our mind!
            return;
        }
        this.target = target;
        // A null target only clears the field; current is unchanged, and completeImpl then returns
        // -2 straight away.
        if (target == null) {
            // No need to adjust anything else
            return;
        }
        if (target.isAmbulanceTeam() || target.isFireBrigade() || target.isPoliceForce()) {
            isAgent = true;
        }
        else {
            isAgent = false;
        }
        rescueState.setTarget(target);
        loadState.setTarget(target);
        // Clears any route left over from a previous target in both move states before restarting
        // the pipeline.
        moveToRefuge.setPath(null, false); // Just to reset the state
        moveToSite.setPath(null, false); // Just to reset the state
        current = MOVE_TO_SITE;
    }

    /**
       Enable/disable request mode.
       @param value The new value for request mode.
    */
    public void setRequest(boolean value) {
        request = value;
    }

    @Override
    public Command execute() {
        switch (current) {
        case NONE: return null;
        case MOVE_TO_SITE: return moveToSite.execute();
        case RESCUE: return rescueState.execute();
        case LOAD: return loadState.execute();
        case MOVE_TO_REFUGE: return moveToRefuge.execute();
        // UNLOAD runs only once: current is reset to NONE before the unload command is returned,
        // so later execute calls return null and completeImpl returns -2.
        case UNLOAD: {
            current = NONE;
            return unloadState.execute();
        }
        default:
            System.err.println("Oh my nelly");
            return null;
        }
    }

    @Override
    public int endTime() {
        // Fixed budget of 20 timesteps from startTime.
        return startTime + 20;
    }

    public int completeImpl() {
        agent.logObject("In AmbulatoryState.completeImpl()");
        if (target == null) {
            agent.logObject("target==null");
            return -2;
        }

        // Is the target expected to die before it can be rescued?
        try {
            // Survival check. Integer division assumes all numAmbulances teams dig together; a
            // numAmbulances of zero throws ArithmeticException here.
            int bestRescueTime = target.getBuriedness()/numAmbulances;
            int bestDamage = target.getDamage()*bestRescueTime;
            int knownHP = target.getHP();
            // Steps elapsed since the fresher of the damage and HP readings.
            int timeDelta = getTimeStep() - Math.max(target.getLastPropertyUpdate(RescueConstants.PROPERTY_DAMAGE), target.getLastPropertyUpdate(RescueConstants.PROPERTY_HP));
            // Example: buriedness 30 with 3 teams gives 10 steps; damage 5 gives bestDamage 50; HP
            // 1000 read 4 steps ago gives 1000 - 20 - 50 = 930, so the rescue goes on. At or below
            // zero the target is dropped.
            int expectedHP = knownHP - target.getDamage()*timeDelta - bestDamage;
            if (expectedHP <= 0) {
                // Yep
                target = null;
                current = NONE;
                agent.logObject("Giving up - target expected to die. Best rescue time=" + bestRescueTime + ", best damage=" + bestDamage + ", known HP=" + knownHP + ", expected HP=" + expectedHP);
                return -2;
            }
        }
        catch (UnknownPropertyException e) {
            // When a property is unknown, the trace is printed and the rescue continues as though
            // the target will survive.
            e.printStackTrace();
        }
        RescueObject targetLocation = mem.lookup(target.getPosition());
        // Only a building can be the site target; any other location, or an unknown one, leaves
        // this null and the site leg gives up.
        Building targetBuilding = (targetLocation==null || !targetLocation.isBuilding()) ? null : (Building)targetLocation;

        int[] path = null;
        // Reached after UNLOAD, after any abandoned stage, or before the first setTarget.
        if (current == NONE) {
            agent.logObject("current==NONE");
            return -2;
        }

        // State transition: move to rescue site
        if (current == MOVE_TO_SITE) {
            agent.logObject("current==MOVE_TO_SITE");
            // Each stage ends with break and an advanced current rather than return, so the
            // following if blocks run in the same call; arriving and finishing digging can both
            // happen in one step.
            switch (moveToSite.complete()) {
            case MoveState.BLOCKED:
                // The blockages on the current path are reported, then control falls into the -2
                // case to plan a new path.
                agent.requestBlockages(moveToSite.getPath());
                // Fall through and replan
            case -2: {
                if (targetBuilding == null) {
                    agent.logObject("targetBuilding==null");
                    current = NONE;
                    return -2;
                }
                agent.logObject("Planning path");
                // The first attempt uses false as the factory flag. On null with request set, it
                // replans with true and requests those blockages, but the stage is abandoned with
                // -3 either way.
                path = factory.moveToLocation(false, targetBuilding);
                if (path == null) {
                    agent.logObject("No path");
                    if (request) {
                        path = factory.moveToLocation(true, targetBuilding);
                        agent.requestBlockages(path);
                    }
                    current = NONE;
                    return -3;
                }
                else {
                    // An empty path means the agent is already in the target building, so it goes
                    // straight to RESCUE in this call.
                    if (path.length == 0) {
                        agent.logObject("At target");
                        // Already there!
                        current = RESCUE;
                        break;
                    }
                    agent.logObject("Moving - " + Handy.arrayAsString(path));
                    moveToSite.setPath(path, false);
                    return -1;
                }
            }
            case MoveState.TRAFFIC_JAM: {
                agent.logObject("Traffic jam");
                if (targetBuilding == null) {
                    agent.logObject("targetBuilding==null");
                    current = NONE;
                    return -2;
                }
                // Replans with the jammed next location passed as an extra argument to the
                // factory; otherwise the same as the -2 case.
                int blocked = moveToSite.getNextLocation();
                path = factory.moveToLocation(false, targetBuilding, mem.lookup(blocked));
                if (path == null) {
                    agent.logObject("No path");
                    if (request) {
                        path = factory.moveToLocation(true, targetBuilding, mem.lookup(blocked));
                        agent.requestBlockages(path);
                    }
                    current = NONE;
                    return -3;
                }
                else {
                    if (path.length == 0) {
                        agent.logObject("At target");
                        // Already there!
                        current = RESCUE;
                        break;
                    }
                    agent.logObject("Moving - " + Handy.arrayAsString(path));
                    moveToSite.setPath(path, false);
                    return -1;
                }
            }
            case -1:
                agent.logObject("Still moving - " + Handy.arrayAsString(moveToSite.getPath()));
                return -1;
            // The move state reports arrival.
            case 0:
                agent.logObject("At target");
                current = RESCUE;
                break;
            }
        }

        // State transition: rescue until buriedness==0
        if (current == RESCUE) {
            agent.logObject("current==RESCUE");
            // Any code not listed leaves current at RESCUE; the later blocks are skipped and the
            // method falls through to return 0.
            switch (rescueState.complete()) {
            case -2:
                agent.logObject("No target");
                current = NONE;
                return -2;
            case 0:
                agent.logObject("Finished digging");
                current = LOAD;
                break; // Fall through
            case -1:
                agent.logObject("Still digging");
                return -1;
            }
        }

        // State transition: load selected target
        if (current == LOAD) {
            agent.logObject("current==LOAD");
            // Load the target
            if (isAgent) {
                agent.logObject("Target is agent - no need to load");
                // We're an agent. There's no need to load since we can move away ourselves.
                current = NONE;
                return 0;
            }
            // Both -2 and FAILED abandon the carry and return -2.
            switch (loadState.complete()) {
            case -2:
                agent.logObject("No target");
                current = NONE;
                return -2;
            case LoadState.FAILED:
                agent.logObject("Load failed");
                current = NONE;
                return -2;
            case -1:
                agent.logObject("Still loading");
                return -1;
            case LoadState.LOADED:
                agent.logObject("Loaded");
                current = MOVE_TO_REFUGE;
                break; // Fall through
            }
        }

        // State transition: move to refuge
        if (current == MOVE_TO_REFUGE) {
            agent.logObject("current==MOVE_TO_REFUGE");           
            switch (moveToRefuge.complete()) {
            case MoveState.BLOCKED:
                agent.requestBlockages(moveToRefuge.getPath());
                // Fall through and replan
            case -2: {
                agent.logObject("Planning path");
                // Unlike the site leg, a null plan is never abandoned: it always replans with
                // true, requests the blockages, sets that path and stays in MOVE_TO_REFUGE
                // returning -1, so a loaded target is not dropped.
                path = factory.moveToNearest(false, refuges);
                if (path == null) {
                    agent.logObject("No path");
                    path = factory.moveToNearest(true, refuges);
                    agent.requestBlockages(path);
                    moveToRefuge.setPath(path, false);
                    return -1;
                }
                else {
                    // Already at a refuge, so the stage moves to UNLOAD in this call.
                    if (path.length == 0) {
                        agent.logObject("At target");
                        // Already there!
                        current = UNLOAD;
                        break;
                    }
                    agent.logObject("Moving - " + Handy.arrayAsString(path));
                    moveToRefuge.setPath(path, false);
                    return -1;
                }
            }
            case MoveState.TRAFFIC_JAM: {
                agent.logObject("Traffic jam");
                int blocked = moveToRefuge.getNextLocation();
                // The jammed next location is given to the factory, as on the site leg.
                path = factory.moveToNearest(false, refuges, mem.lookup(blocked));
                if (path == null) {
                    agent.logObject("No path");
                    path = factory.moveToNearest(true, refuges, mem.lookup(blocked));
                    agent.requestBlockages(path);
                    moveToRefuge.setPath(path, false);
                    return -1;
                }
                else {
                    if (path.length == 0) {
                        agent.logObject("At target");
                        // Already there!
                        current = UNLOAD;
                        break;
                    }
                    agent.logObject("Moving - " + Handy.arrayAsString(path));
                    moveToRefuge.setPath(path, false);
                    return -1;
                }
            }
            case -1:
                agent.logObject("Still moving - " + Handy.arrayAsString(moveToRefuge.getPath()));
                return -1;
            case 0:
                agent.logObject("At target");
                current = UNLOAD;
                break;
            }
        }

        // State transition: unload
        if (current == UNLOAD) {
            agent.logObject("current==UNLOAD");
            // Returns -1 so the state stays active; the next execute issues the unload and sets
            // current to NONE.
            return -1;
        }

        // Reached only when a sub-state returns a code that no case handles, leaving current at a
        // stage whose block has already run.
        agent.logObject("Fell out the bottom of AmbulatoryState.completeImpl()");
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("Ambulatory (");
        result.append("target=");
        result.append(target);
        result.append(") current state (");
        // An unrecognised current value appends nothing, leaving empty parentheses.
        switch (current) {
        case NONE:
            result.append("none");
            break;
        case MOVE_TO_SITE:
            result.append("move to site: ");
            result.append(moveToSite);
            break;
        case RESCUE:
            result.append(rescueState);
            break;
        case LOAD:
            result.append(loadState);
            break;
        case MOVE_TO_REFUGE:
            result.append("move to refuge: ");
            result.append(moveToRefuge);
            break;
        case UNLOAD:
            result.append(unloadState);
            break;
        }
        result.append(")");
        return result.toString();
    }
}
