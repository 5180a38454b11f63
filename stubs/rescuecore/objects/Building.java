// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore.objects;

import rescuecore.RescueObject;

/**
   A building: plain buildings, refuges and centers, each with its own type id. Its entrances are
   the nodes it is entered from; its apexes are the flat x,y pairs of its outline.
*/
public class Building extends RescueObject
{
    public Building(int id, int type)
    {
        super(id, type, PROPERTY_X, PROPERTY_Y, PROPERTY_ENTRANCES, PROPERTY_GROUND_AREA,
              PROPERTY_TOTAL_AREA, PROPERTY_APEXES, PROPERTY_FIERYNESS);
    }

    public int getX() { return get(PROPERTY_X); }
    public int getY() { return get(PROPERTY_Y); }
    public int getGroundArea() { return get(PROPERTY_GROUND_AREA); }
    public int getTotalArea() { return get(PROPERTY_TOTAL_AREA); }
    public int getFieryness() { return get(PROPERTY_FIERYNESS); }

    public int[] getEntrances()
    {
        int[] e = getArray(PROPERTY_ENTRANCES);
        return e == null ? new int[0] : e;
    }

    public int[] getApexes()
    {
        int[] a = getArray(PROPERTY_APEXES);
        return a == null ? new int[0] : a;
    }

    /** Fieryness 1 to 3 is burning; 4 to 6 put out; 7 and above burnt out. */
    public boolean isOnFire()
    {
        int f = getFieryness();
        return f >= 1 && f <= 3;
    }

    public boolean setX(int x, int time, int source) { return set(PROPERTY_X, x, time, source); }
    public boolean setY(int y, int time, int source) { return set(PROPERTY_Y, y, time, source); }
    public boolean setEntrances(int[] nodes, int time, int source) { return set(PROPERTY_ENTRANCES, nodes, time, source); }
    public boolean setGroundArea(int area, int time, int source) { return set(PROPERTY_GROUND_AREA, area, time, source); }
    public boolean setTotalArea(int area, int time, int source) { return set(PROPERTY_TOTAL_AREA, area, time, source); }
    public boolean setApexes(int[] apexes, int time, int source) { return set(PROPERTY_APEXES, apexes, time, source); }
    public boolean setFieryness(int fieryness, int time, int source) { return set(PROPERTY_FIERYNESS, fieryness, time, source); }
}
