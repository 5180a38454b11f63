// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore.event;

import rescuecore.RescueObject;

/**
   A property of an object in a memory changed by an update from a source at a time.
*/
public class ObjectChangedEvent
{
    private final RescueObject object;
    private final int property;
    private final int timestamp;
    private final int source;

    public ObjectChangedEvent(RescueObject object, int property, int timestamp, int source)
    {
        this.object = object;
        this.property = property;
        this.timestamp = timestamp;
        this.source = source;
    }

    public RescueObject getObject() { return object; }
    public int getProperty() { return property; }
    public int getTimestamp() { return timestamp; }
    public int getSource() { return source; }
}
