package rescue.agents.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import rescue.debug.TaggedObject;

import rescuecore.Agent;
import rescuecore.HashMemory;
import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.event.PropertyChangedEvent;
import rescuecore.event.PropertyListener;
import rescuecore.objects.Building;

/**
   A test memory that takes a partial world state and tries to
   extrapolate the missing information.
 */
public class PredictiveMemory
	extends HashMemory 
	implements RescueConstants
{
    /**
     * Fraction of a timestep budget kept as a constant; nothing in this class reads it.
     */
    private static final double LATE_PROBABILITY_THRESHOLD = 0.9;
    private static final int ADJACENT_DISTANCE = 40000;

    /**
     * adjacent[i] holds the array indices (not IDs) of buildings[i]'s neighbours, so propagation
     * can index the parallel arrays directly.
     */
    private int[][] adjacent;
    private Building[][] neighbours;
    private int[] ids;
    private Building[] buildings;
    private boolean[] isBurning;
    private int[] sources;
    /**
     * Earliest and latest possible ignition timestep per building; 301 in lateIgnitionTimes means
     * "not expected to ignite within the run".
     */
    private int[] earlyIgnitionTimes;
    private int[] lateIgnitionTimes;
    private int[] timesToFierynessTwo;
    private int[] timesToFierynessThree;
    /**
     * Timesteps after ignition before a building can pass fire on: timesToFierynessTwo +
     * timesToFierynessThree/3 + 1.
     */
    private int[] timeToSpread;

    /**
     * Set whenever an observation changes an ignition estimate; propagateIgnitionTimes does
     * nothing while it is false.
     */
    private boolean needsUpdate = false;

    /**
     * Maps building ID (Integer) to its index in every per-building array; every lookup throws if
     * the ID is not a known building.
     */
    private HashMap bIndices;

    /**
       Set up the Predictive Memory.
    */
    public void initialise()
    {
		bIndices = new HashMap();
		// All per-building arrays share this ordering, so index i always means bs[i].
		final RescueObject[] bs = getObjectsOfType(TYPE_BUILDING);
		neighbours = new Building[bs.length][];
		// Runs before bIndices is filled, which is fine because it only needs the objects
		// themselves.
		buildNeighbourList(bs, neighbours, ADJACENT_DISTANCE, true);
		isBurning = new boolean[bs.length];
		sources = new int[bs.length];
		earlyIgnitionTimes = new int[bs.length];
		lateIgnitionTimes = new int[bs.length];
		ids = new int[bs.length];
		buildings = new Building[bs.length];
		adjacent = new int[bs.length][];
		timeToSpread = new int[bs.length];
		timesToFierynessTwo = new int[bs.length];
		timesToFierynessThree = new int[bs.length];
		// The index map must be complete before the adjacency loop below, which looks up neighbour
		// IDs.
		for(int i = 0; i < bs.length; i++)
			bIndices.put(new Integer(bs[i].getID()),
						 new Integer(i));
		for(int i = 0; i < bs.length; i++)
		{
			bs[i].addPropertyListener(new PropertyListener() {
				public void propertyChanged(PropertyChangedEvent e) {
					int prop = e.getProperty();
					if(prop == PROPERTY_FIERYNESS)
					{
						Building b = (Building)e.getObject();
						// Any fieryness change seen from the world model refines this building's
						// ignition window.
						updateBuilding(b.getFieryness(), e.getTimestamp(), b.getID());
					}
				}
			});
			buildings[i] = (Building)bs[i];
			sources[i] = -1;
			// Duration grows with the square root of floor area; a 10000 area gives (int)(16.5 +
			// 0.5) = 17 timesteps at fieryness 1.
			timesToFierynessTwo[i] = (int)(0.165 * Math.sqrt(buildings[i].getTotalArea()) + 0.5);
			// Same 10000 area gives (int)17.0 = 17 timesteps at fieryness 2.
			timesToFierynessThree[i] = (int)(0.17 * Math.sqrt(buildings[i].getTotalArea()));
			// Build adjacency list
			adjacent[i] = new int[neighbours[i].length];
			for(int j = 0; j < neighbours[i].length; j++)
				adjacent[i][j] = ((Integer)bIndices.get(new Integer(neighbours[i][j].getID()))).intValue();
			ids[i] = bs[i].getID();
			earlyIgnitionTimes[i] = 5;
			lateIgnitionTimes[i] = 301;
			// With 17 and 17 this is 17 + 5 + 1 = 23 timesteps.
			timeToSpread[i] = timesToFierynessTwo[i] + timesToFierynessThree[i]/3 + 1;
		}
    }

    /**
       Get all adjacent buildings for a building.
       @param id The buildingID to look up.
       @return All the buildings adjacent to the specified building.
    */
    public Building[] getAdjacentBuildings(int id)
    {
		int index = ((Integer)bIndices.get(new Integer(id))).intValue();
		return neighbours[index];
    }


    /**
       Get a collection of all burning buildings, either confirmed or extrapolated.
       @param timestep The current timestep.
       @return A collection of burning buildings.
    */
    public Collection getAllBurning(int timestep) {
		ArrayList l = new ArrayList(buildings.length);
		for(int i = 0; i < buildings.length; i++) {
			int fieryness = getFieryness(ids[i], timestep);
			if(fieryness > 0 && fieryness < 4)
				l.add(buildings[i]);
		}
		return l;
    }

    /**
	   What building is the source fire for the specified buidling?
       @param id The buildingID to look up.
    */
    public int getSource(int id)
    {
		int index = ((Integer)bIndices.get(new Integer(id))).intValue();
		if(sources[index] == -1)
			return -1;
		else
			return ids[sources[index]];
    }

    /**
       What is the fieryness of a building?
       @param id The buildingID to look up.
       @return The building's fieryness.
    */
    public int getFieryness(int id, int timestep)
    {
		int index = ((Integer)bIndices.get(new Integer(id))).intValue();
		// Values above 3 are reported as observed; below that the answer comes from the latest
		// ignition estimate.
		if(buildings[index].getFieryness() > 3)
			return buildings[index].getFieryness();
		int start = lateIgnitionTimes[index];
		if(timestep < start) return 0;
		if(timestep < start + timesToFierynessTwo[index]) return 1;
		if(timestep < start + timesToFierynessTwo[index] + timesToFierynessThree[index]) return 2;
		if(timestep < start + timesToFierynessTwo[index] + timesToFierynessThree[index]*2) return 3;
		// Past the end of fieryness 3 the estimate reports 7.
		return 7;
    }

    /**
       What is the lowest fieryness a building could have, based on the latest ignition time?
       @param id The buildingID to look up.
       @return A fieryness value.
    */
    public int getLowestFieryness(int id, int timestep) {
		int index = ((Integer)bIndices.get(new Integer(id))).intValue();
		int start = lateIgnitionTimes[index];
		if(timestep < start) return 0;
		if(timestep < start + timesToFierynessTwo[index]) return 1;
		if(timestep < start + timesToFierynessTwo[index] + timesToFierynessThree[index])
			return 2;
		if(timestep < start + timesToFierynessTwo[index] + timesToFierynessThree[index]*2)
			return 3;
		return 4;
    }

    /**
       What is the highest fieryness a building could have, based on the earliest ignition time?
       @param id The buildingID to look up.
       @return A fieryness value.
    */
    public int getHighestFieryness(int id, int timestep) {
		int index = ((Integer)bIndices.get(new Integer(id))).intValue();
		int start = earlyIgnitionTimes[index];
		if(timestep < start) return 0;
		if(timestep < start + timesToFierynessTwo[index]) return 1;
		if(timestep < start + timesToFierynessTwo[index] + timesToFierynessThree[index])
			return 2;
		if(timestep < start + timesToFierynessTwo[index] + timesToFierynessThree[index]*2)
			return 3;
		return 4;
    }

    /**
       Update the extrapolated ignition time for a building.
       @param fieryness The building's fieryness.
       @param timestep The current timestep.
       @param id The buildingID to update.
    */
    public void updateBuilding(int fieryness, int timestep, int id)
    {
		// Set even when the update below returns early.
		needsUpdate = true;
		// If it's burnt down then we can't say anything much.
		if(fieryness > 4) return;
		// Work out the actual index
		int index = ((Integer)bIndices.get(new Integer(id))).intValue();
		// If the ignition time is already known exactly then don't update it.
		if(earlyIgnitionTimes[index] == lateIgnitionTimes[index]) 
			return;
		// If it's undamaged then we can assume it has not been on fire at the current timestep.
		if(fieryness == 0)
		{
			// Our estimate is impossible. If the early estimate is not equal to the late
			// estimate then the early estimate should be updated.
			if(earlyIgnitionTimes[index] < timestep)
				earlyIgnitionTimes[index] = timestep + 1;
			isBurning[index] = false;
			return;
		}
		// earlyChange and lateChange are how far back from now ignition could have happened, the
		// largest and smallest offsets consistent with the observed fieryness.
		int earlyChange = 0, lateChange = 0;
		// The higher the fieryness, the further back ignition must have happened.
		// Fieryness 1.
		if(fieryness == 1)
		{
			// Fieryness 1 means ignition happened at most timesToFierynessTwo - 1 steps ago and
			// possibly this step, so lateChange stays 0.
			earlyChange = timesToFierynessTwo[index] - 1;
		}
		// Fieryness 2.
		else if(fieryness == 2)
		{
			lateChange = timesToFierynessTwo[index];
			earlyChange = timesToFierynessTwo[index] + timesToFierynessThree[index] - 1;
		}
		// Fieryness 3.
		else if(fieryness == 3)
		{
			lateChange = timesToFierynessTwo[index] + timesToFierynessThree[index];
			earlyChange = timesToFierynessTwo[index] + timesToFierynessThree[index]*2 - 1;
		}
		// Fieryness 4: ignition could have happened at any time up to now.
		else
		{
			lateChange = timesToFierynessTwo[index] + timesToFierynessThree[index]*2;
			// Fieryness 4 gives no upper bound on elapsed time, so the early bound becomes
			// timestep - timestep = 0.
			earlyChange = timestep;
		}
		// The early bound only ever moves later.
		if(timestep - earlyChange > earlyIgnitionTimes[index])
			earlyIgnitionTimes[index] = timestep - earlyChange;
		// If it was not known to be burning, or the current estimate is lower, then update.
		if(isBurning[index] == false || timestep - lateChange < lateIgnitionTimes[index])
			lateIgnitionTimes[index] = timestep - lateChange;
		isBurning[index] = true;
    }

    /**
       This should only be called when we are 100% sure that a building is currently on fire,
       so even if the fieryness indicates the start time to be earlier than now, it really
       started now.
       @param timestep The current timestep.
       @param id The buildingID to update.
    */
    public void updateBuilding(int timestep, int id)
    {
		int index = ((Integer)bIndices.get(new Integer(id))).intValue();
		if(isBurning[index] == false)
		{
			isBurning[index] = true;
			needsUpdate = true;
		}
		// Pins the window to a single step, so the other updateBuilding overload ignores this
		// building from then on.
		earlyIgnitionTimes[index] = lateIgnitionTimes[index] = timestep;
    }

	/**
	   Build the list of neighbours for each building.
	   @param buildings A list of buildings to consider.
       @param neighbours A place where the list of neighbours can be stored.
       @param distance The cutoff distance.
       @param useLOS If true then only include buildings we have line-of-sight to.
	*/
    private void buildNeighbourList(RescueObject[] buildings, Building[][] neighbours,
									double distance, boolean useLOS)
    {
		// Sorting by x lets each building scan outwards only until x leaves the distance band.
		final RescueObject[] xSorted = sortObjects(buildings, X_SORTER);
		final ArrayList[] nbs = new ArrayList[neighbours.length];
		for(int i = 0; i < nbs.length; i++)
			nbs[i] = new ArrayList(20);
		for(int i = 0; i < buildings.length; i++)
		{
			// Searches with the same comparator used to sort, so the binary search stays
			// consistent.
			final int xIndex = findIndex(buildings[i], xSorted, X_SORTER,
										 0, buildings.length - 1);
			int x = getXY(xSorted[xIndex])[0];
			int y = getXY(xSorted[xIndex])[1];
			final int upperX = x + (int)distance, 
				lowerX = upperX - ((int)distance) * 2;
			final int upperY = y + (int)distance,
				lowerY = upperY - ((int)distance) * 2;
			int j;
			for(j = xIndex - 1; j >= 0; j--)
			{
				// Work back from xIndex until we get to the end or lowerX.
				if(getXY(xSorted[j])[0] <= lowerX) break;
				// Check the y value.
				y = getXY(xSorted[j])[1];
				// The box test on y is a cheap filter before the exact distance check; the bounds
				// are strict.
				if(y < upperY && y > lowerY &&
				   getDistance(xSorted[xIndex], xSorted[j]) < distance)
					nbs[i].add(xSorted[j]);
			}
			for(j = xIndex + 1; j < xSorted.length; j++)
			{
				// Work forwards from xIndex until we get to the end or upperX.
				if(getXY(xSorted[j])[0] >= upperX) break;
				// Check the y value.
				y = getXY(xSorted[j])[1];
				if(y < upperY && y > lowerY &&
				   getDistance(xSorted[xIndex], xSorted[j]) < distance)
					nbs[i].add(xSorted[j]);
			}
			// Drop neighbours that are hidden behind other nearby buildings.
			if(buildings[i].isBuilding() && useLOS)
			{
				// Snapshot taken before removals, so every nearby building can still block sight
				// while the list is pruned.
				Building[] close = (Building[])nbs[i].toArray(new Building[0]);
				Iterator it = nbs[i].iterator();
				while(it.hasNext())
				{
					if(!hasLOS((Building)it.next(), (Building)buildings[i],
							   close))
						it.remove();
				}
			}
		}
		for(int i = 0; i < nbs.length; i++)
		{
			neighbours[i] = (Building[])nbs[i].toArray(new Building[0]);
		}
    }

    /**
       Does one building have a clear line of sight to another building?
       @param source The first building.
       @param target The second building.
       @param possible Only these buildings are considered at blocking line of sight.
       The source and target buildings will be ignored.
       @return True iff there is a clear line of sight between source and target.
    */
    private boolean hasLOS(Building source, Building target, Building[] possible)
    {
        // A building is never its own line-of-sight neighbour.
        if(source == target) return false;
        final int sx = source.getX(), sy = source.getY();
        final int tx = target.getX(), ty = target.getY();
        for(int i = 0; i < possible.length; i++)
        {
            // Check the wall lines for an intersection.
            if(possible[i] == source || possible[i] == target) continue;
            final int[] apexes = possible[i].getApexes();
            // Apexes are flat x,y pairs; each step tests the wall between one apex and the next.
            for(int apex = 0; apex < apexes.length - 3; apex += 2)
            {
                if(intersects(sx, sy, tx, ty, apexes[apex], apexes[apex + 1],
                              apexes[apex + 2], apexes[apex + 3])) return false;
            }
            // Now the closing wall.
            if(intersects(sx, sy, tx, ty, apexes[apexes.length - 2],
                          apexes[apexes.length - 1], apexes[0], apexes[1]))
                return false;
        }
        // didn't hit anything
        return true;
    }

    /**
       Does the line segment from (x3,y3) to (x4,y4) cross the line segment from
       (x1,y1) to (x2,y2)?
       @param x1 The first point's x.
       @param y1 The first point's y.
       @param x2 The second point's x.
       @param y2 The second point's y.
       @param x3 The third point's x.
       @param y3 The third point's y.
       @param x4 The fourth point's x.
       @param y4 The fourth point's y.
       @return True iff the two lines cross.
    */
    private boolean intersects(double x1, double y1, double x2, double y2,
                               double x3, double y3, double x4, double y4)
    {
        // Slope form; a vertical segment has an infinite or NaN slope, so the crossing x is then
        // its own x, and two vertical segments never cross.
        final double b1 = (y2 - y1) / (x2 - x1);
        final double a1 = y1 - b1 * x1;
        final double b2 = (y4 - y3) / (x4 - x3);
        final double a2 = y3 - b2 * x3;
        final double xi = x1 == x2 ? x1 : x3 == x4 ? x3 : -(a1 - a2) / (b1 - b2);
        // Slopes within 0.001 count as parallel, including collinear overlaps.
        if(Math.abs(b1 - b2) < 0.001)
        {
           // parallel
           return false;
        }
        // Products are non-negative only when xi lies between the x ends of both segments,
        // endpoints included.
        if (!((x1 - xi) * (xi - x2) >= 0 && (x3 - xi) * (xi - x4) >= 0))
        {
           // not in range
           return false;
        }
        // A vertical segment spans one x, so the crossing's y, on the other line, must lie within
        // its ends.
        if (x1 == x2) return (y1 - (a2 + b2 * xi)) * ((a2 + b2 * xi) - y2) >= 0;
        if (x3 == x4) return (y3 - (a1 + b1 * xi)) * ((a1 + b1 * xi) - y4) >= 0;
        // hits in the range of both lines
        return true;
    }

    /**
       Perform anti-observations for everything from observer's position.
       @param observer The position of the observing agent.
       @param timestep The current timestep.
    */
    public void performAntiObservations(RescueObject observer, int timestep)
    {
		for(int i = 0; i < buildings.length; i++)
		{
			// If it's untouched then assume the fire is travelling from buildings[i]
			// to observer at X meters per timestep and see if the fire is late enough.
			if(buildings[i].getFieryness() == 0)
			{
				final double dist = getDistance(observer, buildings[i]);
				// Assumes fire spreads 10000 distance units per timestep; at 25000 away and
				// timestep 50, ignition cannot precede 50 - 2 + 1 = 49.
				final int time = timestep - (int)(dist / 10000) + 1;
				if(time > earlyIgnitionTimes[i])
					earlyIgnitionTimes[i] = time;
				if(time > lateIgnitionTimes[i])
				{
					lateIgnitionTimes[i] = time;
					// Only a later late time changes what propagation would produce.
					needsUpdate = true;
				}
			}
			else
				// If it's not untouched then it has been on fire.
				isBurning[i] = true;
		}
    }

    /**
       Propagate the buildings' late times to adjacent buildings and figure out where ignition
       came from for each building.
    */
    public void propagateIgnitionTimes()
    {
		// Skips the whole recomputation when no estimate changed since the last run.
		if(!needsUpdate)
			return;
		final LinkedList openList = new LinkedList();
		final boolean[] inOpen = new boolean[isBurning.length];
		// Throw everything that isn't already burnt down into the pot.
		for(int i = 0; i < isBurning.length; i++)
		{
			// Sources are rebuilt from scratch on every run.
			sources[i] = -1;
			if(buildings[i].getFieryness() > 3)
				continue;
			if(isBurning[i])
			{
				openList.add(new Integer(i));
				inOpen[i] = true;
			}
			else
				lateIgnitionTimes[i] = 301;
		}
		while(!openList.isEmpty())
		{
			int next = ((Integer)openList.getFirst()).intValue();
			openList.removeFirst();
			inOpen[next] = false;
			for(int i = 0; i < adjacent[next].length; i++)
			{
				int neigh = adjacent[next][i];
				// A neighbour catches fire one step after this building reaches spreading time.
				int catchTime = lateIgnitionTimes[next] + timeToSpread[next] + 1;
				// Observed burning buildings keep their own times; only a strictly earlier catch
				// time replaces an estimate, which ends the loop.
				if(!isBurning[neigh] && catchTime < lateIgnitionTimes[neigh])
				{
					lateIgnitionTimes[neigh] = catchTime;
					if(sources[next] == -1)
						sources[neigh] = next;
					else
						sources[neigh] = sources[next];
					// inOpen prevents duplicate queue entries; a building may be requeued after it
					// leaves.
					if(!inOpen[neigh])
					{
						inOpen[neigh] = true;
						openList.add(new Integer(neigh));
					}
				}
			}
		}
		needsUpdate = false;
    }

    /**
       Sort an array of objects with a given comparator.
       @param objects The objects to sort.
       @param c The Comparator to sort with.
       @return A new array, sorted.
    */
    private RescueObject[] sortObjects(RescueObject[] objects, Comparator c)
    {
		final RescueObject[] toSort = new RescueObject[objects.length];
		System.arraycopy(objects, 0, toSort, 0, objects.length);
		Arrays.sort(toSort, c);
		return toSort;
    }

    /**
       Find the index of an object within a range of an array of objects
       sorted with the given comparator, using binary search.
       @param b The object to search for.
       @param bs The array to search in.
       @param c The Comparator used to sort objects.
       @param low The lowest index to consider.
       @param high The highest index to consider.
       @return The index of the object, or -1 if it was not found.
    */
    private int findIndex(RescueObject b, RescueObject[] bs, Comparator c, int low, int high)
    {
		// Returns -1 when the object is not found, and callers index with the result unchecked.
		final int mid = (high + low) / 2;
		if(bs[mid] == b)
			return mid;
		if(high <= low)
		{
			// Shouldn't get here, but if we do it means we have a problem.
			System.out.println("error - no building at index " + high + "," + low);
			return -1;
		}
		// Use the comparator
		if(c.compare(bs[mid], b) > 0)
			return findIndex(b, bs, c, low, mid - 1);
		else
			return findIndex(b, bs, c, mid + 1, high);
    }

    private final Comparator X_SORTER = new Comparator()
    {
		public int compare(Object a, Object b)
		{
			int[] xy = getXY((RescueObject)a);
			int[] xy2 = getXY((RescueObject)b);
			// Subtraction compares correctly only while coordinate differences fit in an int.
			int xDif = xy[0] - xy2[0];
			if(xDif == 0)
				return xy[1] - xy2[1];
			return xDif;
		}
    };

    // Diags
    public void log(Agent a, int timestep) {
		for(int i = 0; i < ids.length; i++)
			{
				// Tags each building with its highest possible fieryness at this timestep.
				a.logObject(new TaggedObject(lookup(ids[i]),getHighestFieryness(ids[i], timestep)+""));
			}
    }
}
