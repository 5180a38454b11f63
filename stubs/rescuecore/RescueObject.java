// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rescuecore.event.PropertyChangedEvent;
import rescuecore.event.PropertyListener;
import rescuecore.objects.Building;
import rescuecore.objects.Civilian;
import rescuecore.objects.Humanoid;
import rescuecore.objects.Node;
import rescuecore.objects.Road;

/**
   An object of the world: an id, a type id and the properties its kind has. A change to a
   property is told to the object's property listeners and to the listeners of the memory
   holding it.
*/
public abstract class RescueObject implements Serializable, RescueConstants
{
    private final int id;
    private final int type;
    private final Map<Integer, Property> properties = new TreeMap<Integer, Property>();
    private transient List<PropertyListener> listeners;
    private transient Memory memory;

    protected RescueObject(int id, int type, int... propertyIds)
    {
        this.id = id;
        this.type = type;
        for (int p : propertyIds) {
            properties.put(p, new Property());
        }
    }

    /**
       Make an empty object of a type id: every property unknown.
    */
    public static RescueObject create(int type, int id)
    {
        switch (type) {
        case TYPE_NODE: return new Node(id);
        case TYPE_ROAD: return new Road(id);
        case TYPE_BUILDING:
        case TYPE_REFUGE:
        case TYPE_FIRE_STATION:
        case TYPE_AMBULANCE_CENTER:
        case TYPE_POLICE_OFFICE: return new Building(id, type);
        case TYPE_CIVILIAN: return new Civilian(id);
        case TYPE_FIRE_BRIGADE:
        case TYPE_AMBULANCE_TEAM:
        case TYPE_POLICE_FORCE: return new Humanoid(id, type);
        default: throw new IllegalArgumentException("Unknown type " + type);
        }
    }

    public int getID() { return id; }
    public int getType() { return type; }

    public boolean isBuilding() { return this instanceof Building; }
    public boolean isRoad() { return this instanceof Road; }
    public boolean isNode() { return this instanceof Node; }
    public boolean isHumanoid() { return this instanceof Humanoid; }
    public boolean isCivilian() { return type == TYPE_CIVILIAN; }
    public boolean isAmbulanceTeam() { return type == TYPE_AMBULANCE_TEAM; }
    public boolean isFireBrigade() { return type == TYPE_FIRE_BRIGADE; }
    public boolean isPoliceForce() { return type == TYPE_POLICE_FORCE; }
    public boolean isRefuge() { return type == TYPE_REFUGE; }
    public boolean isAmbulanceCenter() { return type == TYPE_AMBULANCE_CENTER; }
    public boolean isFireStation() { return type == TYPE_FIRE_STATION; }
    public boolean isPoliceOffice() { return type == TYPE_POLICE_OFFICE; }

    public Property getProperty(int property) throws UnknownPropertyException
    {
        Property p = properties.get(property);
        if (p == null) {
            throw new UnknownPropertyException(this, property);
        }
        return p;
    }

    public boolean isPropertyValueKnown(int property) throws UnknownPropertyException
    {
        return getProperty(property).isKnown();
    }

    public int getLastPropertyUpdate(int property) throws UnknownPropertyException
    {
        return getProperty(property).getLastUpdate();
    }

    public void addPropertyListener(PropertyListener l)
    {
        if (listeners == null) {
            listeners = new ArrayList<PropertyListener>();
        }
        listeners.add(l);
    }

    /** The value of a property of this kind, 0 while unknown. */
    protected int get(int property)
    {
        int[] v = getArray(property);
        return v == null ? 0 : v[0];
    }

    /** The values of a property of this kind, null while unknown. */
    protected int[] getArray(int property)
    {
        Property p = properties.get(property);
        return p == null || !p.isKnown() ? null : p.getValue().clone();
    }

    protected boolean set(int property, int value, int timestamp, int source)
    {
        return set(property, new int[] {value}, timestamp, source);
    }

    /**
       Apply an update to a property unless it is older than the last one, and tell the listeners
       when the value changed.
       @return True if the value changed.
    */
    protected boolean set(int property, int[] value, int timestamp, int source)
    {
        Property p = properties.get(property);
        if (p == null || !p.update(value, timestamp, source)) {
            return false;
        }
        if (listeners != null) {
            PropertyChangedEvent e = new PropertyChangedEvent(this, property, timestamp);
            for (PropertyListener l : new ArrayList<PropertyListener>(listeners)) {
                l.propertyChanged(e);
            }
        }
        if (memory != null) {
            memory.fireObjectChanged(this, property, timestamp, source);
        }
        return true;
    }

    /**
       Set every property known in another object of the same kind.
       @return True if any value changed.
    */
    boolean merge(RescueObject other, int timestamp, int source)
    {
        boolean changed = false;
        for (Map.Entry<Integer, Property> e : other.properties.entrySet()) {
            if (e.getValue().isKnown()) {
                changed |= set(e.getKey(), e.getValue().getValue(), timestamp, source);
            }
        }
        return changed;
    }

    void setMemory(Memory m)
    {
        memory = m;
    }

    public String toString()
    {
        return Handy.getTypeName(type) + " (" + id + ")";
    }

    public String toLongString()
    {
        StringBuilder sb = new StringBuilder(toString()).append(" [");
        String sep = "";
        for (Map.Entry<Integer, Property> e : properties.entrySet()) {
            Property p = e.getValue();
            sb.append(sep).append(e.getKey()).append('=');
            sb.append(p.isKnown() ? Handy.arrayAsString(p.getValue()) + "@" + p.getLastUpdate() : "unknown");
            sep = ", ";
        }
        return sb.append(']').toString();
    }
}
