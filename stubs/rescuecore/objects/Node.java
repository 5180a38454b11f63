// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore.objects;

import rescuecore.RescueObject;

/**
   A point of the road graph: its coordinates and the ids of the roads and buildings that meet
   it.
*/
public class Node extends RescueObject
{
    public Node(int id)
    {
        super(id, TYPE_NODE, PROPERTY_X, PROPERTY_Y, PROPERTY_EDGES);
    }

    public int getX() { return get(PROPERTY_X); }
    public int getY() { return get(PROPERTY_Y); }

    public int[] getEdges()
    {
        int[] e = getArray(PROPERTY_EDGES);
        return e == null ? new int[0] : e;
    }

    public boolean setX(int x, int time, int source) { return set(PROPERTY_X, x, time, source); }
    public boolean setY(int y, int time, int source) { return set(PROPERTY_Y, y, time, source); }
    public boolean setEdges(int[] edges, int time, int source) { return set(PROPERTY_EDGES, edges, time, source); }
}
