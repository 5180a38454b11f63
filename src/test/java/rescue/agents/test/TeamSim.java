// Set-up shared by the agent tests: the sample map on the server stand-in, and observers.
package rescue.agents.test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rescue.agents.state.State;
import rescue.comm.Message;
import rescue.comm.MessageCache;
import rescuecore.Agent;
import rescuecore.HashMemory;
import rescuecore.objects.Humanoid;
import rescuecore.objects.Road;
import sim.MapReader;
import sim.Server;

class TeamSim
{
    final Server s;
    final HashMemory w;

    TeamSim() throws Exception
    {
        s = new Server(MapReader.read(new File("stubs/sim/sample.map")));
        // A null output silences the server's printing.
        s.setOutput(null);
        w = s.getWorld();
    }

    /**
     * These casts throw if the id names another kind of object.
     */
    Humanoid h(int id) { return (Humanoid)w.lookup(id); }
    Road road(int id) { return (Road)w.lookup(id); }
    int block(int road) { return road(road).getBlock(); }
    void steps(int n) { for (int i = 0; i < n; ++i) s.step(); }
    /** Changes to the world, made at time 0 from source 2 (an update) like the map's values. */
    void bury(int id, int buriedness) { h(id).setBuriedness(buriedness, 0, 2); }
    /**
     * These are the civilians buried on the map.
     */
    void unbury() { bury(60, 0); bury(61, 0); bury(63, 0); }
    /**
     * These are the roads blocked on the map.
     */
    void unblock() { road(13).setBlock(0, 0, 2); road(17).setBlock(0, 0, 2); }

    /** Messages packed as an agent tells them. */
    static byte[] pack(Message... ms)
    {
        MessageCache c = new MessageCache();
        for (Message m : ms) {
            c.addMessage(m);
        }
        // Only the first 256-byte buffer is kept, so the messages must fit in one.
        return c.pack(256)[0];
    }

    /** A fire brigade that sends nothing and notes what it hears as "FROM TYPE ID". */
    static class Ear extends Agent
    {
        final List<String> heard = new ArrayList<String>();
        Ear() { super(2); }
        public void sense() {}
        protected boolean hear(int from, byte[] msg)
        {
            for (Message m : MessageCache.decode(msg)) {
                // A patrol assignment names its unit through getUnitID. Every other type names its
                // subject through getID.
                String get = m.getType() == Message.MESSAGE_PATROL_ASSIGNMENT ? "getUnitID" : "getID";
                try {
                    heard.add(from + " " + MessageCache.getMessageTypeName(m.getType()) + " " + m.getClass().getMethod(get).invoke(m));
                }
                catch (Exception e) {
                    // A reflection failure fails the test instead of dropping the message.
                    throw new AssertionError(e);
                }
            }
            return true;
        }
        boolean from(int id) { return heard.stream().anyMatch(x -> x.startsWith(id + " ")); }
    }

    /** An ambulance team that notes the state it picks each step. */
    static class Doc extends DrRopata
    {
        final List<State> states = new ArrayList<State>();
        /**
         * Every state the parent picks is recorded, in step order.
         */
        protected State transition() { State t = super.transition(); states.add(t); return t; }
    }

    /** A police force that notes the state it picks each step. */
    static class Plod extends PCPlod
    {
        final List<State> states = new ArrayList<State>();
        protected State transition() { State t = super.transition(); states.add(t); return t; }
    }
}
