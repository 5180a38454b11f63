// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore;

import java.io.Serializable;
import java.util.Arrays;

/**
   One property of an object: its value, the time of its last update and that update's source.
   A property is known once it has been set.
*/
public class Property implements Serializable, RescueConstants
{
    private int[] value;
    private int lastUpdate;
    private int source = SOURCE_UNKNOWN;

    public int getLastUpdateSource()
    {
        return source;
    }

    boolean isKnown()
    {
        return value != null;
    }

    int getLastUpdate()
    {
        return lastUpdate;
    }

    int[] getValue()
    {
        return value;
    }

    /**
       Apply an update unless it is older than the last one.
       @return True if the value changed; a value becoming known is a change.
    */
    boolean update(int[] newValue, int timestamp, int newSource)
    {
        if (value != null && timestamp < lastUpdate) {
            return false;
        }
        boolean changed = !Arrays.equals(value, newValue);
        value = newValue.clone();
        lastUpdate = timestamp;
        source = newSource;
        return changed;
    }
}
