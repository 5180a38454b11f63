package rescue.reasoning.firezone;

import rescuecore.objects.Building;

/**
   A FireZone represents a fire and the surrounding region.
   It is represented as a boundary and internal, each comprised of a set of Buildings.
   A FireZone will always contain burning Buildings.
*/
public interface FireZone {
    /**
       Get the Buildings on the boundary of the FireZone.
       @return An array of boundary Buildings.
    */
    Building[] getBoundary();

    /**
       Get the Buildings on the internal of the FireZone.
       @return An array of internal Buildings.
    */
    Building[] getInternal();

    /**
       Check for an overlap between two FireZones.
       @param firezone Another FireZone.
       @return True iff the two overlap.
    */
    boolean overlaps(FireZone firezone);

    /**
       Merge two FireZones. Will change the internal of this fire zone but not the other.
       @param firezone A FireZone.
       @return This FireZone after merging.
    */
    FireZone merge(FireZone firezone);

}
