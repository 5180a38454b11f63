// Tests the stand-in for the simulation server: the blocked-road rule police and planners rest on.
package sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;

import rescuecore.Agent;
import rescuecore.commands.Command;
import rescuecore.objects.Humanoid;
import rescuecore.objects.Road;

public class ServerTest
{
    /** A police force that sends one queued command a step. */
    static class Police extends Agent
    {
        final Deque<Command> queue = new ArrayDeque<Command>();
        /**
         * 32 is the police force bit of the type mask.
         */
        Police() { super(32); }
        /**
         * Sends at most one queued command each step, so the four commands below run in steps one
         * to four.
         */
        public void sense() { if (!queue.isEmpty()) send(queue.poll()); }
        Road road17() { return (Road)memory.lookup(17); }
    }

    @Test
    public void blockedRoadIsEnteredNotCrossedUntilCleared() throws Exception
    {
        Server s = new Server(MapReader.read(new File("stubs/sim/sample.map")));
        s.setOutput(null);
        Police p = new Police();
        s.connect(p);
        assertEquals(52, p.getID());
        assertFalse(p.road17().isPropertyValueKnown(22)); // blockage unknown before sensing
        // This is the server's own object for the agent, not the agent's memory, so it gives the
        // position the server holds.
        Humanoid me = (Humanoid)s.getWorld().lookup(52);
        p.queue.add(Command.MOVE(52, new int[] {34, 2, 17}));
        p.queue.add(Command.MOVE(52, new int[] {17, 5}));
        p.queue.add(Command.CLEAR(52, 17));
        p.queue.add(Command.MOVE(52, new int[] {17, 5}));
        s.step();
        assertEquals(6000, p.road17().getBlock()); // sensed at step 1
        assertEquals(17, me.getPosition());
        assertEquals(0, me.getPositionExtra()); // came in from the head, node 2
        s.step();
        // The agent is at the head end of a road with no free lines, so the tail, node 5, cannot
        // be reached.
        assertEquals(17, me.getPosition()); // no free lines: cannot reach the tail
        s.step();
        // One clear takes 2000 off the blockage: 6000 becomes 4000.
        assertEquals(4000, ((Road)s.getWorld().lookup(17)).getBlock());
        s.step();
        // After the clear the road can be crossed, so the same move now reaches node 5.
        assertEquals(5, me.getPosition());
        assertEquals(0, me.getPositionExtra());
    }
}
