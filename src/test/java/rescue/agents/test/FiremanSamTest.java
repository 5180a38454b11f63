// Tests the fire brigade at work in the server stand-in: fires put out, the tank refilled.
package rescue.agents.test;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

import rescuecore.objects.Building;
import rescuecore.objects.Humanoid;
import rescuecore.objects.Road;
import sim.MapReader;
import sim.Server;

public class FiremanSamTest
{
    /** The sample map, 40 burning, and these set burning too. */
    private static Server server(int... burning) throws IOException
    {
        Server s = new Server(MapReader.read(new File("stubs/sim/sample.map")));
        // A null output silences the server's printing.
        s.setOutput(null);
        // Fieryness 1 marks a newly lit building. Source 2 is an update, like the map's own
        // values.
        for (int id : burning) ((Building)s.getWorld().lookup(id)).setFieryness(1, 0, 2);
        return s;
    }

    /** One brigade, 54 at the fire station, run some steps. */
    private static Humanoid run(Server s, int steps)
    {
        s.connect(new FiremanSam());
        // Brigade 54 is the single agent the server hands out here.
        for (int i = 0; i < steps; ++i) s.step();
        return (Humanoid)s.getWorld().lookup(54);
    }

    private static boolean burning(Server s, int id)
    {
        return ((Building)s.getWorld().lookup(id)).isOnFire();
    }

    @Test
    public void putsOutTheFiresRefillsWhenDryAndComesBack() throws Exception
    {
        Server s = server(39, 41);
        Humanoid f = run(s, 12);
        // This covers 40, which burns from the map, as well as 39 and 41.
        for (int id = 39; id <= 41; ++id) assertFalse(burning(s, id));
        // two from the station with its 10000, 15000 at the refuge, then 41 from node 8
        assertEquals(10000, f.getWaterQuantity());
        assertEquals(8, f.getPosition());
    }

    @Test
    public void aBuildingAtItsFiercestIsPutOut() throws Exception
    {
        Server s = server();
        ((Building)s.getWorld().lookup(40)).setFieryness(3, 0, 2);
        run(s, 2);
        assertFalse(burning(s, 40));
    }

    @Test
    public void aRoadSeenBlockedOnTheWayToTheRefugeIsDrivenRound() throws Exception
    {
        Server s = server(39, 41);
        ((Road)s.getWorld().lookup(15)).setBlock(6000, 0, 2); // the first plan runs 8, 15, 9, 45
        Humanoid f = run(s, 9);
        assertEquals(45, f.getPosition());
        // A full 15000 proves the tank was refilled at the refuge.
        assertEquals(15000, f.getWaterQuantity());
    }

    @Test
    public void aBuildingOnlyPredictedToBurnIsNoTarget() throws Exception
    {
        // With an empty tank the brigade must refill before it fights anything.
        Server s = server();
        ((Humanoid)s.getWorld().lookup(54)).setWaterQuantity(0, 0, 2);
        // it sees 40 lit, refills, and puts it out at 8 though 39 and 41, nearer, are predicted lit from 7
        run(s, 10);
        assertFalse(burning(s, 40));
    }

    @Test
    public void aFireInsideAZoneIsFoundThroughItsPerimeter() throws Exception
    {
        Server s = server(43); // zone of blocks 34..37, 38..41, 42..45: the last one inside
        ((Building)s.getWorld().lookup(37)).setFieryness(0, 0, 2);
        s.setVisionRadius(200000); // the station sees the whole map
        run(s, 6); // 40 at 1, then 43, nearer than 35, at 4
        assertFalse(burning(s, 43));
    }
}
