package rescue.agents.state;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rescue.path.AStarSearch;
import rescue.path.ChainedCostFunction;
import rescue.path.CostFunction;
import rescue.path.DijkstraSearch;
import rescue.path.DisallowObjectCostFunction;
import rescue.path.LengthCostFunction;
import rescue.path.ManhattenHeuristic;
import rescue.path.NearBuildingGoal;
import rescue.path.NearGoal;
import rescue.path.NearHeuristic;
import rescue.path.NearLocationsGoal;
import rescue.path.NoBlockageCostFunction;
import rescue.path.PathPlanner;
import rescue.path.ReachableAStarSearch;
import rescue.path.ReachablePathPlanner;
import rescue.path.RescueObjectGoal;
import rescue.path.RescueObjectsGoal;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   A convenience class for creating paths. This class provides a suite of methods for creating paths to different AutonomousObjects, with various parameters.
*/
public class PathFactory
{
    /**
       Construct a new PathFactory.
       @param agent The agent to use.
    */
    public PathFactory(StateAgent agent)
    {
	// Every path starts from the agent's location and position extra read at the moment a method
	// is called, not at construction.
	this.agent = agent;
	mem = agent.getMemory();
	//By default use the standard movement planner (ie road blockages matter)
	currentCostFunction = noBlock;
    }

    /**
       Set ignoring blocked roads.
       @param b Set this to true if blocked roads can be traversed, false otherwise.
    */
    public void setIgnoreBlockedRoads(boolean b)
    {
	// False selects noBlock, the length cost chained with NoBlockageCostFunction. True selects
	// the plain length cost. Only currentCostFunction changes; the shared cost objects are not
	// modified.
	if (!b)
	{
	    currentCostFunction = noBlock;
	}
	else
	{
	    currentCostFunction = cost;
	}
    }

    /**
       Create a path to an AutonomousObject avoiding a traffic jam. This method uses the A* planner.
       @param useBlocked Controls whether blocked roads will be considered.
       @param location The AutonomousObject to find a path to.
       @param trafficJam The AutonomousObject to avoid.
       @return A shortest path avoiding <b>trafficJam</b> to <b>location</b>.
    */
    public int[] moveToLocation(boolean useBlocked, RescueObject location, RescueObject trafficJam)
    {
	// heur is one object shared by every call. Its target is reset here before a planner is built
	// around it, so interleaved calls on one factory overwrite each other's target.
	heur.setTarget(location);
	// A fresh chain per call keeps the trafficJam exclusion local to this plan. Appending to the
	// shared cost or noBlock would make the exclusion apply to every later plan.
	ChainedCostFunction funct = new ChainedCostFunction();
	funct.append(cost);
	// When blocked roads are not to be used, the blockage cost is added on top of the length cost.
	if (!useBlocked)
	{
	    funct.append(new NoBlockageCostFunction());
	}
	
	// The trafficJam object is excluded through this cost function so the search routes around it.
	DisallowObjectCostFunction dis = new DisallowObjectCostFunction();
	dis.disallow(trafficJam);
	funct.append(dis);
	PathPlanner planner = new AStarSearch(heur, funct);
	// Both location and position extra are passed so planning starts from where the agent is now.
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new RescueObjectGoal(location), mem);
 	return path;
   }

    /**
       Create a path to an AutonomousObject avoiding a traffic jam. This method uses the A* planner. This planner also returns an extra two parameters: the set of reachable buildings and the blockages in the way.
       @param useBlocked Controls whether blocked roads will be considered.
       @param location The AutonomousObject to find a path to.
       @param trafficJam The AutonomousObject to avoid.
       @param reachableBuildings This will be filled with all the reachable buildings in the closed set.
       @param reachedBlockages This will be filled with any blockages on the path to here. The last entry will be the next blockage on the path to <b>location</b>.
       @return A shortest path avoiding <b>trafficJam</b> to <b>location</b>.
    */
    public int[] moveToLocation(boolean useBlocked, RescueObject location, RescueObject trafficJam, Set reachableBuildings, List reachedBlockages)
    {
	heur.setTarget(location);
	ChainedCostFunction funct = new ChainedCostFunction();
	funct.append(cost);
	if (!useBlocked)
	{
	    funct.append(new NoBlockageCostFunction());
	}
	
	DisallowObjectCostFunction dis = new DisallowObjectCostFunction();
	dis.disallow(trafficJam);
	funct.append(dis);
	// The reachable planner fills the caller's reachableBuildings and reachedBlockages. This
	// method does not clear them first, so the caller passes them in the state it wants.
	ReachablePathPlanner planner = new ReachableAStarSearch(heur, funct);
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new RescueObjectGoal(location), mem, reachableBuildings, reachedBlockages);
 	return path;
    }

    /**
       Create a path to be near an AutonomousObject within a certain distance avoiding a traffic jam. This method uses the A* search planner.
       @param useBlocked Controls whether blocked roads will be considered.
       @param distance The maximum distance to end up away from <b>location</b>.
       @param location The AutonomousObject to find a path to.
       @param trafficJam The AutonomousObject to avoid.
       @return A shortest path avoiding <b>trafficJam</b> that ends up within <b>distance</b> of <b>location</b>.
    */
    public int[] moveNearLocation(boolean useBlocked, int distance, RescueObject location, RescueObject trafficJam)
    {
	heur.setTarget(location);
	// NearHeuristic wraps heur, so heur's target must already be set. It gets the same distance
	// value as the NearGoal below.
	NearHeuristic nHeur = new NearHeuristic(distance, heur);
	ChainedCostFunction funct = new ChainedCostFunction();
	funct.append(cost);
	if (!useBlocked)
	{
	    funct.append(new NoBlockageCostFunction());
	}	

	DisallowObjectCostFunction dis = new DisallowObjectCostFunction();
	dis.disallow(trafficJam);
	funct.append(dis);

	PathPlanner planner = new AStarSearch(nHeur, funct);
	// The goal is any position within distance of location, not location itself.
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new NearGoal(location, distance, mem), mem);
	return path;
    }

    /**
       Create a path to be near an AutonomousObject within a certain distance avoiding a traffic jam. This method uses the A* search planner. This planner also returns an extra two parameters: the set of reachable buildings and the blockages in the way.
       @param useBlocked Controls whether blocked roads will be considered.
       @param distance The maximum distance to end up away from <b>location</b>.
       @param location The AutonomousObject to find a path to.
       @param trafficJam The AutonomousObject to avoid.
       @param reachableBuildings This will be filled with all the reachable buildings in the closed set.
       @param reachedBlockages This will be filled with any blockages on the path to here. The last entry will be the next blockage on the path to <b>location</b>.
       @return A shortest path avoiding <b>trafficJam</b> that ends up within <b>distance</b> of <b>location</b>.
    */
    public int[] moveNearLocation(boolean useBlocked, int distance, RescueObject location, RescueObject trafficJam, Set reachableBuildings, List reachedBlockages)
    {
	heur.setTarget(location);
	NearHeuristic nHeur = new NearHeuristic(distance, heur);
	ChainedCostFunction funct = new ChainedCostFunction();
	funct.append(cost);
	if (!useBlocked)
	{
	    funct.append(new NoBlockageCostFunction());
	}	

	DisallowObjectCostFunction dis = new DisallowObjectCostFunction();
	dis.disallow(trafficJam);
	funct.append(dis);

	ReachablePathPlanner planner = new ReachableAStarSearch(nHeur, funct);
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new NearGoal(location, distance, mem), mem, reachableBuildings, reachedBlockages);
	return path;
    }

    /**
       Create a path to be near an Collection of AutonomousObjects within a certain distance avoiding a traffic jam. This method uses the A* search planner. This method is like the moveNearLocation method except that it returns the shortest path that ends up near <b>any</b> of the objects in <b>targets</b>.
       @param useBlocked Controls whether blocked roads will be considered.
       @param distance The maximum distance to end up away from any of <b>targets</b>.
       @param location The AutonomousObject to use for calculating the heuristic.
       @param targets The Collection of LocationMappables to find a path to.
       @param trafficJam The AutonomousObject to avoid.
       @return A shortest path avoiding <b>trafficJam</b> that ends up within <b>distance</b> of any object in <b>targets</b>.
    */
    public int[] moveNearLocations(boolean useBlocked, int distance, RescueObject location, Collection targets, RescueObject trafficJam)
    {
	// location only steers the heuristic. The goal below accepts ending near any object in
	// targets.
	heur.setTarget(location);
	NearHeuristic nHeur = new NearHeuristic(distance, heur);
	ChainedCostFunction funct = new ChainedCostFunction();
	funct.append(cost);
	if (!useBlocked)
	{
	    funct.append(new NoBlockageCostFunction());
	}	

	DisallowObjectCostFunction dis = new DisallowObjectCostFunction();
	dis.disallow(trafficJam);
	funct.append(dis);

	PathPlanner planner = new AStarSearch(nHeur, funct);
	// NearLocationsGoal receives targets, location and distance together.
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new NearLocationsGoal(targets, location, distance, mem), mem);
	return path;
    }

    /**
       Create a path to be near an Collection of AutonomousObjects within a certain distance avoiding a traffic jam. This method uses the A* search planner. This method is like the moveNearLocation method except that it returns the shortest path that ends up near <b>any</b> of the objects in <b>targets</b>. This planner also returns an extra two parameters: the set of reachable buildings and the blockages in the way.
       @param useBlocked Controls whether blocked roads will be considered.
       @param distance The maximum distance to end up away from any of <b>targets</b>.
       @param location The AutonomousObject to use for calculating the heuristic.
       @param targets The Collection of LocationMappables to find a path to.
       @param trafficJam The AutonomousObject to avoid.
       @param reachableBuildings This will be filled with all the reachable buildings in the closed set.
       @param reachedBlockages This will be filled with any blockages on the path to here. The last entry will be the next blockage on the path.
       @return A shortest path avoiding <b>trafficJam</b> that ends up within <b>distance</b> of any object in <b>targets</b>.
    */
    public int[] moveNearLocations(boolean useBlocked, int distance, RescueObject location, Collection targets, RescueObject trafficJam, Set reachableBuildings, List reachedBlockages)
    {
	heur.setTarget(location);
	NearHeuristic nHeur = new NearHeuristic(distance, heur);
	ChainedCostFunction funct = new ChainedCostFunction();
	funct.append(cost);
	if (!useBlocked)
	{
	    funct.append(new NoBlockageCostFunction());
	}	

	DisallowObjectCostFunction dis = new DisallowObjectCostFunction();
	dis.disallow(trafficJam);
	funct.append(dis);

	ReachablePathPlanner planner = new ReachableAStarSearch(nHeur, funct);
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new NearLocationsGoal(targets, location, distance, mem), mem, reachableBuildings, reachedBlockages);
	return path;
    }

    /**
       Create a path to be near a building within a certain distance avoiding a traffic jam. This method uses the A* planner.
       @param useBlocked Controls whether blocked roads will be considered.
       @param distance The maximum distance to end up away from the geometric centre of <b>location</b>.
       @param location The Building to find a path to.
       @param trafficJam The AutonomousObject to avoid.
       @return A shortest path avoiding <b>trafficJam</b> that ends up within <b>distance</b> of <b>location</b>.
    */
    public int[] moveToNearBuilding(boolean useBlocked, int distance, RescueObject location, RescueObject trafficJam)
    {
	// This is the same as moveNearLocation except for the goal, which is NearBuildingGoal.
	heur.setTarget(location);
	NearHeuristic nHeur = new NearHeuristic(distance, heur);
	ChainedCostFunction funct = new ChainedCostFunction();
	funct.append(cost);
	if (!useBlocked)
	{
	    funct.append(new NoBlockageCostFunction());
	}	

	DisallowObjectCostFunction dis = new DisallowObjectCostFunction();
	dis.disallow(trafficJam);
	funct.append(dis);

	PathPlanner planner = new AStarSearch(nHeur, funct);
	// The goal is measured against the building location, with the same distance given to the
	// heuristic.
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new NearBuildingGoal(location, distance, mem), mem);
	return path;
    }

    /**
       Create a path to be near a building within a certain distance avoiding a traffic jam. This method uses the A* planner. This planner also returns an extra two parameters: the set of reachable buildings and the blockages in the way.
       @param useBlocked Controls whether blocked roads will be considered.
       @param distance The maximum distance to end up away from the geometric centre of <b>location</b>.
       @param location The Building to find a path to.
       @param trafficJam The AutonomousObject to avoid.
       @param reachableBuildings This will be filled with all the reachable buildings in the closed set.
       @param reachedBlockages This will be filled with any blockages on the path to here. The last entry will be the next blockage on the path to <b>location</b>.
       @return A shortest path avoiding <b>trafficJam</b> that ends up within <b>distance</b> of <b>location</b>.
    */
    public int[] moveToNearBuilding(boolean useBlocked, int distance, RescueObject location, RescueObject trafficJam, Set reachableBuildings, List reachedBlockages)
    {
	heur.setTarget(location);
	NearHeuristic nHeur = new NearHeuristic(distance, heur);
	ChainedCostFunction funct = new ChainedCostFunction();
	funct.append(cost);
	if (!useBlocked)
	{
	    funct.append(new NoBlockageCostFunction());
	}	

	DisallowObjectCostFunction dis = new DisallowObjectCostFunction();
	dis.disallow(trafficJam);
	funct.append(dis);

	ReachablePathPlanner planner = new ReachableAStarSearch(nHeur, funct);
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new NearBuildingGoal(location, distance, mem), mem, reachableBuildings, reachedBlockages);
	return path;
    }

    /**
       Create a path to be near any object in a collection, avoiding a traffic jam. This method uses the Dijkstra planner.
       @param useBlocked Controls whether blocked roads will be considered.
       @param locations The Collection of AutonomousObjects.
       @param trafficJam The AutonomousObject to avoid.
       @return A shortest path avoiding <b>trafficJam</b> from the agent's current location to the nearest object in <b>locations</b>.
    */
    public int[] moveToNearest(boolean useBlocked, Collection locations, RescueObject trafficJam)
    {
	// Dijkstra needs no heuristic, so heur's target is left as it was.
	ChainedCostFunction funct = new ChainedCostFunction();
	funct.append(cost);
	if (!useBlocked)
	{
	    funct.append(new NoBlockageCostFunction());
	}
	
	DisallowObjectCostFunction dis = new DisallowObjectCostFunction();
	dis.disallow(trafficJam);
	funct.append(dis);

	// The exclusion chain is handed to the shared Dijkstra helper.
	return moveToNearest(funct, locations);
    }

    /**
       Create a path to be near a particular object in a list, avoiding a traffic jam.
       @param useBlocked Controls whether blocked roads will be considered.
       @param useAStar If true, a single Dijkstra search over all locations is used. Otherwise an A* path is planned to each location in turn and the shortest is chosen.
       @param locations The list of AutonomousObjects.
       @param trafficJam The AutonomousObject to avoid.
       @return A shortest path avoiding <b>trafficJam</b> from the agent's current location to the nearest object in <b>locations</b>.
    */
    public int[] moveToNearest(boolean useBlocked, boolean useAStar, RescueObject[] locations, RescueObject trafficJam)
    {
	if (useAStar)
	{
	    // Duplicate entries in locations collapse in the set. The single search ends at whichever
	    // object it reaches first.
	    HashSet locs = new HashSet();
	    for (int i = 0; i < locations.length; ++i)
	    {
		locs.add(locations[i]);
	    }
	    return moveToNearest(useBlocked, locs, trafficJam);
	}
	// This runs one A* search per location, so the cost grows with locations.length, and each call
	// retargets heur in turn.
	int[][] states = new int[locations.length][];
	for (int i = 0; i < locations.length; i++)
	{
	    states[i] = moveToLocation(useBlocked, locations[i], trafficJam);
	}
	// locations must be non-empty and every plan non-null, since states[0] and states[i].length
	// are read without checks.
	int[] choice = states[0];
	for (int i = 1; i < states.length; i++)
	{
	    // Paths are compared by entry count, not travelled length, and strict < keeps the earliest
	    // location on ties. For example, lengths 4, 3, 3 pick the second.
	    if (states[i].length < choice.length)
	    {
		choice = states[i];
	    }
	}
	return choice;
    }

    /**
       Create a path to an AutonomousObject. This method uses the A* planner.
       @param useBlocked Controls whether blocked roads will be considered.
       @param location The AutonomousObject to find a path to.
       @return A shortest path to <b>location</b>.
    */
    public int[] moveToLocation(boolean useBlocked, RescueObject location)
    {
	heur.setTarget(location);
	// With no trafficJam to exclude, the shared cost functions are used directly and no chain is
	// built.
	CostFunction funct = cost;
	if (!useBlocked)
	{
	    funct = noBlock;
	}
	
	PathPlanner planner = new AStarSearch(heur, funct);
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new RescueObjectGoal(location), mem);
	return path;
    }

    /**
       Create a path to an AutonomousObject. This method uses the A* planner. This method also calculates the reachable buildings and the blockages on the path. The blockages are stored in the order they occur on the path.
       @param useBlocked Controls whether blocked roads will be considered.
       @param location The AutonomousObject to find a path to.
       @param reachableBuildings This will be filled with all the reachable buildings in the closed set.
       @param reachedBlockages This will be filled with any blockages on the path to here. The last entry will be the next blockage on the path to <b>location</b>.
       @return A shortest path to <b>location</b>.
    */
    public int[] moveToLocation(boolean useBlocked, RescueObject location, Set reachableBuildings, List reachedBlockages)
    {
	heur.setTarget(location);
	CostFunction funct = cost;
	if (!useBlocked)
	{
	    funct = noBlock;
	}
	
	// The reachable planner fills the two caller-owned collections in place.
	ReachablePathPlanner planner = new ReachableAStarSearch(heur, funct);
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new RescueObjectGoal(location), mem, reachableBuildings, reachedBlockages);
	return path;
    }

    /**
       Create a path to be near an AutonomousObject within a certain distance. This method uses the A* planner.
       @param useBlocked Controls whether blocked roads will be considered.
       @param distance The maximum distance to end up away from the geometric centre of <b>location</b>.
       @param location The AutonomousObject to find a path to.
       @return A shortest path path to <b>location</b>.
    */
    public int[] moveNearLocation(boolean useBlocked, int distance, RescueObject location)
    {
	heur.setTarget(location);
	NearHeuristic nHeur = new NearHeuristic(distance, heur);
	CostFunction funct = cost;
	if (!useBlocked)
	{
	    funct = noBlock;
	}	
	PathPlanner planner = new AStarSearch(nHeur, funct);
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new NearGoal(location, distance, mem), mem);
	return path;
    }

    /**
       Create a path to be near an AutonomousObject within a certain distance. This method uses the A* planner. This method also calculates the reachable buildings and the blockages on the path. The blockages are stored in the order they occur on the path.
       @param useBlocked Controls whether blocked roads will be considered.
       @param distance The maximum distance to end up away from the geometric centre of <b>location</b>.
       @param location The AutonomousObject to find a path to.
       @param reachableBuildings This will be filled with all the reachable buildings in the closed set.
       @param reachedBlockages This will be filled with any blockages on the path to here. The last entry will be the next blockage on the path to <b>location</b>.
       @return A shortest path path to <b>location</b>.
    */
    public int[] moveNearLocation(boolean useBlocked, int distance, RescueObject location, Set reachableBuildings, List reachedBlockages)
    {
	heur.setTarget(location);
	NearHeuristic nHeur = new NearHeuristic(distance, heur);
	CostFunction funct = cost;
	if (!useBlocked)
	{
	    funct = noBlock;
	}	
	// The reachable planner fills both collections for the near-goal search.
	ReachablePathPlanner planner = new ReachableAStarSearch(nHeur, funct);
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new NearGoal(location, distance, mem), mem, reachableBuildings, reachedBlockages);
	return path;
    }

    /**
       Create a path to be near a Building within a certain distance. This method uses the A* planner.
       @param useBlocked Controls whether blocked roads will be considered.
       @param distance The maximum distance to end up away from the geometric center of <b>location</b>.
       @param location The Building to find a path to.
       @return A shortest path path to <b>location</b>.
    */
    public int[] moveToNearBuilding(boolean useBlocked, int distance, RescueObject location)
    {
	heur.setTarget(location);
	NearHeuristic nHeur = new NearHeuristic(distance, heur);
	CostFunction funct = cost;
	if (!useBlocked)
	{
	    funct = noBlock;
	}	
	PathPlanner planner = new AStarSearch(nHeur, funct);
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new NearBuildingGoal(location, distance, mem), mem);
	return path;
    }

    /**
       Create a path to be near a Building within a certain distance. This method uses the A* planner. This method also calculates the reachable buildings and the blockages on the path. The blockages are stored in the order they occur on the path.
       @param useBlocked Controls whether blocked roads will be considered.
       @param distance The maximum distance to end up away from the geometric center of <b>location</b>.
       @param location The Building to find a path to.
       @param reachableBuildings This will be filled with all the reachable buildings in the closed set.
       @param reachedBlockages This will be filled with any blockages on the path to here. The last entry will be the next blockage on the path to <b>location</b>.
       @return A shortest path path to <b>location</b>.
    */
    public int[] moveToNearBuilding(boolean useBlocked, int distance, RescueObject location, Set reachableBuildings, List reachedBlockages)
    {
	heur.setTarget(location);
	NearHeuristic nHeur = new NearHeuristic(distance, heur);
	CostFunction funct = cost;
	if (!useBlocked)
	{
	    funct = noBlock;
	}	
	// The reachable planner fills both collections for the building goal.
	ReachablePathPlanner planner = new ReachableAStarSearch(nHeur, funct);
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(), new NearBuildingGoal(location, distance, mem), mem, reachableBuildings, reachedBlockages);
	return path;
    }

    /**
       Create a path to be near any object in a collection, using the given cost function. This method uses the Dijkstra planner.
       @param funct The cost function to use.
       @param locations The Collection of AutonomousObjects.
       @return A shortest path from the agent's current location to the nearest object in <b>locations</b>.
    */
    public int[] moveToNearest(CostFunction funct, Collection locations)
    {
	// A new Dijkstra planner is made per call. RescueObjectsGoal is satisfied by reaching any
	// object in locations.
	PathPlanner planner = new DijkstraSearch(funct);
	int[] path = planner.plan(agent.getLocation(), agent.getPositionExtra(),  new RescueObjectsGoal(locations), mem);
	return path;
    }

    /**
       Create a path to be near any object in a collection. This method uses the Dijkstra planner.
       @param useBlocked Controls whether blocked roads will be considered.
       @param locations The Collection of AutonomousObjects.
       @return A shortest path from the agent's current location to the nearest object in <b>locations</b>.
    */
    public int[] moveToNearest(boolean useBlocked, Collection locations)
    {
	CostFunction funct = cost;
	if (!useBlocked)
	{
	    funct = noBlock;
	}
	return moveToNearest(funct, locations);
    }

    /**
       Create a path to be near a particular object in a list.
       @param useBlocked Controls whether blocked roads will be considered.
       @param useAStar If true, a single Dijkstra search over all locations is used. Otherwise an A* path is planned to each location in turn and the shortest is chosen.
       @param locations The list of AutonomousObjects.
       @return A shortest path from the agent's current location to the nearest object in <b>locations</b>.
    */
    public int[] moveToNearest(boolean useBlocked, boolean useAStar, RescueObject[] locations)
    {
	if (useAStar)
	{
	    // Duplicate array entries collapse in the set before the single search.
	    HashSet locs = new HashSet();
	    for (int i = 0; i < locations.length; ++i)
	    {
		locs.add(locations[i]);
	    }
	    return moveToNearest(useBlocked, locs);
	}
	int[][] states = new int[locations.length][];
	for (int i = 0; i < locations.length; i++)
	{
	    states[i] = moveToLocation(useBlocked, locations[i]);
	}
	// locations must be non-empty and every plan non-null. The shortest entry count wins, and the
	// earliest wins on ties.
	int[] choice = states[0];
	for (int i = 1; i < states.length; i++)
	{
	    if (states[i].length < choice.length)
	    {
		choice = states[i];
	    }
	}
	return choice;
    }

    private CostFunction currentCostFunction;
    private StateAgent agent;
    private Memory mem;
    /**
     * heur is shared across calls and retargeted by each A* method. cost and noBlock are built
     * once and reused.
     */
    private ManhattenHeuristic heur = new ManhattenHeuristic();
    private CostFunction cost = new LengthCostFunction();
    /**
     * append returns the chain itself, so noBlock is built in one expression around the same cost
     * instance.
     */
    private CostFunction noBlock = new ChainedCostFunction().append(cost).append(new NoBlockageCostFunction());
}
