// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rescuecore.event.MemoryListener;
import rescuecore.event.ObjectAddedEvent;
import rescuecore.event.ObjectChangedEvent;
import rescuecore.objects.Building;
import rescuecore.objects.Humanoid;
import rescuecore.objects.Node;
import rescuecore.objects.Road;

/**
   What an agent knows of the world: its objects, their places and the road graph between them.
   Listeners are told of every object added and every property changed; they are not kept when
   the memory is serialised.
*/
public abstract class Memory implements Serializable, RescueConstants
{
    private transient List<MemoryListener> listeners;

    /** The object with an id, or null when it is unknown. */
    public abstract RescueObject lookup(int id);

    /** Every object held, in the order they were added. */
    public abstract RescueObject[] getAllObjects();

    protected abstract void put(RescueObject o);

    /**
       Add an object or update the one held with its known properties. A new object is a copy,
       so the given one is never shared.
    */
    public void update(RescueObject o, int timestamp, int source)
    {
        RescueObject held = lookup(o.getID());
        if (held != null) {
            held.merge(o, timestamp, source);
            return;
        }
        held = RescueObject.create(o.getType(), o.getID());
        held.merge(o, timestamp, source);
        add(held, timestamp, source);
    }

    /**
       Add an object itself, so that it is the one this memory holds and changes.
    */
    public void add(RescueObject o, int timestamp, int source)
    {
        o.setMemory(this);
        put(o);
        ObjectAddedEvent e = new ObjectAddedEvent(o, timestamp, source);
        for (MemoryListener l : listeners()) {
            l.objectAdded(e);
        }
    }

    void fireObjectChanged(RescueObject o, int property, int timestamp, int source)
    {
        ObjectChangedEvent e = new ObjectChangedEvent(o, property, timestamp, source);
        for (MemoryListener l : listeners()) {
            l.objectChanged(e);
        }
    }

    private List<MemoryListener> listeners()
    {
        return listeners == null ? new ArrayList<MemoryListener>() : new ArrayList<MemoryListener>(listeners);
    }

    public void addMemoryListener(MemoryListener l)
    {
        if (listeners == null) {
            listeners = new ArrayList<MemoryListener>();
        }
        listeners.add(l);
    }

    public RescueObject[] getObjectsOfType(int type)
    {
        List<RescueObject> result = new ArrayList<RescueObject>();
        for (RescueObject o : getAllObjects()) {
            if (o.getType() == type) {
                result.add(o);
            }
        }
        return result.toArray(new RescueObject[0]);
    }

    /**
       Objects whose internal type is in a bit mask: 2 fire brigade, 4 ambulance team, 8 police
       force, 128 fire station, 256 ambulance center, 512 police office.
    */
    public RescueObject[] getObjectsOfInternalType(int mask)
    {
        List<RescueObject> result = new ArrayList<RescueObject>();
        for (RescueObject o : getAllObjects()) {
            if ((internalType(o.getType()) & mask) != 0) {
                result.add(o);
            }
        }
        return result.toArray(new RescueObject[0]);
    }

    private static int internalType(int type)
    {
        switch (type) {
        case TYPE_FIRE_BRIGADE: return 2;
        case TYPE_AMBULANCE_TEAM: return 4;
        case TYPE_POLICE_FORCE: return 8;
        case TYPE_FIRE_STATION: return 128;
        case TYPE_AMBULANCE_CENTER: return 256;
        case TYPE_POLICE_OFFICE: return 512;
        default: return 0;
        }
    }

    /**
       The coordinates of an object: a node's or building's own, the middle of a road, a
       humanoid's position's. Null when they are unknown.
    */
    public int[] getXY(RescueObject o)
    {
        if (o instanceof Node) {
            return new int[] {((Node)o).getX(), ((Node)o).getY()};
        }
        if (o instanceof Building) {
            return new int[] {((Building)o).getX(), ((Building)o).getY()};
        }
        if (o instanceof Road) {
            int[] head = getXY(lookup(((Road)o).getHead()));
            int[] tail = getXY(lookup(((Road)o).getTail()));
            if (head == null || tail == null) {
                return null;
            }
            return new int[] {(head[0] + tail[0]) / 2, (head[1] + tail[1]) / 2};
        }
        if (o instanceof Humanoid && ((Humanoid)o).getPosition() != o.getID()) {
            return getXY(lookup(((Humanoid)o).getPosition()));
        }
        return null;
    }

    /** The straight distance between two objects; infinite when either place is unknown. */
    public double getDistance(RescueObject a, RescueObject b)
    {
        int[] p = getXY(a);
        int[] q = getXY(b);
        if (p == null || q == null) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.hypot((double)p[0] - q[0], (double)p[1] - q[1]);
    }

    /** The direction from one object to another, in whole degrees from 0 to 359. */
    public int getAngle(RescueObject from, RescueObject to)
    {
        int[] p = getXY(from);
        int[] q = getXY(to);
        int angle = (int)Math.round(Math.toDegrees(Math.atan2(q[1] - p[1], q[0] - p[0])));
        return (angle + 360) % 360;
    }

    /**
       The neighbours in the road graph: a node's roads and the buildings entered from it, a
       road's two nodes, a building's entrance nodes.
    */
    public RescueObject[] findNeighbours(RescueObject o)
    {
        int[] ids;
        if (o instanceof Node) {
            ids = ((Node)o).getEdges();
        }
        else if (o instanceof Road) {
            ids = new int[] {((Road)o).getHead(), ((Road)o).getTail()};
        }
        else if (o instanceof Building) {
            ids = ((Building)o).getEntrances();
        }
        else {
            ids = new int[0];
        }
        List<RescueObject> result = new ArrayList<RescueObject>();
        for (int id : ids) {
            RescueObject n = lookup(id);
            if (n != null) {
                result.add(n);
            }
        }
        return result.toArray(new RescueObject[0]);
    }

    /**
       Can an agent at a point of a road reach one of its ends? A road with no free lines is
       blocked in its middle, so only the end on the agent's side can be reached.
    */
    public boolean canPass(Road road, int positionExtra, Node node)
    {
        if (road.hasFreeLines()) {
            return true;
        }
        if (node.getID() == road.getHead()) {
            return positionExtra * 2 < road.getLength();
        }
        if (node.getID() == road.getTail()) {
            return positionExtra * 2 > road.getLength();
        }
        return false;
    }

    public int getMinX() { return bounds()[0]; }
    public int getMinY() { return bounds()[1]; }
    public int getWidth() { int[] b = bounds(); return b[2] - b[0]; }
    public int getHeight() { int[] b = bounds(); return b[3] - b[1]; }

    /** Smallest and largest x and y of the nodes and buildings held. */
    private int[] bounds()
    {
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (RescueObject o : getAllObjects()) {
            if (o instanceof Node || o instanceof Building) {
                int[] xy = getXY(o);
                b[0] = Math.min(b[0], xy[0]);
                b[1] = Math.min(b[1], xy[1]);
                b[2] = Math.max(b[2], xy[0]);
                b[3] = Math.max(b[3], xy[1]);
            }
        }
        return b[0] > b[2] ? new int[4] : b;
    }
}
