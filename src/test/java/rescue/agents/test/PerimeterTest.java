// Tests the perimeters around the burning buildings and their round trip through a stream.
package rescue.agents.test;

import static org.junit.Assert.assertEquals;
import static rescue.agents.test.PredictiveMemoryTest.fire;

import java.io.*;
import java.util.*;

import org.junit.Test;

import rescuecore.objects.Building;
import sim.MapReader;

public class PerimeterTest
{
    /** Burning buildings, unburnt neighbours and firebreaks of each perimeter. */
    private static final Set<String> EXPECTED = Set.of("[35, 37] [36] []", "[40] [39] [41]");

    /** 35, 37 burn by unburnt 36; 40 by unburnt 39 and put-out 41; all of 42..44 burn. */
    private static Perimeter[] perimeters(PredictiveMemory m)
    {
        // Pairs of building ID and fieryness, all sighted at time 10 by fire() on top of the
        // starting fires that memory() sets.
        int[][] seen = {{35, 1}, {37, 2}, {40, 2}, {41, 5}, {42, 1}, {43, 2}, {44, 1}};
        for (int[] s : seen) fire(m, s[0], s[1], 10);
        // Groups every building the memory still counts as burning at 10. Building 41 at fieryness
        // 5 ends up as a firebreak of 40's perimeter, not a member.
        return Perimeter.getAllPerimeters(new ArrayList(m.getAllBurning(10)), m, 10);
    }

    private static String text(Perimeter p)
    {
        // Three sorted ID sets, for burning buildings, unburnt neighbours and firebreaks, in the
        // same shape as the strings in EXPECTED.
        return ids(p.getAllBuildings()) + " " + ids(p.getAllNeighbours()) + " " + ids(p.getFirebreaks());
    }

    private static Set<Integer> ids(Building[] bs)
    {
        // A TreeSet sorts the IDs, so the text is the same whatever order the array holds.
        Set<Integer> s = new TreeSet<Integer>();
        for (Building b : bs) s.add(b.getID());
        return s;
    }

    @Test
    public void burningBuildingsSplitIntoPerimetersWithNeighboursAndFirebreaks() throws IOException
    {
        // A set, so the order in which perimeters come out does not matter.
        Set<String> got = new HashSet<String>();
        for (Perimeter p : perimeters(PredictiveMemoryTest.memory())) got.add(text(p));
        assertEquals(EXPECTED, got); // a block burning throughout has no edge
    }

    @Test
    public void aPerimeterReadBackHoldsTheSameBuildings() throws Exception
    {
        Set<String> got = new HashSet<String>();
        for (Perimeter p : perimeters(PredictiveMemoryTest.memory())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the stream flushes it before its bytes are read back.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(p);
            }
            Perimeter q = (Perimeter)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
            // The perimeter read back is bound to a freshly read map before its buildings are
            // queried.
            q.updateSelfFromThisMemory(MapReader.read(new File("stubs/sim/sample.map")));
            got.add(text(q));
            // the caches not written come back empty
            assertEquals(0, q.getUnburntNeighboursCount(35) + q.getFirebreakNeighboursCount(40)
                         + q.getExtinguishedNeighboursCount(40) + q.getAffectedFirst().length);
            // Ordering by ID keeps every building: the list is as long as the perimeter's size.
            assertEquals(q.getSize(), q.getOrderedBuildings(Comparator.comparingInt((Building b) -> b.getID())).size());
        }
        assertEquals(EXPECTED, got);
    }
}
