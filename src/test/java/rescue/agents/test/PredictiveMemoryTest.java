// Tests the predictive memory: ignition windows from sighted fieryness and their spread.
package rescue.agents.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import rescuecore.Memory;
import rescuecore.RescueObject;
import rescuecore.objects.Building;
import sim.MapReader;

public class PredictiveMemoryTest
{
    /**
       The sample map with its fires cleared, initialised. Plain buildings there take 3 steps at
       fieryness 1 and 3 at 2, and pass fire on 5 steps after igniting.
    */
    static PredictiveMemory memory() throws IOException
    {
        PredictiveMemory m = new PredictiveMemory();
        for (RescueObject o : MapReader.read(new File("stubs/sim/sample.map")).getAllObjects()) {
            // Source 2 is an update, so the map's values count as known from time 0.
            m.update(o, 0, 2);
        }
        // Fieryness 0 at time 0 records the map's three fires as unburnt.
        for (int id : new int[] {35, 37, 40}) fire(m, id, 0, 0);
        // Called only after every object is in memory.
        m.initialise();
        return m;
    }

    static void fire(Memory m, int id, int fieryness, int time)
    {
        ((Building)m.lookup(id)).setFieryness(fieryness, time, 1);
    }

    @Test
    public void sightingsNarrowTheIgnitionWindowAndLaterTimesSpreadToUnburntNeighbours() throws IOException
    {
        PredictiveMemory m = memory();
        fire(m, 37, 1, 10); // lit at 8 to 10
        // At 7 no ignition is possible yet, and from 8 it may already have happened.
        assertEquals(0, m.getHighestFieryness(37, 7));
        assertEquals(1, m.getHighestFieryness(37, 8));
        // At 9 it may still be unlit. From 10 it must be lit.
        assertEquals(0, m.getLowestFieryness(37, 9));
        assertEquals(1, m.getLowestFieryness(37, 10));
        fire(m, 37, 2, 12); // 3 steps at 1 over by 12: lit at 8 to 9
        assertEquals(0, m.getHighestFieryness(37, 7));
        assertEquals(1, m.getLowestFieryness(37, 9));
        // Only now are the windows spread to unburnt neighbours.
        m.propagateIgnitionTimes();
        for (int id : new int[] {35, 36}) { // 9 + 5 + 1
            assertEquals(37, m.getSource(id));
            assertEquals(0, m.getFieryness(id, 14));
            assertEquals(1, m.getFieryness(id, 15));
        }
        assertEquals(0, m.getFieryness(43, 100)); // another block: 40000 away, not adjacent
        fire(m, 40, 3, 12);
        assertTrue(m.getAllBurning(12).contains(m.lookup(40))); // at its fiercest
    }

    @Test
    public void anUnburntSightingPinsTheWindowAndBurningNeighboursKeepTheirOwnTimes() throws IOException
    {
        PredictiveMemory m = memory();
        // Seen unburnt at 9 with fieryness 1 at 10, the window shrinks to a single step.
        m.performAntiObservations(m.lookup(36), 9); // unburnt at 9
        fire(m, 36, 1, 10); // so lit at 10 exactly
        fire(m, 36, 2, 12); // no longer moves it to 9
        assertEquals(1, m.getLowestFieryness(36, 12));
        // 35 is seen lit only at 30. Its own sighting wins over the time spread from 36.
        fire(m, 35, 1, 30);
        m.propagateIgnitionTimes();
        assertEquals(0, m.getFieryness(35, 29)); // not lit at 16 from 36
    }

    /** 2 sees 3 east and 5 north, which hide 4 and 6 behind them. */
    @Test
    public void aBuildingInBetweenBlocksTheLineOfSight() throws IOException
    {
        File map = File.createTempFile("row-and-column", ".map");
        // The temporary map is removed when the JVM exits.
        map.deleteOnExit();
        // 4 and 6 lie straight behind 3 and 5 as seen from 2, 15000 apart.
        Files.write(map.toPath(), List.of("node 1 0 0", "building 2 0 20000 10000 1 1 0",
                                          "building 3 15000 20000 10000 1 1 0", "building 4 30000 20000 10000 1 1 0",
                                          "building 5 0 35000 10000 1 1 0", "building 6 0 50000 10000 1 1 0"));
        PredictiveMemory m = new PredictiveMemory();
        for (RescueObject o : MapReader.read(map).getAllObjects()) m.update(o, 0, 2);
        m.initialise();
        Set<Integer> seen = new HashSet<Integer>();
        for (Building b : m.getAdjacentBuildings(2)) seen.add(b.getID());
        assertEquals(Set.of(3, 5), seen);
    }
}
