// Tests the fire zones that follow the burning clusters of a memory.
package rescue.reasoning.firezone;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import rescuecore.Memory;
import rescuecore.objects.Building;
import sim.MapReader;

public class ClusterFireZoneListTest
{
    /**
     * Collects the ids into a set, so the checks below compare buildings by id and ignore their
     * order in the array.
     */
    private static Set<Integer> ids(Building[] bs)
    {
        Set<Integer> s = new TreeSet<Integer>();
        for (Building b : bs) s.add(b.getID());
        return s;
    }

    @Test
    public void adjacentBurningClustersMergeIntoOneZoneOthersStaySeparate() throws Exception
    {
        Memory m = MapReader.read(new File("stubs/sim/sample.map")); // 35, 37 and 40 burning
        ClusterFireZoneList zones = new ClusterFireZoneList();
        // The listeners go on before the fieryness changes below, and the zone counts are checked
        // against those changes.
        zones.setListeners(m);
        ((Building)m.lookup(35)).setFieryness(2, 1, 1); // block 34..37
        ((Building)m.lookup(40)).setFieryness(2, 1, 1); // block 38..41, diagonal to it
        // Two zones, because blocks that touch only diagonally stay separate.
        assertEquals(2, zones.size());
        ((Building)m.lookup(43)).setFieryness(1, 2, 1); // block 42..45, next to both
        assertEquals(1, zones.size());
        FireZone z = zones.get(0);
        // These three border a block outside the zone, so they form its boundary.
        assertEquals(Set.of(35, 37, 40), ids(z.getBoundary())); // next to block 30..33
        assertEquals(Set.of(43), ids(z.getInternal())); // all its neighbours in the zone
    }
}
