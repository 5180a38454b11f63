// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore.event;

/**
   Told when a property of the object it listens to changes.
*/
public interface PropertyListener
{
    void propertyChanged(PropertyChangedEvent event);
}
