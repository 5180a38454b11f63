/*
 * Ambulance agent that chooses one state per timestep in transition(), tried in this order: buried
 * handling, a fixed default state for the first five steps, damage handling, the current rescue
 * job, a new rescue target, building search and finally a random walk. initialise() must run
 * first: it creates the state objects, records the station and the ambulance count, and installs a
 * memory listener. That listener, together with the hear* callbacks, fills the shared buildings
 * list and the civilians and agents sets that transition() draws targets from. Updates this agent
 * observes itself are passed on through messages, while updates that came from messages are not.
 */
package rescue.agents.test;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rescue.agents.state.State;
import rescue.agents.state.StateAgent;
import rescue.comm.DigThisGuyOutMessage;
import rescue.comm.Message;
import rescue.comm.PatrolAssignmentMessage;
import rescue.debug.TargetList;

import rescuecore.Handy;
import rescuecore.HashMemory;
import rescuecore.Memory;
import rescuecore.RescueObject;
import rescuecore.UnknownPropertyException;
import rescuecore.event.MemoryListener;
import rescuecore.event.ObjectAddedEvent;
import rescuecore.event.ObjectChangedEvent;
import rescuecore.objects.Building;
import rescuecore.objects.Humanoid;
import rescuecore.objects.Road;

/**
 * Ambulance agent for the RoboCup Rescue Simulation competition.
 * 
 */
public class DrRopata extends StateAgent {
	/**
	 * Orders candidate humanoids before they are tried; it gets the team count in initialise() and
	 * the current timestep just before each sort in transition().
	 */
	final CivilianSorter CIVILIAN_SORTER = new CivilianSorter();
    /**
     * Create a DrRopata, enabling debug logging if requested.
     * @param args The command line arguments.
     */
    public DrRopata(String[] args) {
        this();
        // Debug or not?
        for (int i = 0; i < args.length; ++i) {
            // Any argument equal to "debug" turns on logging to temp.log.
            if (args[i].equals("debug")) {
                enableDebug(new File("temp.log"));
            }
        }
    }
    
    /** Create a DrRopata. */
    public DrRopata() {
        super(8);
    }
    
    protected Memory generateMemory() {
        return new HashMemory();
    }
    
    /** Buildings this ambulance knows about. */
    private List buildings = new LinkedList();
    /** Civilians this ambulances knows about. */
    private HashSet civilians = new HashSet();
    /** All agents known to this ambulance. */
    private HashSet agents = new HashSet();
    /** The patrol centre used as the search reference. */
    private RescueObject dot;
    
    /**
     * The states are all built in initialise(), so transition(), setDot() and hearMessage() must
     * not run before it.
     */
    private SearchState searchState;
    private DamagedState damagedState;
    private BuriedState buriedState;
    private AmbulatoryState rescueState;
    private RandomWalkState randomWalkState;
    
    /**
     * The humanoid being rescued, set by the target loop in transition() and by dig-out messages;
     * the memory listener compares against it to fill targetUpdateTimestep.
     */
    private Humanoid target;
    private int targetUpdateTimestep;
    /**
     * Number of ambulance teams in memory at initialise(); it divides buriedness in the rescue
     * estimates, so a count of zero would make that division throw ArithmeticException.
     */
    private int numAmbulances;
    /**
     * Only messages sent from this ID are heard, as willListenHear() shows; it is -1 when memory
     * has no ambulance centre.
     */
    private int stationID;
    
    protected State transition() {
		RescueObject loc = getLocation();
		// Until a patrol assignment arrives, the agent's own first location is the search
		// reference.
		if (dot == null) {
			setDot(loc);
		}
		// After step 5, standing in a building that is still listed marks it as searched; remove()
		// returns true only when the building was listed, so this path reports each building at
		// most once.
		if (timeStep>5 && loc.isBuilding() && buildings.remove(loc)) {
			messages.addBuildingSearched((Building)loc);
		}
		// A complete() value of -1 is treated as "this state still has work", so that state is
		// returned; buried handling is checked even during the first five steps.
		if (buriedState.complete() == -1) {
			return buriedState;
		}
		if (timeStep < 5) {
			return defaultState;
		}
		if (damagedState.complete() == -1) {
			return damagedState;
		}
		// A new target is chosen only when the rescue state has no work left; otherwise the
		// current rescue continues at the end of the method.
		if (rescueState.complete() != -1) {
			// Agents and civilians are kept in separate sets, so a humanoid held in both appears
			// twice in this list.
			List allTargets = new ArrayList();
			Iterator agentIt = agents.iterator();
			while (agentIt.hasNext()) {
				allTargets.add(agentIt.next());
			}
			Iterator civilianIt = civilians.iterator();
			while (civilianIt.hasNext()) {
				allTargets.add(civilianIt.next());
			}
			CIVILIAN_SORTER.setTimestep(timeStep);
			Collections.sort(allTargets, CIVILIAN_SORTER);
			Iterator targetIt = allTargets.iterator();
			logObject(new TargetList(allTargets, "Targets"));
			logObject("Looking for target, have "+allTargets.size()+" options");
			// A fresh request is flagged only when no target survives from an earlier step.
			rescueState.setRequest (target == null);
			while (targetIt.hasNext()) {
				target = (Humanoid)targetIt.next();
				logObject("Next target: "+target);
				// The first valid target that the rescue state accepts is returned; if it refuses,
				// the loop moves on, and target is left holding the last humanoid examined.
				if (needRescue(target)) {
					rescueState.setTarget(target);
					if (rescueState.complete() == -1) {
						return rescueState;
					}
				}
				else {
					// The target is no longer valid
					agents.remove(target);
					civilians.remove(target);
					targetIt.remove();
					rescueState.setTarget(null);
					target = null;
				}
			}
			logObject("Ran out of urgent targets");
			
			logObject("Searching");
			// With no acceptable target, search unvisited buildings; if search is also finished,
			// clear the target and walk randomly.
			if (searchState.complete() == -1) {
				return searchState;
			}
			logObject("Can't do anything useful");
			target = null;
			return randomWalkState;
		}
		
		return rescueState;
    	}
    	private Humanoid getTarget () {		
    	// Returns the first humanoid, in sorter order, that needs rescue and has a path to its
    	// position, or null when there are no candidates or none qualify.
    	List allTargets = new ArrayList();
        Iterator agentIt = agents.iterator();
        while (agentIt.hasNext()) {
            allTargets.add(agentIt.next());
        }
        Iterator civilianIt = civilians.iterator();
        while (civilianIt.hasNext()) {
            allTargets.add(civilianIt.next());
        }
        logObject("Looking for target, have "+allTargets.size()+" options");
        if (allTargets.size() == 0) {
            return null;
        }
        Collections.sort(allTargets, CIVILIAN_SORTER);
        Iterator targetIt = allTargets.iterator();
         while (targetIt.hasNext()) {
        	Humanoid next = (Humanoid)targetIt.next();
            // Check if the target still needs rescueing
            logObject("Next target: "+next.toLongString());
            if (needRescue(next)) {
                // Is it reachable?
                RescueObject b = memory.lookup(next.getPosition());
                int[] path = factory.moveToLocation(false, b);
                logObject("Path: "+(path == null ? "null" : Handy.arrayAsString(path)));
                if (path != null) {
                    return next;
                }
                // An unreachable agent leads to a second path query with the flag set to true, and
                // if that finds a path the blockages along it are requested for clearing.
                if (!next.isCivilian()) {
                    path = factory.moveToLocation(true, b);
                    logObject("Request path: "+(path == null ? "null" : Handy.arrayAsString(path)));
                    if (path != null) {
                        requestBlockages(path);
                    }
                }
            }
            else {
            	logObject("Doesn't need rescue");
            }
        }
        logObject("No valid targets");
        return null;
    }
    /**
     * Does a Humanoid need a rescuer urgently? Based on whether it is an Agent, health, damage, and whether it's in a safe place.
     * @param h The Humanoid to check.
     * @return true if the Humanoid needs immediate rescue, false otherwise.
     */
    public boolean needRescue(Humanoid h) {
    	// Rules are applied in order, and the first one that matches decides the answer: unknown
    	// buriedness gives true; not buried, unknown position, carried by an ambulance, at a
    	// refuge, or dead with HP known gives false; an emergency agent gives true.
    	logObject("Checking if "+h+" needs rescueing");
		logObject("isBuried?"+h.isBuried());
		try {
			if (!h.isPropertyValueKnown(PROPERTY_BURIEDNESS)) {
    		return true;
    		}
		}
		catch (UnknownPropertyException e) {
			e.printStackTrace();
		}
		if (!h.isBuried()) {
			return false;
		}
		RescueObject position = memory.lookup(h.getPosition());
		logObject("Position: "+position);
		if (position == null) {
			return false;
		}
		logObject("Position is ambulance? "+position.isAmbulanceTeam());
		if (position.isAmbulanceTeam()) {
			return false;
		}
		logObject("Position is refuge? "+position.isRefuge());
		if (position.isRefuge()) {
			return false;
		}
		logObject("Is alive? "+h.isAlive());
		try {
			// Death is only trusted when HP has been observed, so a humanoid whose HP is unknown
			// is not ruled out here.
			if (h.isPropertyValueKnown(PROPERTY_HP) && !h.isAlive()) {
				return false;
			}
		}
		catch (UnknownPropertyException e) {
			e.printStackTrace();
		}
		logObject ("Is an agent? "+(h.isFireBrigade() || h.isPoliceForce() || h.isAmbulanceTeam()));
    	if (h.isFireBrigade() || h.isPoliceForce() || h.isAmbulanceTeam()) {
        	return true;
        }
        try {
        	logObject ("Damage/HP are known? "+(h.isPropertyValueKnown(PROPERTY_DAMAGE) && h.isPropertyValueKnown(PROPERTY_HP)));
            if (!h.isPropertyValueKnown(PROPERTY_DAMAGE) || !h.isPropertyValueKnown(PROPERTY_HP)) {
                // No point in doing any more analysis
                return true;
            }
            
            // Integer estimate of whether it dies before digging ends, e.g. buriedness 60 with 3
            // ambulances gives 20 steps, damage 10 gives 200 more loss, and HP 1000 last seen 5
            // steps ago gives 1000-50-200=750, so it is kept.
            int bestRescueTime = h.getBuriedness() / numAmbulances;
            int bestDamage = h.getDamage() * bestRescueTime;
            int knownHP = h.getHP();           
            int timeDelta = timeStep-Math.max(h.getLastPropertyUpdate(PROPERTY_DAMAGE), h.getLastPropertyUpdate(PROPERTY_HP));
            int expectedHP = knownHP - h.getDamage()*timeDelta - bestDamage;
            logObject("Expected to die? "+(expectedHP <= 0));
            if (expectedHP <= 0) {
                return false;
            }
        }
        catch (UnknownPropertyException e) {
            e.printStackTrace();
        }
    logObject("Is damaged civilian? "+(h.isCivilian() && h.isDamaged()));    
    // Anyone still left qualifies only as a damaged civilian.
    if (h.isCivilian() && h.isDamaged()) {
        return true;
    }
    logObject("Not valid");
    return false;
    }
    

    /**
     * Does a Humanoid need a rescuer urgently (ie is there a point in starting now)? Based on whether it is an Agent, health, damage, and whether it's in a safe place.
     * @param h The Humanoid to check.
     * @return true if the Humanoid needs immediate rescue, false otherwise.
     */
    public boolean needRescueNow(Humanoid h) {
    	// Uses the same rules as needRescue(), with two additions: a civilian in a building whose
    	// fieryness is non-zero is rejected, and so is one that is expected to survive without
    	// help.
    	logObject("Checking if "+h+" needs rescueing now");
		logObject("isBuried?"+h.isBuried());
		try {
			if (!h.isPropertyValueKnown(PROPERTY_BURIEDNESS)) {
    		return true;
    		}
		}
		catch (UnknownPropertyException e) {
			e.printStackTrace();
		}
		if (!h.isBuried()) {
			return false;
		}
		RescueObject position = memory.lookup(h.getPosition());
		logObject("Position: "+position);
		if (position == null) {
			return false;
		}
		logObject("Position is ambulance? "+position.isAmbulanceTeam());
		if (position.isAmbulanceTeam()) {
			return false;
		}
		logObject("Position is refuge? "+position.isRefuge());
		if (position.isRefuge()) {
			return false;
		}
		logObject("Is alive? "+h.isAlive());
		try {
			if (h.isPropertyValueKnown(PROPERTY_HP) && !h.isAlive()) {
				return false;
			}
		}
		catch (UnknownPropertyException e) {
			e.printStackTrace();
		}
		logObject ("Is an agent? "+(h.isFireBrigade() || h.isPoliceForce() || h.isAmbulanceTeam()));
    	if (h.isFireBrigade() || h.isPoliceForce() || h.isAmbulanceTeam()) {
        	return true;
        }
		logObject ("Is in burning building? "+(position.isBuilding() && ((Building)position).getFieryness()!=0));
    	if (position.isBuilding() && ((Building)position).getFieryness()!=0) {
    		return false;
    	}
        try {
        	logObject ("Damage/HP are known? "+(h.isPropertyValueKnown(PROPERTY_DAMAGE) && h.isPropertyValueKnown(PROPERTY_HP)));
            if (!h.isPropertyValueKnown(PROPERTY_DAMAGE) || !h.isPropertyValueKnown(PROPERTY_HP)) {
                // No point in doing any more analysis
                return true;
            }
            
            int bestRescueTime = h.getBuriedness() / numAmbulances;
            int bestDamage = h.getDamage() * bestRescueTime;
            int knownHP = h.getHP();           
            int timeDelta = timeStep-Math.max(h.getLastPropertyUpdate(PROPERTY_DAMAGE), h.getLastPropertyUpdate(PROPERTY_HP));
            int expectedHP = knownHP - h.getDamage()*timeDelta - bestDamage;
            logObject("Expected to die? "+(expectedHP <= 0));
            if (expectedHP <= 0) {
                return false;
            }
            // timeDelta becomes 300 minus the latest update step, and damage is counted four times
            // over; e.g. HP 1000, damage 2 and last update at step 100 give 1000-1600<0, so rescue
            // now is still considered.
            timeDelta = timeDelta-timeStep+300;
            expectedHP = knownHP - h.getDamage()*4*timeDelta;
            logObject("Expected to survive? "+(expectedHP > 0));
            if (expectedHP > 0) {
            	return false;
            }
        }
        catch (UnknownPropertyException e) {
            e.printStackTrace();
        }
    logObject("Is damaged civilian? "+(h.isCivilian() && h.isDamaged()));    
    if (h.isCivilian() && h.isDamaged()) {
        return true;
    }
    logObject("Not valid");
    return false;
    	}
    
    /**
     * Has the target been updated in this timestep?
     * @return True iff the target was updated in this timestep, false otherwise.
     */
    public boolean targetUpdated() {
    	// targetUpdateTimestep is written by the memory listener whenever the current target
    	// changes.
    	return targetUpdateTimestep == timeStep;
    }
    
    public void initialise(RescueObject[] knowledge, RescueObject self) {
        super.initialise(knowledge, self);
        // The first ambulance center is taken as the station; -1 when there is none.
        RescueObject[] stations = memory.getObjectsOfType(TYPE_AMBULANCE_CENTER);
        stationID = stations.length==0 ? -1 : stations[0].getID();
        for (int i=0; i<knowledge.length; i++) {
            // Every building in the initial knowledge starts out unsearched.
            if (knowledge[i].isBuilding()) {
                buildings.add(knowledge[i]);
            }
        }
        // Count the ambulance teams
        numAmbulances =  memory.getObjectsOfType(TYPE_AMBULANCE_TEAM).length;
        CIVILIAN_SORTER.setTeams(numAmbulances);
        // The search state shares the buildings list itself, so removals made here and in the
        // listener also shrink its work; its last argument is the larger map dimension.
        this.searchState = new SearchState(this, factory, messages, buildings, false, false, Math.max(memory.getWidth(),memory.getHeight()));   
        this.rescueState = new AmbulatoryState(this, factory, numAmbulances);
        buriedState = new BuriedState(this, messages);
        damagedState = new DamagedState(this, factory, true, false);
        randomWalkState = new RandomWalkState(this);        
        memory.addMemoryListener(new MemoryListener() {
            public void objectAdded(ObjectAddedEvent event) {
                RescueObject o = event.getObject();
                if (o.isHumanoid()) {
                    Humanoid h = (Humanoid)o;
                    // In objectAdded, any humanoid, agent or civilian, that arrives buried joins
                    // civilians, and one that arrives unburied is dropped from both sets; only
                    // locally observed changes are reported onward.
                    if (h.isBuried() && !civilians.contains(h)) {
                        civilians.add(h);
                        if (event.getSource() != SOURCE_MESSAGE) {
                            messages.addCivilianUpdate(h, event.getTimestamp());
                        }
                    }
                    else {
                        if (!h.isBuried() && civilians.contains(h)) {
                            civilians.remove(h);
                            agents.remove(h);
                            if (event.getSource() != SOURCE_MESSAGE) {
                                messages.addCivilianUpdate(h, event.getTimestamp());
                            }
                        }
                    }
                    // Each locally observed humanoid is passed to the search state, whether or not
                    // it is buried.
                    if (event.getSource() != SOURCE_MESSAGE) {
                        searchState.addCivilian(h);
                    }
                }
                else {
                    if (o.isRoad() && event.getSource() != SOURCE_MESSAGE) {
                        Road r = (Road)o;
                        // Both branches send the same road update, so every locally observed road
                        // is reported.
                        if (!r.hasFreeLines()) {
                            messages.addRoadUpdate(r,event.getTimestamp());
                        }
                        else {
                            messages.addRoadUpdate(r,event.getTimestamp());
                        }
                    }
                }
            }
            /**
             * Listener callback for object changed.
             * @param event The event that caused this callback.
             */
            public void objectChanged(ObjectChangedEvent event) {
                RescueObject o = event.getObject();
                if (event.getSource() != SOURCE_MESSAGE) {
                    // Only changes this agent observed itself are offered for rebroadcast.
                    messages.maybeAddUpdate(o, event.getProperty(), event.getTimestamp());
                }
                if (o.isHumanoid()) {
                    Humanoid h = (Humanoid)o;
                    memory.lookup(h.getPosition());
                    // Lets targetUpdated() tell whether the current target's data is fresh this
                    // step.
                    if (h==target) {
                        targetUpdateTimestep = event.getTimestamp();
                    }

                    if (event.getSource() != SOURCE_MESSAGE) {
                        searchState.addCivilian(h);
                    }
                    // Here humanoids are only added when newly buried; removal happens in
                    // objectAdded and in transition().
                    if (h.isBuried() && !civilians.contains(h)) {
                        civilians.add(h);
                        if (h!=memory.lookup(h.getID())) {
                            // Reports on stderr when memory holds a different object under this
                            // humanoid's ID.
                            System.err.println("ASSERT: h==memory.lookup(h.getID()) failed");
                        }
                        
                    }
                }
                else {
                    if (o.isBuilding()) {
                        Building b = (Building)o;
                        // Any change to a listed building counts as searching it, and it is
                        // reported once.
                        if (buildings.remove(o)) {
                            messages.addBuildingSearched(b);
                        }
                    }
                }
            }
        });        
    }
    
    protected void hearMessage(Message m) {
        // A patrol assignment moves the search reference only when it names this unit; a dig-out
        // order overrides the current target.
        if (m.getType() == MESSAGE_PATROL_ASSIGNMENT) {
            PatrolAssignmentMessage p = (PatrolAssignmentMessage)m;
            if (p.getUnitID() == getID()) {
                setDot(memory.lookup(p.getPatrolCenter()));
            }
        }
        else {
        	if (m.getType() == MESSAGE_DIG_THIS_GUY_OUT) {
        		DigThisGuyOutMessage d = (DigThisGuyOutMessage)m;
        		Humanoid h = (Humanoid)memory.lookup(d.getID());
        		// The order is ignored when memory has no object with that ID.
        		if (h!=null) {
        			int pos = d.getPosition();
        			int time = d.getTime();
        			// The position from the message is stored first, so rescue planning uses where
        			// the sender saw the humanoid.
        			h.setPosition(pos, time, SOURCE_MESSAGE);                                                                                                                               
        			target = h;
        			rescueState.setRequest(true);
        			rescueState.setTarget(h);
        			logObject("Told to dig out "+h);
        			logObject("Message position: "+d.getPosition()+" at "+d.getTime());
                	logObject("Humanoid position: "+h.getPosition());
                	logObject ("Humanoid damage: "+h.getDamage());
                	logObject ("Humanoid hp: "+h.getHP());
                	logObject ("Humanoid buriedness: "+h.getBuriedness());
        		}
        	} 
        }
    }
    
    /**
     * This method is called when a NeedRescue message is heard. It should update its know of the humanoid.
     * @param h The humanoid that is being heard about (or null if we don't know that humanoid).
     * @param buriedness The buriedness of the humanoid being heard about.
     * @param position The position of the humanoid being heard about.
     * @param timestamp The time of the NeedRescue message.
     */
    protected void hearNeedRescue(Humanoid h, int buriedness, int position, int timestamp) {
        if (h!=null) {
            try {
                // Humanoids heard about this way go into the agents set, so transition() considers
                // them even when the listener never placed them in civilians.
                agents.add(h);
                logObject("Old buriedness: "+h.getBuriedness()+" time "+h.getLastPropertyUpdate(PROPERTY_BURIEDNESS));
                logObject("New buriedness: "+buriedness+" time "+timestamp);
                // Buriedness and position are stored with the message as their source and the
                // message's timestamp.
                boolean change = h.setBuriedness(buriedness, timestamp, SOURCE_MESSAGE);
                h.setPosition(position, timestamp, SOURCE_MESSAGE);
                logObject (h+" needs rescueing from "+position+", buriedness="+buriedness+" change="+change);
            }
            catch (UnknownPropertyException e) {
                e.printStackTrace();
            }
        }
    }
    
    protected void hearBuildingSearched(Building b) {
        // Removing a building from the shared list also takes it off the search state's list.
        if (b!=null && buildings.contains(b)) {
            buildings.remove(b);
        }
    }
    
    protected boolean willListenHear(int from) {
    	return from==stationID;
    } 
    
    private void setDot(RescueObject newDot) {
        dot = newDot;
        // Forwards the new reference to the search state, which therefore must already exist.
        searchState.setReference(dot);
    }
}
