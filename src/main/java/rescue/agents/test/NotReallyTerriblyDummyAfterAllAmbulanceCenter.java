/*
 * Runs a dispatch center that gathers world reports from its own platoon agents and from other
 * centers, tracks buried humanoids and unsearched buildings, and relays chosen updates back out.
 * initialise must run first: it fills the center list, the unsearched set and the team counts, and
 * it registers a memory listener. That listener queues local changes into the shared MessageCache
 * and keeps the buried-target set current. hear decodes incoming packets and queues only
 * information that changed memory. sense assigns patrol nodes once at step 5, queues dig-out
 * requests ranked by CivilianSorter, and from step 5 on sends the queued messages; needRescue
 * decides which buried humanoids qualify.
 */
package rescue.agents.test;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rescue.agents.state.StateAgent;
import rescue.comm.BuildingSearchedMessage;
import rescue.comm.BuildingUpdateMessage;
import rescue.comm.DigThisGuyOutMessage;
import rescue.comm.HumanoidUpdateMessage;
import rescue.comm.Message;
import rescue.comm.MessageCache;
import rescue.comm.MessageConstants;
import rescue.comm.NeedRescueMessage;
import rescue.comm.NeedRoadClearedMessage;
import rescue.comm.PatrolAssignmentMessage;
import rescue.comm.RoadUpdateMessage;
import rescue.debug.AcceptedDebug;
import rescue.debug.PriorityList;
import rescue.debug.ReceivedDebug;

import rescuecore.Agent;
import rescuecore.Handy;
import rescuecore.RescueObject;
import rescuecore.UnknownPropertyException;
import rescuecore.event.MemoryListener;
import rescuecore.event.ObjectAddedEvent;
import rescuecore.event.ObjectChangedEvent;
import rescuecore.objects.Building;
import rescuecore.objects.Humanoid;
import rescuecore.objects.Node;
import rescuecore.objects.Road;

public class NotReallyTerriblyDummyAfterAllAmbulanceCenter extends Agent implements MessageConstants
{
    /**
     * Shared across steps: initialise gives it the ambulance team count once, and sense resets its
     * timestep before every sort.
     */
    final CivilianSorter CIVILIAN_SORTER = new CivilianSorter();

    /**
     * Object IDs gathered by initialise; isCenter scans this array linearly on every heard packet.
     */
    private int[] allCenters;
    /**
     * Single outgoing queue fed by hear, sense and the memory listener, and drained only by the
     * pack call in sense.
     */
    private MessageCache messages;
    /**
     * Created only when debug is on; the six accepted.inc slots count, in order, rescue,
     * road-clear, road, building, civilian and searched messages.
     */
    private AcceptedDebug accepted;
    private ReceivedDebug received;
    /**
     * Buildings not yet reported searched; since entries are only removed, each building's
     * searched report is relayed at most once.
     */
    private Collection notSearched;
    /**
     * Humanoids currently known to be buried, kept in step with memory by the listener added in
     * initialise.
     */
    private Collection targets;
    private Humanoid currentTarget;
    /**
     * Replaced in initialise by the real count; needRescue divides by it, so it must be nonzero
     * when that estimate is reached.
     */
    private int numAmbulanceTeams = 5;
    /**
     * Set in initialise to min(4, smallest team count / 2); e.g. 7 brigades, 5 ambulances and 9
     * police give min(4, 2) = 2.
     */
    private int maxSend = 4;

    public NotReallyTerriblyDummyAfterAllAmbulanceCenter(String[] args)
    {
	// Runs the no-argument constructor first so the message cache exists before debug setup.
	this();
	for (int i=0; i<args.length; ++i)
	{
	    if (args[i].equals("debug"))
	    {
		// Any argument equal to "debug" turns logging on; the debug tallies below are created only
		// if the flag ended up set.
		enableDebug(new File("temp.log"));
	    }
	}
	if (debug)
	{
	    accepted = new AcceptedDebug(0, 0, 0, 0, 0, 0);
	    received = new ReceivedDebug();
	}
    }

    public NotReallyTerriblyDummyAfterAllAmbulanceCenter()
    {
	super(16);
	messages = new MessageCache();
    }


    public void sense()
    {
	// Logs the previous step's tallies and starts fresh ones, so each logged pair covers exactly
	// one step.
	if (debug)
	{
	    logObject(accepted);
	    logObject(received);
	    accepted = new AcceptedDebug(0, 0, 0, 0, 0, 0);
	    received = new ReceivedDebug();
	}
	if (timeStep==5)
	{
	    // Tell each platoon agent to patrol around the node nearest a random point.
	    RescueObject[] agents = memory.getObjectsOfInternalType(14);
	    // Sized for every agent, but only the first platoonCount slots are filled; later arrays
	    // use platoonCount so indices stay paired.
	    int[] platoon =  new int[agents.length];
	    int platoonCount = 0;
	    for (int i=0; i<agents.length; ++i)
	    {
		if (isPlatoon(agents[i].getID()))
		{
		    platoon[platoonCount++] = agents[i].getID();
		}
	    }

	    int[] xs = new int[platoonCount];
	    int[] ys = new int[platoonCount];
	    Node[] objects = new Node[platoonCount];
	    int minX = memory.getMinX();
	    int minY = memory.getMinY();
	    int width = memory.getWidth();
	    int height = memory.getHeight();
	    System.out.println("minX="+minX+", minY="+minY+", width="+width+", height="+height);
	    for (int i = 0; i<platoonCount; ++i){
		// Uniform point inside the map bounds; e.g. minX 0 and width 1000 yield x from 0 to 999.
		xs[i] = minX + (int) (Math.random()*width);
		ys[i] = minY + (int) (Math.random()*height);
		System.out.println("Placing patrol center "+i+" at "+xs[i]+","+ys[i]);
	    }
	    RescueObject[] allObjects = memory.getObjectsOfType(TYPE_NODE);
	    for (int i=0; i<allObjects.length; ++i)
	    {
		double x = ((Node)(allObjects[i])).getX();
		double y = ((Node)(allObjects[i])).getY();
		// Every node is tested against every patrol point; an empty slot takes the first node,
		// then a node replaces the current best only if strictly closer.
		for (int j=0; j<objects.length; ++j){
		    if (objects[j] == null){
			objects[j] = (Node)allObjects[i];
		    }
		    else {
			double bestX = objects[j].getX();
			double bestY = objects[j].getY();
			// Squared distances keep the ordering without a square root; for point (0,0), node
			// (3,4) scores 25 and beats node (6,8) at 100.
			double dNext = (xs[j]-x)*(xs[j]-x)+(ys[j]-y)*(ys[j]-y);
			double dBest = (xs[j]-bestX)*(xs[j]-bestX)+(ys[j]-bestY)*(ys[j]-bestY);
			if (dNext<dBest){
			    objects[j] = (Node)allObjects[i];
			}
		    }
		}
	    }
	    // A slot stays null only when memory holds no nodes, so no assignment is sent then.
	    for (int i=0; i<objects.length; ++i){
		if(objects[i] != null){
		    // platoon[i] and objects[i] share index i, pairing each platoon agent with the node
		    // nearest its own random point.
		    messages.addMessage(new PatrolAssignmentMessage(platoon[i],objects[i].getID()));
		}
	    }
	}

        // find someone to dig out if no current target, or if the current target no longer needs rescue
	if ((currentTarget == null || !needRescue(currentTarget)) && targets.size() > 0)
	{
            // sort in best order, the order depending on which timestep it is
            List allTargets = new ArrayList(targets);
            // The sort order depends on the step, so the timestep must be set before sorting.
            CIVILIAN_SORTER.setTimestep(timeStep);
            Collections.sort(allTargets, CIVILIAN_SORTER);
            logObject(new PriorityList(allTargets));
            // Every sorted target still needing rescue gets a dig-out message in priority order;
            // currentTarget is left as the last target visited.
            for (Iterator it = allTargets.iterator(); it.hasNext();)
            {
                currentTarget = (Humanoid)it.next();
                if (needRescue(currentTarget))
                {
                    logObject("Telling people to dig out " + currentTarget);
		    messages.addMessage(new DigThisGuyOutMessage(currentTarget));
                }
            }
	}


	// send the messages
	if (timeStep>=5)
	{
	    // Messages queued before step 5 wait here; pack turns the queue into byte arrays, each
	    // sent by one tell call, with maxSend as its second argument.
	    byte[][] toSend = messages.pack(256, maxSend);
	    for (int i=0; i<toSend.length; ++i){
		tell(toSend[i]);
	    }
	}
    }


    //! sort the input into a message cache
    protected boolean hear(int from, byte[] msg)
    {
	// Debug tallies record every packet, including ones rejected below, split by whether the
	// sender is a civilian.
	if (debug)
	{
	    RescueObject o = memory.lookup(from);
	    if (!o.isCivilian())
	    {
		received.append(from, msg);
	    }
	    else
	    {
		received.civilianAppend(from, msg);
	    }
	}
	// The return value tells the caller whether the packet was accepted.
	if (willListenHear(from))
	{
	    // Now decode the messages, and add the newest information into the caches
	    Message[] allMessages = MessageCache.decode(msg);
	    for (int i=0; i<allMessages.length; ++i)
	    {
		switch (allMessages[i].getType())
		{
                case MESSAGE_NEED_RESCUE:
		    NeedRescueMessage n = (NeedRescueMessage)allMessages[i];
                    Humanoid target = (Humanoid)memory.lookup(n.getID());
                    // Buriedness and position are stamped with the message time and marked as
                    // message-sourced, so the listener will not queue them again.
                    boolean buriednessChanged = target.setBuriedness(n.getBuriedness(), n.getTime(), StateAgent.SOURCE_MESSAGE);
                    target.setPosition(n.getPosition(), n.getTime(), StateAgent.SOURCE_MESSAGE);
                    try
                    {
                        logObject(target + " needs rescueing from " + n.getPosition() + ", buriedness=" + n.getBuriedness() + " buriedness has " + (buriednessChanged ? "" : "not ") + " changed. Message timestamp is " + n.getTime() + ", last buriedness update is " + target.getLastPropertyUpdate(PROPERTY_BURIEDNESS));
                    }
                    catch (UnknownPropertyException e)
                    {
                        e.printStackTrace();
                    }
                    // The rescue request is relayed only by an ambulance center or when it came
                    // from this center's own platoon.
                    if (amAmbulanceCenter() || isPlatoon(from))
                    {
                        messages.addMessage(n);
                    }
                    if (debug)
                    {
                        accepted.inc(0);
                    }
                    break;
                case MESSAGE_NEED_ROAD_CLEARED:
		    NeedRoadClearedMessage c = (NeedRoadClearedMessage) allMessages[i];
		    Road clear = (Road)memory.lookup(c.getID());
		    // Unknown road IDs are skipped entirely, including the debug count.
		    if (clear != null)
		    {
			// Only pass road requests on from own platoons, or when this is a police office
			if (isPlatoon(from) || type == TYPE_POLICE_OFFICE) 
			{
			    messages.addRequestRoadClear(clear);
			    // send a road update if the road has free lines
			    try {
			      // A road update is added only when free lines are known and present, stamped
			      // with that property's last update time.
			      if (clear.isPropertyValueKnown(PROPERTY_FREE_LINES) && clear.hasFreeLines()) {
				messages.addRoadUpdate(clear, clear.getLastPropertyUpdate(PROPERTY_FREE_LINES));
			      }
			    } catch (UnknownPropertyException e) {
				e.printStackTrace();
			    }
			}
			if (debug)
			{
			    accepted.inc(1);
			}
		    }
		    break;
                case MESSAGE_ROAD_UPDATE:
		    RoadUpdateMessage r = (RoadUpdateMessage)allMessages[i];
		    Road road = (Road)memory.lookup(r.getID());
		    if (road != null)
		    {
			// Relayed only when setBlock returns true, so repeated or stale reports are not echoed
			// back out.
			if (road.setBlock(r.getBlock(), r.getTime(), StateAgent.SOURCE_MESSAGE))
			{
			    messages.addRoadUpdate(road, r.getTime());
			}
			if (debug)
			{
			    accepted.inc(2);
			}
		    }
		    break;
                case MESSAGE_BUILDING_UPDATE:
		    BuildingUpdateMessage b = (BuildingUpdateMessage) allMessages[i];
		    Building building = (Building)memory.lookup(b.getID());
		    if (building != null)
		    {
			if (building.setFieryness(b.getFieryness(), b.getTime(), StateAgent.SOURCE_MESSAGE))
			{
			    messages.addBuildingUpdate(building, b.getTime());
			}
			if (debug)
			{
			    accepted.inc(3);
			}
		    }
		    break;
                case MESSAGE_CIVILIAN_UPDATE:
		    HumanoidUpdateMessage h = (HumanoidUpdateMessage) allMessages[i];
		    Humanoid humanoid = (Humanoid) memory.lookup(h.getID());
		    if (humanoid != null)
		    {
			// A negative field means the message omits that value; e.g. buriedness -1 with HP 5000
			// sets only HP, and the update is relayed if any setter returned true.
			buriednessChanged = h.getBuriedness() >= 0 ? humanoid.setBuriedness(h.getBuriedness(), h.getTime(), StateAgent.SOURCE_MESSAGE) : false;
			boolean positionChanged = h.getPosition() >= 0 ? humanoid.setPosition(h.getPosition(), h.getTime(), StateAgent.SOURCE_MESSAGE) : false;
			boolean hpChanged = h.getHP() >= 0 ? humanoid.setHP(h.getHP(), h.getTime(), StateAgent.SOURCE_MESSAGE) : false;
			boolean damageChanged = h.getDamage() >= 0 ? humanoid.setDamage(h.getDamage(), h.getTime(), StateAgent.SOURCE_MESSAGE) : false;
			if (buriednessChanged || hpChanged || damageChanged || positionChanged)
			{
			    messages.addCivilianUpdate(humanoid, h.getTime());
			}
			if (debug)
			{
			    accepted.inc(4);
			}
		    }
		    break;
                case MESSAGE_BUILDING_SEARCHED:
		    BuildingSearchedMessage s = (BuildingSearchedMessage) allMessages[i];
		    Building searched = (Building)memory.lookup(s.getID());
		    // remove returns false for a building already removed or an unknown ID, so duplicate
		    // searched reports are not re-broadcast.
		    if (notSearched.remove(searched))
		    {
			messages.addBuildingSearched(searched);
			if (debug)
			{
			    accepted.inc(5);
			}
		    }
		    break;
                default:
		    break;
		}
	    }
	    return true;
	}
	else
	{
	    return false;
	}
    }

    // Only listen to own platoons and centers, never to myself
    protected boolean willListenHear(int from)
    {
	// Packets from this center itself are refused so its own broadcasts are not processed again.
	if (from == this.id)
	{
	    return false;
	}
	else if (isPlatoon(from) || isCenter(from))
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }

    public void initialise(RescueObject[] knowledge, RescueObject self)
    {
	// The superclass call comes first because memory is read right after it.
	super.initialise(knowledge, self);
	// Find other things to communicate to, ie all centers
	RescueObject[] all = memory.getObjectsOfInternalType(896);
	allCenters = new int[all.length];
	for (int i=0; i<all.length; ++i)
	{
	    allCenters[i] = all[i].getID();
	}

	// build unvisited list
	notSearched = new HashSet();
	targets = new HashSet();
	// Every building in the initial knowledge starts as unsearched.
	for (int i=0; i<knowledge.length; ++i)
	{
	    if (knowledge[i].isBuilding())
	    {
		notSearched.add(knowledge[i]);
	    }
	}

	int numFireBrigades = memory.getObjectsOfType(TYPE_FIRE_BRIGADE).length;
	numAmbulanceTeams = memory.getObjectsOfType(TYPE_AMBULANCE_TEAM).length;
	int numPoliceForces = memory.getObjectsOfType(TYPE_POLICE_FORCE).length;
	int min = Math.min(numFireBrigades, Math.min(numAmbulanceTeams, numPoliceForces));
	maxSend = Math.min(4, min / 2); // never send more than 4 updates
        CIVILIAN_SORTER.setTeams(numAmbulanceTeams);

	// Events whose source is a message are not queued again; all other additions and changes are
	// queued for relay.
	memory.addMemoryListener(new MemoryListener(){
		public void objectAdded(ObjectAddedEvent event){
		    RescueObject o = event.getObject();
		    if(o.isBuilding()){
			Building b = (Building)o;
			// Only buildings already on fire are reported when first added.
			if (b.isOnFire() && event.getSource() != StateAgent.SOURCE_MESSAGE)
			{
			    messages.addBuildingUpdate(b, event.getTimestamp());
			}
		    }
		    else if (o.isRoad() && event.getSource() != StateAgent.SOURCE_MESSAGE){
			Road r = (Road)o;
			messages.addRoadUpdate(r, event.getTimestamp());
		    }
		}
		public void objectChanged(ObjectChangedEvent event){
		    RescueObject o = event.getObject();
		    if (event.getSource() != StateAgent.SOURCE_MESSAGE)
		    {
			// don't pass on the fact that someone else has updated an object
			messages.maybeAddUpdate(o, event.getProperty(), event.getTimestamp());
		    }
                    // Membership in targets follows the buried state after every change, whatever
                    // its source.
                    if (o.isHumanoid())
                    {
                        if (((Humanoid)o).isBuried() && !targets.contains(o))
                        {
                            targets.add(o);
                        }
                        if (!((Humanoid)o).isBuried())
                        {
                            targets.remove(o);
                        }
                    }
		}
	    }
	    );
    }

    private boolean isPlatoon(int id)
    {
	// The answer depends on this center's own type: each center type accepts one platoon type, and
	// any other type throws.
	int agentType = memory.lookup(id).getType();
	switch(type)
	{
            case TYPE_FIRE_STATION:
		return agentType == TYPE_FIRE_BRIGADE;
            case TYPE_AMBULANCE_CENTER:
		return agentType == TYPE_AMBULANCE_TEAM;
            case TYPE_POLICE_OFFICE:
		return agentType == TYPE_POLICE_FORCE;
            default:
		throw new RuntimeException("Weird type for " + this + ": " + Handy.getTypeName(type));
	}
    }

    private boolean isCenter(int id)
    {
	// Linear scan; an empty array means no sender counts as a center.
	for (int i=0; i<allCenters.length; ++i)
	{
	    if (allCenters[i] == id)
	    {
		return true;
	    }
	}
	return false;
    }
    private boolean amFireStation()
    {
	return me().getType() == TYPE_FIRE_STATION;
    }

    private boolean amPoliceOffice()
    {
	return me().getType() == TYPE_POLICE_OFFICE;
    }

    private boolean amAmbulanceCenter()
    {
	return me().getType() == TYPE_AMBULANCE_CENTER;
    }

    /**
     * Looks up this agent's own object and casts it to Building, which the three type checks above
     * rely on.
     */
    private Building me()
    {
	return (Building)memory.lookup(id);
    }

    /**
     * Checks run in order and the first decisive one wins; unknown buriedness or unknown damage or
     * HP count as needing rescue, and a humanoid aboard an ambulance team or in a refuge does not.
     */
    public boolean needRescue(Humanoid h)
    {
	logObject("Checking if " + h + " needs rescueing");
	logObject("isBuried?" + h.isBuried());
        try
        {
            if (!h.isPropertyValueKnown(PROPERTY_BURIEDNESS))
            {
                return true;
            }
        }
        catch (UnknownPropertyException e)
        {
            e.printStackTrace();
        }
        if (!h.isBuried())
        {
            return false;
        }
        RescueObject position = memory.lookup(h.getPosition());
        logObject("Position: " + position);
        if (position == null)
        {
            return false;
        }
        logObject("Position is ambulance? " + position.isAmbulanceTeam());
	if (position.isAmbulanceTeam())
        {
            return false;
        }
        logObject("Position is refuge? " + position.isRefuge());
	if (position.isRefuge())
        {
            return false;
        }
        logObject("Is alive? " + h.isAlive());
        try
        {
            // Death is trusted only when HP is known; an unknown HP lets the checks go on.
            if (h.isPropertyValueKnown(PROPERTY_HP) && !h.isAlive())
            {
                return false;
            }
        }
        catch (UnknownPropertyException e)
        {
            e.printStackTrace();
        }
        logObject("Is an agent? " + (h.isFireBrigade() || h.isPoliceForce() || h.isAmbulanceTeam()));
	if (h.isFireBrigade() || h.isPoliceForce() || h.isAmbulanceTeam())
        {
            // Buried platoon agents skip the survival estimate below.
            return true; // buried agents always need rescue
        }
        try
        {
            logObject("Damage/HP are known? " + (h.isPropertyValueKnown(PROPERTY_DAMAGE) && h.isPropertyValueKnown(PROPERTY_HP)));
            if (!h.isPropertyValueKnown(PROPERTY_DAMAGE) || !h.isPropertyValueKnown(PROPERTY_HP))
            {
                return true;
            }
	    // Example: buriedness 30 with 5 teams gives 6 steps; damage 10 adds 60; HP 1000 last
	    // updated 20 steps ago gives 1000 - 200 - 60 = 740, so the checks go on. Integer division
	    // makes buriedness 4 with 5 teams cost 0 steps.
	    int bestRescueTime = h.getBuriedness() / numAmbulanceTeams;
	    int bestDamage = h.getDamage() * bestRescueTime;
	    int knownHP = h.getHP();
	    int timeDelta = timeStep - Math.max(h.getLastPropertyUpdate(PROPERTY_DAMAGE), h.getLastPropertyUpdate(PROPERTY_HP));
	    int expectedHP = knownHP - h.getDamage() * timeDelta - bestDamage;
            logObject("Expected to die? " + (expectedHP <= 0));
	    if (expectedHP <= 0)
	    {
		return false;
	    }
        }
        catch (UnknownPropertyException e)
        {
            e.printStackTrace();
        }
        logObject("Is damaged civilian? " + (h.isCivilian() && h.isDamaged()));
        // A buried civilian that passed the survival estimate still qualifies only if damaged.
        if (h.isCivilian() && h.isDamaged())
        {
            return true;
        }
        logObject("Not valid");
        return false;
    }
}
