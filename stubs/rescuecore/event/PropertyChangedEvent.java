// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore.event;

import rescuecore.RescueObject;

/**
   A property of an object changed at a time.
*/
public class PropertyChangedEvent
{
    private final RescueObject object;
    private final int property;
    private final int timestamp;

    public PropertyChangedEvent(RescueObject object, int property, int timestamp)
    {
        this.object = object;
        this.property = property;
        this.timestamp = timestamp;
    }

    public RescueObject getObject() { return object; }
    public int getProperty() { return property; }
    public int getTimestamp() { return timestamp; }
}
