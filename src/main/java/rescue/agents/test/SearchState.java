/*
 * Moves an agent toward buildings to search by planning paths with a PathFactory and handing them
 * to a MoveState. completeImpl reads the move's status after each step and, for every handled code
 * but -1, asks planPath for a new route, around the next location when the code is TRAFFIC_JAM;
 * execute only issues the MoveState's command. planPath first tries civilians added through
 * addCivilian, then widens a radius around the point from setReference, keeping in lastDistance
 * how far out nothing was reachable. Until setReference is called, that point is null.
 */
package rescue.agents.test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rescue.agents.state.AbstractState;
import rescue.agents.state.MoveState;
import rescue.agents.state.PathFactory;
import rescue.agents.state.StateAgent;
import rescue.comm.MessageCache;
import rescue.debug.TaggedObject;
import rescue.debug.TargetList;

import rescuecore.Handy;
import rescuecore.Property;
import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.UnknownPropertyException;
import rescuecore.commands.Command;
import rescuecore.objects.Humanoid;

/**
   A state for search.
*/
public class SearchState extends AbstractState
{
    /**
     * Held as the caller's own list, not a copy, so setReference sorts the caller's list in place.
     */
    private List buildings; // List<RescueObject>
    /**
     * Civilians tried before any building; planPath drops those found dead, outside a building or
     * missing a property.
     */
    private List importantCivilians; // List<Humanoid>

    private Set allBuildings; // Set<RescueObject>
    private MoveState move;
    private PathFactory factory;
    private MessageCache messages;
    /**
     * When true, a failed plan is followed by one with the flag forced to true, whose path goes to
     * requestBlockages.
     */
    private boolean request;
    private boolean ignoreBlock;

    private RescueObject reference;
    /**
     * Radius already tried without success; the next ring in planPath starts just past it.
     */
    private int lastDistance;

    private static final int MAX_PATHS = 1;
    private Set reachableBuildings;
    private static final int MAX_TO_CHECK = 15;
    private int MAX_REF_DISTANCE;
    private int REF_DISTANCE_INC;
    private static final int MAX_SEARCH_ITERATIONS = 3;

    /**
       Construct a new SearchState.
       @param agent The agent that owns this state.
       @param factory The factory to construct paths.
       @param messages The message cache to use.
       @param buildings A list of buildings to search.
       @param request Should blockages be requested when no path is found?
       @param ignoreBlock Should we ignore blockages?
       @param mapWidth The width of the map.
    */
    public SearchState(StateAgent agent, PathFactory factory, MessageCache messages, List buildings, boolean request, boolean ignoreBlock, int mapWidth)
    {
        super(agent);
        this.factory = factory;
        this.request = request;
        this.buildings = buildings; // List<RescueObject>
        importantCivilians = new ArrayList();
        allBuildings = new HashSet(buildings); // Set<RescueObject>
        this.messages = messages;
        this.ignoreBlock = ignoreBlock;
        move = new MoveState(agent);
        lastDistance = 0;
        // With mapWidth 1000 each ring adds 100 and rings stop once the radius reaches 2000; below
        // 10 the increment is 0 and only the three-iteration limit ends the loop.
        REF_DISTANCE_INC = mapWidth / 10;
        MAX_REF_DISTANCE = mapWidth * 2;
    }

    /**
       Set the reference point.
       @param reference The reference point.
    */
    public void setReference(RescueObject reference)
    {
        this.reference = reference;
        // The reference is stored first so the comparator measures from it; lastDistance resets so
        // the rings start again from the new point.
        Collections.sort(buildings, DISTANCE_COMPARATOR);
        lastDistance = 0;
    }

    /**
       Add a civilian.
       @param h The Humanoid object.
    */
    public void addCivilian(Humanoid h)
    {
        importantCivilians.add(h);
    }

    /* (non-Javadoc)
       @see rescue.agents.state.AbstractState#execute()
    */
    public Command execute()
    {
        return move.execute();
    }

    /*
      @see rescue.agents.state.AbstractState#endTime()
    */
    public int endTime()
    {
        return 300;
    }

    /**
     * Returns a path to a civilian's building, else a path near some building within a growing
     * radius, else null; jam goes to every factory call.
     */
    private int[] planPath(boolean useBlocked, RescueObject jam)
    {
        if (!importantCivilians.isEmpty()) {
            Iterator it = importantCivilians.iterator();
            int paths = 0;
            // paths counts null civilian paths, so with MAX_PATHS of 1 the first unreachable
            // civilian ends this phase and the rest wait for a later call.
            while (it.hasNext() && paths<MAX_PATHS) {
                Humanoid h = (Humanoid)it.next();
                RescueObject loc = mem.lookup(h.getPosition());
                if (loc!=null && loc.isBuilding()) {
                    try {
                        Property damage = h.getProperty(RescueConstants.PROPERTY_DAMAGE);
                        Property position = h.getProperty(RescueConstants.PROPERTY_POSITION);
                        // Civilians are dropped as dead only when HP is known.
                        if (h.isPropertyValueKnown(RescueConstants.PROPERTY_HP) && !h.isAlive()) {
                            it.remove();
                            continue;
                        }
                        // Only head for civilians whose position was sensed but whose damage is still unknown
                        if (damage.getLastUpdateSource()!=RescueConstants.SOURCE_UNKNOWN || position.getLastUpdateSource()!=RescueConstants.SOURCE_SENSE) {
                            continue;
                        }
                        int[] path = factory.moveToLocation(useBlocked, loc, jam);
                        if (path==null) {
                            ++paths;
                        }
                        else {
                            return path;
                        }
                    }
                    catch (UnknownPropertyException e) {
                        e.printStackTrace();
                        // Dropping the civilian keeps the same failure from repeating on every
                        // call.
                        it.remove();
                    }
                }
                else {
                    it.remove();
                }
            }
        }

        // With an increment of 100 and lastDistance 0, one call tries 100, 200 and 300; if those
        // fail and lastDistance advances, the next tries 400, 500 and 600. The limit is checked
        // before adding, so the last radius can pass MAX_REF_DISTANCE by one increment.
        int dist = lastDistance;
        int[] path = null;
        int count = 0;
        while (dist<MAX_REF_DISTANCE && path==null && count<MAX_SEARCH_ITERATIONS) {
            ++count;
            dist += REF_DISTANCE_INC;
            agent.logObject("Finding building within "+dist+" (have "+buildings.size()+" options)");
            path = factory.moveNearLocations(useBlocked,dist,reference, buildings, jam);
            agent.logObject("Path="+Handy.arrayAsString(path));
            // lastDistance moves only when no jam is given, so a search around a jam never shifts
            // the start radius.
            if (path==null && jam==null) {
                if (useBlocked) {
                    // Nothing reachable within this distance. Move on.
                    lastDistance = dist;
                    agent.logObject("Roads not blocked - updating last distance");
                }
                else {
                    // The retry with the flag set to true only tells whether blockages caused the
                    // failure; its path is discarded and, if one was found, lastDistance stays so
                    // this radius is retried later.
                    path = factory.moveNearLocations(true, dist,reference, buildings,jam);
                    if (path==null) {
                        // No path even if ignoring blockages - skip past this distance next time.
                        lastDistance = dist;
                        agent.logObject("Roads not blocked - updating last distance");
                    }
                    else {
                        agent.logObject("Roads are blocked");
                    }
                    path = null;
                }
            }
        }
        return path;
    }

    /*
      @see rescue.agents.state.AbstractState#completeImpl()
    */
    public int completeImpl()
    {
        agent.logObject("Is search complete? Have "+buildings.size()+" targets");
        agent.logObject(new TargetList(buildings,"Buildings to search"));
        agent.logObject(new TaggedObject(reference,"Center of search"));

        if (buildings.size()==0) {
            agent.logObject("No buildings to search");
            return 0;
        }
        // Other codes, like -1, fall through to returning -1.
        switch (move.complete()) {
        case -1:
            agent.logObject("Move is incomplete");
            break;
        // Any finished or failed move (-2, 0, BLOCKED) triggers a fresh plan.
        case -2:
        case 0:
        case MoveState.BLOCKED:
            {
                agent.logObject("Planning path");
                int[] path = planPath(ignoreBlock, null);
                if (path==null) {
                    agent.logObject("No path");
                    if (request) {
                        // This second plan only feeds requestBlockages and may be null; 0 is
                        // returned either way.
                        path = planPath(true, null);
                        agent.requestBlockages(path);
                        agent.logObject("Requesting blockages");
                    }
                    return 0;
                }
                else {
                    agent.logObject("New path: "+Handy.arrayAsString(path));
                    move.setPath(path, ignoreBlock);
                }
            }
            break;
        case MoveState.TRAFFIC_JAM:
            {
                agent.logObject("Traffic jam");
                // The next location on the current path becomes the jam, so planPath routes around
                // it.
                RescueObject blocked = mem.lookup(move.getNextLocation());
                int[] path = planPath(ignoreBlock, blocked);
                if (path==null) {
                    agent.logObject("No path");
                    if (request) {
                        path = planPath(true, blocked);
                        agent.requestBlockages(path);
                        agent.logObject("Requesting blockages");
                    }
                    return 0;
                }
                else {
                    agent.logObject("New path: "+Handy.arrayAsString(path));
                    move.setPath(path, ignoreBlock);
                }
            }
            break;
        }
        agent.logObject("Search is incomplete");
        return -1;
    }

    /*
      @see rescue.agents.state.AbstractState#toString()
    */
    public String toString()
    {
        return "Search ("+buildings.size()+" buildings, location="+agentLocation()+", move="+move+")";
    }

    /** Comparator to sort the buildings **/
    public final Comparator DISTANCE_COMPARATOR = new Comparator() {
            public int compare(Object a, Object b)
            {
                // Distance to b minus distance to a, so farther buildings sort first: a at 10 and
                // b at 30 gives 20, placing a after b. A null reference falls back to the agent's
                // location.
                return (int)mem.getDistance((RescueObject)b,
                                            (reference == null) ? agentLocation() : reference) -
                (int)mem.getDistance((RescueObject)a,
                                     (reference == null) ? agentLocation() : reference);
            }
        };
}
