package rescue.agents.test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import rescue.agents.state.ExtinguishState;
import rescue.agents.state.MoveState;
import rescue.agents.state.State;
import rescue.agents.state.StateAgent;
import rescue.reasoning.firezone.ClusterFireZoneList;

import rescuecore.Memory;
import rescuecore.RescueObject;
import rescuecore.objects.Building;

/**
 * Fire brigade agent. Its memory predicts the fires, a fire zone list follows the burning
 * clusters, and each step it refills while its tank is empty, otherwise puts out the nearest
 * building on fire that a fire zone's boundary or a perimeter names.
 */
public class FiremanSam extends StateAgent
{
  /** The distance ExtinguishState accepts a target within. */
  private static final int EXTINGUISH_RANGE = 30000;

  private PredictiveMemory predictive;
  private ClusterFireZoneList zones;
  private RefillState refillState;
  private ExtinguishState extinguishState;
  private MoveState moveState;
  private boolean refilling;

  public FiremanSam(String[] args)
  {
    this();
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equals("debug"))
        enableDebug(new File("temp.log"));
    }
  }

  public FiremanSam()
  {
    super(2);
  }

  protected Memory generateMemory()
  {
    // The memory must be a PredictiveMemory, because initialise casts it to one.
    return new PredictiveMemory();
  }

  public void initialise(RescueObject[] knowledge, RescueObject self)
  {
    super.initialise(knowledge, self);
    predictive = (PredictiveMemory)memory;
    predictive.initialise();
    zones = new ClusterFireZoneList();
    zones.setListeners(memory);
    refillState = new RefillState(this, factory, messages, false);
    extinguishState = new ExtinguishState(this);
    moveState = new MoveState(this);
  }

  protected State transition()
  {
    // The prediction is brought up to date before any choice, so the refill check and the target
    // use this step's view.
    predictive.performAntiObservations(getLocation(), timeStep);
    predictive.propagateIgnitionTimes();

    // An empty tank starts a refill that lasts until RefillState reports it complete
    if (getWaterQuantity() <= 0 && !refilling)
    {
      refillState.reset();
      refilling = true;
    }
    if (refilling)
    {
      // The refill keeps control while complete returns -1; any other code ends it, and the same
      // step goes on to choose a target.
      if (refillState.complete() == -1)
        return refillState;
      refilling = false;
    }

    Building target = chooseTarget();
    logObject("Target: " + target);
    if (target == null)
      return defaultState;
    extinguishState.setTarget(target);
    // While extinguishing reports -1 it is kept; otherwise the agent moves to within
    // EXTINGUISH_RANGE of the target.
    if (extinguishState.complete() == -1)
      return extinguishState;
    moveState.setPath(factory.moveToNearBuilding(false, EXTINGUISH_RANGE, target), false);
    return moveState;
  }

  /**
   * The nearest building still burning (fieryness 1 to 3, as ExtinguishState counts it) among
   * the fire zones' boundaries and the perimeters of the predicted fires.
   */
  private Building chooseTarget()
  {
    // A set, so a building named by several zones or perimeters is checked only once.
    Set candidates = new HashSet();
    for (int i = 0; i < zones.size(); i++)
      candidates.addAll(Arrays.asList(zones.get(i).getBoundary()));
    Perimeter[] perimeters = Perimeter.getAllPerimeters(new ArrayList(predictive.getAllBurning(timeStep)), predictive, timeStep);
    for (int i = 0; i < perimeters.length; i++)
      candidates.addAll(Arrays.asList(perimeters[i].getAllBuildings()));

    Building best = null;
    Iterator it = candidates.iterator();
    while (it.hasNext())
    {
      Building b = (Building)it.next();
      // The comparison is strict, so of two equally near buildings the one met first in set order
      // is kept.
      if (b.isOnFire()
          && (best == null || memory.getDistance(getLocation(), b) < memory.getDistance(getLocation(), best)))
        best = b;
    }
    return best;
  }
}
