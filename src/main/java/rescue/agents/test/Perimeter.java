/*
 * Groups buildings with fieryness 1 or 2 into connected fronts and summarises each front as a
 * Perimeter. getAllPerimeters floods outward from the given fires, consuming that collection, and
 * keeps as edge buildings those with a fieryness 0 neighbour. It then splits those edge buildings
 * into Perimeters, each built by a breadth-first search that takes its buildings out of the shared
 * edge set. computeAffected then credits affected buildings to perimeters through the memory's
 * source mapping. Serialization stores only IDs, areas and per-building affected counts, so
 * updateSelfFromThisMemory must be called afterwards with a Memory to rebuild the building sets.
 */
package rescue.agents.test;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import rescuecore.Memory;
import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.objects.Building;

public class Perimeter implements RescueConstants, Serializable
{
  /*
   *  This class represents a perimeter around a connected group of burning buildings.
   *  Each perimeter knows:
   *  1. The set of burning buildings on the edge of the fire
   *  2. The set of unburnt neighbouring buildings and the firebreaks around it
   *  3. The set of buildings that the fire affected first
   *  4. The total ground and actual area of the perimeter buildings and of the neighbours
   */

  private Set buildings;
  /**
   * Adjacent buildings with fieryness 0 that are not perimeter buildings.
   */
  private Set neighbours;
  /**
   * Firebreak buildings next to the perimeter that have at least one fieryness 0 neighbour.
   */
  private Set firebreaks;
  private Set affectedFirst;

  private int perimeterGroundArea;
  private int perimeterTotalArea;
  private int neighboursGroundArea;
  private int neighboursTotalArea;
  private int affectedArea;
  private int affectedBuildingCount;

  /**
   * Counts keyed by source building ID. addAffected and the neighbour pass of computeAffected both
   * add to it. After deserialization it holds the count written for each perimeter building
   * instead.
   */
  private HashMap numAffected = new HashMap();

  /**
   * Each of these three maps is keyed by a perimeter building's ID and counts that building's
   * adjacent buildings of one kind.
   */
  private HashMap unburntNeighbours = new HashMap();
  private HashMap firebreakNeighbours = new HashMap();
  private HashMap extinguishedNeighbours = new HashMap();

  /**
   * Sorted copy of buildings, filled lazily by getOrderedBuildings.
   */
  private ArrayList orderedBuildings = new ArrayList();

  /**
   * Filled only by readObject, and consumed by updateSelfFromThisMemory to rebuild the sets.
   */
  private int[] bIDs;
  private int[] nIDs;
  private int[] fbIDs;

  /*
   *  Once the perimeter array has been formed, it is passed to computeAffected(), which maps
   *  each source building in a perimeter to the number of buildings it affects.
   */

  public static Perimeter[] getAllPerimeters(Collection allFires, PredictiveMemory m, int timestep)
  {
    // allFires is emptied by this method, so callers must pass a collection they can give up.
    if (allFires.size() == 0) return new Perimeter[0];
    ArrayList perims = new ArrayList(allFires.size()/2 + 5);
    // For each fire, divide it into its smaller fires
    while (allFires.size() > 0)
    {
      // Build a list of connected fires and the edge
      Iterator it = allFires.iterator();
      // The start is arbitrary; each pass of the outer loop removes one connected group from
      // allFires.
      Building start = (Building)it.next();
      HashSet bigList = new HashSet(allFires.size());
      LinkedList q = new LinkedList();
      q.addFirst(start);
      allFires.remove(start);
      while (!q.isEmpty())
      {
        // addFirst with removeLast makes the list a FIFO queue, so the flood is breadth-first.
        Building b = (Building)q.removeLast();
        Building[] neighbs = m.getAdjacentBuildings(b.getID());
        int count = 0;
        for (int i = 0; i < neighbs.length; ++i)
        {
          int fieryness = neighbs[i].getFieryness();
          // A neighbour with fieryness 1 or 2 joins the group only if it is still unclaimed and
          // shares a fieryness 0, non-firebreak neighbour with the current building. Neighbours
          // with fieryness 0 are only counted.
          if (fieryness > 0 && fieryness < 3)
          {
            if (allFires.contains(neighbs[i]) && shareUnburnt(m, neighbs, i, timestep))
            {
              q.addFirst(neighbs[i]);
              allFires.remove(neighbs[i]);
            }
          }
          else if (fieryness == 0)
            ++count;
        }
        // A building goes on the edge list only if at least one neighbour has fieryness 0. The
        // start building is examined whatever its own fieryness.
        if (count > 0) bigList.add(b);
      }

      // Take the big list of fires and build a perimeter for each unaffected fire encountered
      while (bigList.size() > 0)
      {
        // The constructor removes every building it reaches from bigList, including the start, so
        // this loop always ends.
        Iterator it2 = bigList.iterator();
        Perimeter p = new Perimeter((Building)it2.next(), bigList, m, timestep);
        perims.add(p);
      }
    }
    Perimeter[] ps = new Perimeter[perims.size()];
    perims.toArray(ps);
    computeAffected(m, ps);
    return ps;
  }

  /**
   * First pass: each building whose source is not -1 is credited to the first perimeter, in array
   * order, that contains that source. Second pass: every neighbour adds one to numAffected under
   * its own source ID, including -1. For example, neighbours with sources 7, 7 and -1 add 2 under
   * key 7 and 1 under key -1.
   */
  public static void computeAffected(PredictiveMemory m, Perimeter[] ps)
  {
    // Assign each affected building to the first perimeter that contains its source
    RescueObject[] bs = m.getObjectsOfType(TYPE_BUILDING);
    for (int i = 0; i < bs.length; ++i)
    {
      int source = m.getSource(bs[i].getID());
      if (source != -1)
      {
        Building b = (Building)m.lookup(source);

        for (int j = 0; j < ps.length; ++j)
        {
          if (ps[j].containsBuilding(b))
          {
            ps[j].addAffected((Building)bs[i], source);
            break;
          }
        }
      }
    }

    for (int i = 0; i < ps.length; i++)
    {
      // For every neighbour of this perimeter
      Iterator it = ps[i].neighbours.iterator();
      while (it.hasNext())
      {
        Building b = (Building)it.next();

        // Find its source building
        Integer sourceKey = new Integer(m.getSource(b.getID()));
        // Increase its count
        int n = 0;
        Integer num = (Integer)ps[i].numAffected.get(sourceKey);
        if (num != null)
          n = num.intValue();
        ++n;
        ps[i].numAffected.put(sourceKey, new Integer(n));
      }
    }
  }

  /**
   * Building references are compared with ==, so this relies on the memory returning the same
   * objects for the same building. Because the fieryness passed to isFirebreak here is always 0,
   * only the building-type checks can exclude a candidate.
   */
  public static boolean shareUnburnt(PredictiveMemory m, Building[] neighbs, int index, int timestep)
  {
    // True if another unburnt, non-firebreak building in neighbs is also adjacent to neighbs[index]
    Building[] neighbs2 = m.getAdjacentBuildings(neighbs[index].getID());
    for (int i = 0; i < neighbs.length; ++i)
    {
      if (i != index && neighbs[i].getFieryness() == 0 && !isFirebreak(neighbs[i], neighbs[i].getFieryness()))
      {
        for (int j = 0; j < neighbs2.length; ++j)
        {
          if (neighbs[i] == neighbs2[j])
            return true;
        }
      }
    }
    return false;
  }

  private static boolean isFirebreak(Building b, int fieryness)
  {
    // Fieryness above 2 counts, and so do refuges, ambulance centres, fire stations and police
    // offices, whatever their fieryness.
    return fieryness > 2 || b.isRefuge() || b.isAmbulanceCenter() || b.isFireStation() || b.isPoliceOffice();
  }

  public Perimeter(Building start, Collection boundary, PredictiveMemory m, int timestep)
  {
    // Use breadth-first search to construct the perimeter starting from the given
    // building; connected buildings are taken out of the boundary set

    LinkedList q = new LinkedList();
    q.addFirst(start);
    // boundary is the caller's edge set; claiming buildings out of it keeps them from appearing in
    // two perimeters.
    boundary.remove(start);

    buildings = new HashSet();
    neighbours = new HashSet();
    firebreaks = new HashSet();
    affectedFirst = new HashSet();

    perimeterGroundArea = 0;
    perimeterTotalArea = 0;
    neighboursGroundArea = 0;
    neighboursTotalArea = 0;

    buildings.add(start);
    perimeterGroundArea += start.getGroundArea();
    perimeterTotalArea += start.getTotalArea();

    while (!q.isEmpty())
    {
      // Taken from the tail while new buildings enter at the head, giving a breadth-first order.
      Building b = (Building)q.getLast();
      q.removeLast();

      Building[] ns = m.getAdjacentBuildings(b.getID());
      for (int i = 0; i < ns.length; i++)
      {
        int fieryness = ns[i].getFieryness();
        // Adjacent buildings that are neither in boundary nor at fieryness 0 are skipped. This
        // includes buildings already claimed by this perimeter.
        if (boundary.contains(ns[i]))
        {
          boundary.remove(ns[i]);
          q.addFirst(ns[i]);
          buildings.add(ns[i]);

          perimeterGroundArea += ns[i].getGroundArea();
          perimeterTotalArea += ns[i].getTotalArea();
        }
        else if (fieryness == 0)
        {
          // The set ignores repeats, but the area totals grow on every adjacency found.
          neighbours.add(ns[i]);
          neighboursGroundArea += ns[i].getGroundArea();
          neighboursTotalArea += ns[i].getTotalArea();
        }
      }
    }
    // For each building in the perimeter check all of its neighbours and count
    // firebreak, unburnt and extinguished neighbours per building
    Iterator it = buildings.iterator();

    while (it.hasNext())
    {
      Building b = (Building)it.next();
      Building[] ns = m.getAdjacentBuildings(b.getID());
      // For each neighbour, if it is a firebreak, if it is not already in the firebreaks
      // list, we add it if it has any unburnt neighbours
      for (int i = 0; i < ns.length; i++)
      {
        boolean firebreak = false;
        int fieryness = ns[i].getFieryness();
        // Skipping firebreaks already listed means that only the first perimeter building to find
        // a firebreak gets it counted in firebreakNeighbours.
        if (isFirebreak(ns[i], fieryness) && !firebreaks.contains(ns[i]))
        {
          Building[] nns = m.getAdjacentBuildings(ns[i].getID());
          // Stops at the first neighbour with fieryness 0.
          for (int j = 0; j < nns.length && !firebreak; ++j)
          {
            int fiery = nns[j].getFieryness();
            if (fiery == 0) firebreak = true;
          }
        }
        if (firebreak)
        {
          firebreaks.add(ns[i]);
          Integer key = new Integer(b.getID());
          Integer fbns = (Integer)firebreakNeighbours.get(key);
          if (fbns == null)
            firebreakNeighbours.put(key, new Integer(1));
          else
            firebreakNeighbours.put(key, new Integer(fbns.intValue() + 1));
        }

        if (fieryness == 0)
        {
          Integer key = new Integer(b.getID());
          Integer ubns = (Integer)unburntNeighbours.get(key);
          if (ubns == null)
            unburntNeighbours.put(key, new Integer(1));
          else
            unburntNeighbours.put(key, new Integer(ubns.intValue() + 1));
        }
        // Neighbours with fieryness 4, 5 or 6 are counted in extinguishedNeighbours.
        if (fieryness > 3 && fieryness < 7)
        {
          Integer key = new Integer(b.getID());
          Integer ens = (Integer)extinguishedNeighbours.get(key);
          if (ens == null)
            extinguishedNeighbours.put(key, new Integer(1));
          else
            extinguishedNeighbours.put(key, new Integer(ens.intValue() + 1));
        }
      }
    }
  }

  /**
   * Sorts on the first call that finds the cache empty. Later calls return the same internal list
   * and ignore their comparator.
   */
  public ArrayList getOrderedBuildings(Comparator c)
  {
    if (orderedBuildings.size() == 0)
    {
      Iterator it = buildings.iterator();
      while (it.hasNext())
        orderedBuildings.add(it.next());
      Collections.sort(orderedBuildings, c);
    }
    return orderedBuildings;
  }

  public boolean isNeighbour(Building b)
  {
    return neighbours.contains(b);
  }

  public int getSize()
  {
    return buildings.size();
  }

  public boolean containsBuilding(Building b)
  {
    return buildings.contains(b);
  }

  public boolean containsFirebreak(Building b)
  {
    return firebreaks.contains(b);
  }

  /**
   * Called once per affected building by computeAffected. It adds the building's total area and
   * bumps the count kept under its source ID.
   */
  private void addAffected(Building b, int source)
  {
    affectedFirst.add(b);
    ++affectedBuildingCount;
    affectedArea += b.getTotalArea();
    Integer s = new Integer(source);
    Integer num = (Integer)numAffected.get(s);
    if (num != null)
      numAffected.put(s, new Integer(num.intValue() + 1));
    else
      numAffected.put(s, new Integer(1));
  }

  public int getFirebreaksCount()
  {
    return firebreaks.size();
  }

  public int getAffectedBuildingCount()
  {
    return affectedBuildingCount;
  }

  public int getAffectedArea()
  {
    return affectedArea;
  }

  public Building[] getAllBuildings()
  {
    Building[] bs = new Building[buildings.size()];
    buildings.toArray(bs);
    return bs;
  }

  public Building[] getFirebreaks()
  {
    Building[] bs = new Building[firebreaks.size()];
    firebreaks.toArray(bs);
    return bs;
  }

  public Building[] getAffectedFirst()
  {
    Building[] bs = new Building[affectedFirst.size()];
    affectedFirst.toArray(bs);
    return bs;
  }

  public int countNeighbours()
  {
    return neighbours.size();
  }

  public Building[] getAllNeighbours()
  {
    return (Building[])neighbours.toArray(new Building[0]);
  }

  public int getPerimeterGroundArea()
  {
    return perimeterGroundArea;
  }

  public int getPerimeterTotalArea()
  {
    return perimeterTotalArea;
  }

  public int getNeighboursGroundArea()
  {
    return neighboursGroundArea;
  }

  public int getNeighboursTotalArea()
  {
    return neighboursTotalArea;
  }

  /**
   * Returns the count stored in numAffected for this ID, not an area, and 0 when the ID is absent.
   */
  public int getAffectedArea(int buildingID)
  {
    Integer n = (Integer)numAffected.get(new Integer(buildingID));
    if (n == null) return 0;
    return n.intValue();
  }

  public int getUnburntNeighboursCount(int buildingID)
  {
    Integer n = (Integer)unburntNeighbours.get(new Integer(buildingID));
    if (n == null) return 0;
    return n.intValue();
  }

  public int getExtinguishedNeighboursCount(int buildingID)
  {
    Integer n = (Integer)extinguishedNeighbours.get(new Integer(buildingID));
    if (n == null) return 0;
    return n.intValue();
  }

  public int getFirebreakNeighboursCount(int buildingID)
  {
    Integer n = (Integer)firebreakNeighbours.get(new Integer(buildingID));
    if (n == null) return 0;
    return n.intValue();
  }

  /**
   * Meant for a deserialized object. On a perimeter that was never read in, bIDs is null, so all
   * three sets are left empty. affectedFirst is not rebuilt.
   */
  public void updateSelfFromThisMemory(Memory m)
  {
    buildings = new HashSet();
    neighbours = new HashSet();
    firebreaks = new HashSet();

    if (bIDs != null && nIDs != null)
    {
      for (int i = 0; i < bIDs.length; ++i)
        buildings.add(m.lookup(bIDs[i]));
      for (int i = 0; i < nIDs.length; ++i)
        neighbours.add(m.lookup(nIDs[i]));
      for (int i = 0; i < fbIDs.length; ++i)
        firebreaks.add(m.lookup(fbIDs[i]));
    }
  }

  /**
   * Layout: building count, then an ID and affected count for each building, then neighbour IDs,
   * then firebreak IDs (each list preceded by its size), then six area and count ints. The
   * per-building neighbour maps are not written.
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    out.writeInt(buildings.size());
    Iterator it = buildings.iterator();
    while (it.hasNext())
    {
      Building b = (Building)it.next();
      out.writeInt(b.getID());
      out.writeInt(getAffectedArea(b.getID()));
    }
    out.writeInt(neighbours.size());
    it = neighbours.iterator();
    while (it.hasNext())
      out.writeInt(((Building)it.next()).getID());
    out.writeInt(firebreaks.size());
    it = firebreaks.iterator();
    while (it.hasNext())
      out.writeInt(((Building)it.next()).getID());
    out.writeInt(perimeterGroundArea);
    out.writeInt(perimeterTotalArea);
    out.writeInt(neighboursGroundArea);
    out.writeInt(neighboursTotalArea);
    out.writeInt(affectedArea);
    out.writeInt(affectedBuildingCount);
  }

  /**
   * Reads fields in exactly the order writeObject wrote them. The maps are created here because
   * field initializers do not run when a Serializable object is read.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    int len = in.readInt();
    bIDs = new int[len];
    numAffected = new HashMap();
    unburntNeighbours = new HashMap();
    firebreakNeighbours = new HashMap();
    extinguishedNeighbours = new HashMap();
    orderedBuildings = new ArrayList();
    affectedFirst = new HashSet();
    for (int i = 0; i < len; ++i)
    {
      bIDs[i] = in.readInt();
      numAffected.put(new Integer(bIDs[i]), new Integer(in.readInt()));
    }
    len = in.readInt();
    nIDs = new int[len];
    for (int i = 0; i < len; ++i)
      nIDs[i] = in.readInt();
    len = in.readInt();
    fbIDs = new int[len];
    for (int i = 0; i < len; ++i)
      fbIDs[i] = in.readInt();
    perimeterGroundArea = in.readInt();
    perimeterTotalArea = in.readInt();
    neighboursGroundArea = in.readInt();
    neighboursTotalArea = in.readInt();
    affectedArea = in.readInt();
    affectedBuildingCount = in.readInt();
  }
}
