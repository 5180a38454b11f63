// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
   A memory that keeps its objects in a hash table by id, in the order they were added.
*/
public class HashMemory extends Memory
{
    private final Map<Integer, RescueObject> objects = new LinkedHashMap<Integer, RescueObject>();

    public RescueObject lookup(int id)
    {
        return objects.get(id);
    }

    public RescueObject[] getAllObjects()
    {
        return objects.values().toArray(new RescueObject[0]);
    }

    protected void put(RescueObject o)
    {
        objects.put(o.getID(), o);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        for (RescueObject o : objects.values()) {
            o.setMemory(this);
        }
    }
}
