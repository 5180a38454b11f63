// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore.event;

import rescuecore.RescueObject;

/**
   An object was added to a memory by an update from a source at a time.
*/
public class ObjectAddedEvent
{
    private final RescueObject object;
    private final int timestamp;
    private final int source;

    public ObjectAddedEvent(RescueObject object, int timestamp, int source)
    {
        this.object = object;
        this.timestamp = timestamp;
        this.source = source;
    }

    public RescueObject getObject() { return object; }
    public int getTimestamp() { return timestamp; }
    public int getSource() { return source; }
}
