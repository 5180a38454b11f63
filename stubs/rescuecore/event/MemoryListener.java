// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore.event;

/**
   Told when a memory gains an object or one of its objects changes.
*/
public interface MemoryListener
{
    void objectAdded(ObjectAddedEvent event);

    void objectChanged(ObjectChangedEvent event);
}
