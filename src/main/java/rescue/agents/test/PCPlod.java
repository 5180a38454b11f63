/*
 * An agent that picks one behaviour state per step in a fixed priority order: getting out of
 * burial, clearing the road it stands on, handling damage, clearing requested roads, clearing
 * known blockages, searching buildings, checking civilians, and finally walking at random. A
 * memory listener fills the blockage set and queues updates as the world changes. Messages heard
 * from the station add road-clear requests or move the search centre held in dot. chooseRequest
 * and chooseBlockage each drop roads that are already clear, then widen a radius around dot until
 * a path reaches a target. initialise must run before transition, because it builds every state
 * and sets the distance step.
 */
package rescue.agents.test;

import java.io.File;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rescue.agents.state.State;
import rescue.agents.state.StateAgent;
import rescue.comm.Message;
import rescue.comm.PatrolAssignmentMessage;
import rescue.debug.TaggedObject;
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

public class PCPlod extends StateAgent
{
  /**
   * Set in initialise to twice the larger map dimension, and caps how far the search radius grows.
   * With a larger side of 10000 this is 20000.
   */
  private int MAX_REF_DISTANCE;
  /**
   * One tenth of the larger map dimension, used as both the first radius and the step. With a side
   * of 10000, chooseBlockage tries radii 1000, 2000, up to 19000: nineteen tries.
   */
  private int REF_DISTANCE_INC;
  /**
   * -1 when the map has no police office; otherwise the ID of the first one found, the only sender
   * willListenHear accepts.
   */
  private int stationID;
  /**
   * Search centre. The first transition sets it to the current location, and patrol assignments
   * replace it later.
   */
  private RescueObject dot;
  private SearchState searchState;
  private UnblockState unblockState;
  /**
   * Kept apart from unblockState so that clearing the current road each step does not overwrite
   * the chosen clearing target; it always uses partial clearing.
   */
  private UnblockState tempUnblockState;
  private BuriedState buriedState;
  private DamagedState damagedState;
  private CheckCiviliansState checkState;
  private RandomWalkState randomWalkState;
  private Road target;
  private List buildings;
  private Collection blockages;
  private Collection requests;
  private boolean invBlockages = false;
  private boolean invBuildings = true;
  private boolean invRequests = false;

  /**
   * Passing the argument "debug" turns on logging to temp.log.
   */
  public PCPlod(String[] args)
  {
    this();

    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equals("debug"))
	enableDebug(new File("temp.log"));
    }
  }

  public PCPlod()
  {
    super(32);
    // Created here rather than in initialise because initialise fills buildings and registers the
    // listener that adds to blockages.
    blockages = new HashSet();
    requests = new HashSet();
    buildings = new LinkedList();
  }

  protected Memory generateMemory()
  {
    return new HashMemory();
  }

  protected State transition()
  {
    RescueObject loc = getLocation();

    if (dot == null)
      setDot(loc);

    // If we're in a building, mark it as searched and remove it from our list
    if (timeStep > 5 && loc.isBuilding() && buildings.remove(loc))
      messages.addBuildingSearched((Building)loc);

    // A result of -1 from complete() is treated as the state still having work, so that state is
    // returned. The burial check comes before the timestep guard and therefore applies from the
    // first step.
    if (buriedState.complete() == -1)
      return buriedState;

    if(timeStep < 5) return defaultState;

    // Clear the road we're standing on first if it's blocked
    if (loc.isRoad())
    {
      // Retargeted every step to whatever road the agent stands on, so a blocked current road is
      // cleared before anything else.
      tempUnblockState.setTarget((Road)loc,false);
      if (tempUnblockState.complete() == -1)
	return tempUnblockState;
    }

    if (damagedState.complete() == -1)
      return damagedState;

    logObject(new TaggedObject(dot, "Center of search"));

    // Runs only while the unblock state has nothing to do. After a new target is set, continue
    // re-evaluates complete(); when it reports -1 the loop exits and unblockState is returned.
    // Requests win over blockages, and both win over searching, checking civilians and random
    // walking.
    while (unblockState.complete() != -1)
    {
      target = chooseRequest();

      logObject("Target request: " + (target == null ? "null" : target.toString()));
      
      if (target != null)
      {
	unblockState.setTarget(target, true);
	continue;
      }
      
      target = chooseBlockage();

      logObject("Target blockage: " + (target == null ? "null" : target.toString()));

      if (target != null)
      {
	unblockState.setTarget(target, false);
	continue;
      }
      
      if (searchState.complete() == -1)
        return searchState;
      
      if (checkState.complete() == -1)
        return checkState;
      
      return randomWalkState;
    }

    return unblockState;
  }

  /**
   * First looks for a requested road within one step of the current location, then around dot with
   * a radius growing by REF_DISTANCE_INC. The first radius tried around dot equals the step
   * itself. The result is the last node on the path, or the current location when the path is
   * empty.
   */
  private Road chooseRequest()
  {
    // Find a requested road near our location, otherwise near the dot with a growing search distance
    int dist = REF_DISTANCE_INC;
    int[] path = null;
    // Requested roads only need partial clearing, unlike the blockages found by chooseBlockage.
    unblockState.setUsePartialClear(true);
    // Purge cleared roads
    Iterator it = requests.iterator();
    while (it.hasNext())
    {
      Road r = (Road)it.next();
      try
      {
        // A request is dropped only when its free-lines property is known and the unblock state
        // judges it clear. On an exception the trace is printed and the road stays queued.
        if (r.isPropertyValueKnown(PROPERTY_FREE_LINES) && unblockState.isClear(r)) it.remove();
      }
      catch (UnknownPropertyException e)
      {
        e.printStackTrace();
      }
    }
    if (requests.size() > 0)
    {
      logObject(new TargetList(requests, "Requests"));
      logObject("Looking for a request close to my current location");
      path = factory.moveNearLocations(true, REF_DISTANCE_INC, getLocation(), requests, null);
      logObject("Path: " + Handy.arrayAsString(path));
      while (dist < MAX_REF_DISTANCE && path == null)
      {
        logObject("Looking for a request within distance " + dist + ", have " + requests.size() + " requests");
        path = factory.moveNearLocations(true, dist, dot, requests, null);
        logObject("Path: " + Handy.arrayAsString(path));
        dist += REF_DISTANCE_INC;
      }
      if (path != null)
      {
        Road result = null;

        // An empty path means the agent already stands at a target, so its own location is
        // returned, cast to Road.
        if (path.length == 0)
          result = (Road)getLocation();
        else
          result = (Road)memory.lookup(path[path.length - 1]);

        logObject("Found " + result);
        return result;
      }
    }
    return null;
  }

  /**
   * Same radius-widening search as chooseRequest, but centred only on dot and using full clearing.
   * Returns null when no blockage is found before MAX_REF_DISTANCE.
   */
  private Road chooseBlockage()
  {
    // Find a blocked road near the dot (within reference distance of it)
    int dist = REF_DISTANCE_INC;
    int[] path = null;

    unblockState.setUsePartialClear(false);
    // Purge cleared roads
    Iterator it = blockages.iterator();
    while (it.hasNext())
    {
      Road r = (Road)it.next();
      if (unblockState.isClear(r)) it.remove();
    }

    if (blockages.size() > 0)
    {
      logObject(new TargetList(blockages, "Blockages"));
      dist = REF_DISTANCE_INC;

      while (dist < MAX_REF_DISTANCE && path == null)
      {
        logObject("Looking for a blockage within distance " + dist + ", have " + blockages.size() + " targets");
        logObject("Dot=" + dot);
        path = factory.moveNearLocations(true, dist, dot, blockages, null);
        logObject("Path: " + Handy.arrayAsString(path));
        if (path != null)
        {
          Road result = null;

          if (path.length == 0)
            result = (Road)getLocation();
          else
            result = (Road)memory.lookup(path[path.length - 1]);

          logObject("Found " + result);
          return result;
        }
        dist += REF_DISTANCE_INC;
      }
    }
    return null;
  }

  /**
   * Order matters: super.initialise fills memory, then the station and the building list are taken
   * from it, then the states are built, then the distance step is derived. The same buildings list
   * object is passed to SearchState, while transition, the listener and hearBuildingSearched
   * remove entries from it.
   */
  public void initialise(RescueObject[] knowledge, RescueObject self)
  {
    super.initialise(knowledge, self);

    RescueObject[] stations = memory.getObjectsOfType(TYPE_POLICE_OFFICE);

    stationID = stations.length == 0 ? -1 : stations[0].getID();

    // Fill the buildings list
    for (int i = 0; i < knowledge.length; i++)
    {
      if (knowledge[i].isBuilding())
        buildings.add(knowledge[i]);
    }

    searchState = new SearchState(this, factory, messages, buildings, false, true, Math.max(memory.getWidth(), memory.getHeight()));
    unblockState = new UnblockState(this, factory);
    tempUnblockState = new UnblockState(this, factory);
    tempUnblockState.setUsePartialClear(true);
    buriedState = new BuriedState(this, messages);
    damagedState = new DamagedState(this, factory, true, true);
    checkState = new CheckCiviliansState(this, factory, false);
    randomWalkState = new RandomWalkState(this);

    // The larger of width and height, so the radii scale with the longer side of the map.
    int mapWidth = Math.max(memory.getWidth(), memory.getHeight());

    REF_DISTANCE_INC = mapWidth / 10;
    MAX_REF_DISTANCE = mapWidth * 2;

    // Track blockages, searched buildings and updates to report as memory changes
    memory.addMemoryListener(new MemoryListener()
      {
        // Blocked roads are added to the target set and queued as road updates. Buildings are
        // queued as updates unless the event came from a message, so information heard from others
        // is not queued again.
        public void objectAdded(ObjectAddedEvent event)
        {
          RescueObject o = event.getObject();
          if (o.isRoad())
          {
            Road r = (Road)o;
            if (r.isBlocked())
            {
              blockages.add(r);
              invBlockages = true;
              messages.addRoadUpdate(r, event.getTimestamp());
            }
          }
          else if (o.isBuilding())
          {
            Building b = (Building)o;
            if (event.getSource() != SOURCE_MESSAGE)
              messages.addBuildingUpdate(b, event.getTimestamp());
          }
        }

        // Changes not learned from messages are queued as updates, and changed humanoids are
        // passed to the search state. Any change to a building removes it from the search list and
        // reports it searched, whatever the source.
        public void objectChanged(ObjectChangedEvent event)
        {
          RescueObject o = event.getObject();
          if (event.getSource() != SOURCE_MESSAGE)
          {
            messages.maybeAddUpdate(o, event.getProperty(), event.getTimestamp());
            if (o.isHumanoid())
              searchState.addCivilian((Humanoid)o);
          }

          if (o.isRoad())
          {
            Road r = (Road)o;
            // The contains check keeps invBlockages from being raised again for a road already
            // tracked.
            if (r.isBlocked() && !blockages.contains(r))
            {
              blockages.add(r);
              invBlockages = true;
            }
          }
          else if (o.isBuilding())
          {
            Building b = (Building)o;
            if (buildings.remove(b))
              messages.addBuildingSearched(b);
          }
        }
      });
  }

  private class DistanceSorter implements Comparator
  {
    private RescueObject reference;

    public DistanceSorter(RescueObject r)
    {
      reference = r;
    }

    /**
     * Orders objects by ascending distance from the reference; equal distances compare as 0.
     */
    public int compare(Object o1, Object o2)
    {
      double d1 = memory.getDistance(reference, (RescueObject)o1);
      double d2 = memory.getDistance(reference, (RescueObject)o2);

      if (d1 < d2)
        return -1;
      if (d1 > d2)
        return 1;
      return 0;
    }
  }

  private Humanoid me()
  {
    return (Humanoid)memory.lookup(id);
  }

  /**
   * Only messages from the station chosen in initialise are heard.
   */
  protected boolean willListenHear(int from)
  {
    return from == stationID;
  }

  protected void hearMessage(Message m)
  {
    if (m.getType() == MESSAGE_PATROL_ASSIGNMENT)
    {
      PatrolAssignmentMessage p = (PatrolAssignmentMessage)m;
      // Only a patrol assignment addressed to this agent's ID moves the search centre.
      if (p.getUnitID() == getID())
        setDot(memory.lookup(p.getPatrolCenter()));
    }
  }

  protected void hearRequestRoadClear(Road clear)
  {
    // Ignore requests for roads already known to have free lines
    try
    {
      // A last update time above 0 means the free-lines property has been observed. If it was
      // observed and the road has free lines, the request is ignored.
      if (clear.getLastPropertyUpdate(PROPERTY_FREE_LINES) > 0 && clear.hasFreeLines())
        return;
    }
    catch (UnknownPropertyException e)
    {
      e.printStackTrace();
    }
    requests.add(clear);
    invRequests = true;

    if (debug)
      accepted.inc(1);
  }

  protected void hearBuildingSearched(Building b)
  {
    if (b != null && buildings.contains(b))
    {
      buildings.remove(b);
      if (debug)
        accepted.inc(5);
    }
  }

  /**
   * Keeps searchState's reference in step with dot. It needs searchState to exist, so it works
   * only after initialise.
   */
  private void setDot(RescueObject newDot)
  {
    dot = newDot;
    searchState.setReference(dot);
  }
}
