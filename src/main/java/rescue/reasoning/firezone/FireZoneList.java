package rescue.reasoning.firezone;

import rescuecore.Memory;

/**
   A FireZoneList is a list that gets updated to represent the current state of all known FireZones.
*/
public interface FireZoneList {
    /**
       Get the number of FireZones in the list.
       @return The number of FireZones.
    */
    int size();

    /**
       Get the FireZone represented by a specific index.
       @param index An index into the list. 0 <= index <= size()-1.
       @return A FireZone.
    */
    FireZone get(int index);

    /**
       Set up the listeners for this FireZoneList.
    */
    void setListeners(Memory memory);
}
