// Stand-in for the simulation server: connects agents to a world and runs it step by step.
package sim;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rescuecore.Agent;
import rescuecore.Handy;
import rescuecore.HashMemory;
import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.commands.Command;
import rescuecore.objects.Building;
import rescuecore.objects.Humanoid;
import rescuecore.objects.Node;
import rescuecore.objects.Road;

/**
   A plain stand-in for the simulation server. It connects each agent to the first free object of
   the world its type mask allows, gives it what the map shows before the disaster, then each
   step: the objects within its vision radius, the messages the other agents told the step
   before, a call to sense(), and the commands applied after all agents have sensed. Rules: MOVE
   passes about one road a step and stops on a road with no free lines; RESCUE digs 1; LOAD and
   UNLOAD carry one humanoid; CLEAR removes 2000 of a road's blockage; EXTINGUISH puts out a
   burning building within 30000 with up to 5000 water; a fire brigade in a refuge refills 5000 a step up
   to 15000; whoever is in a refuge loses all damage. Nothing else happens: no fire spread, no
   loss of health.
*/
public class Server implements RescueConstants
{
    public static final int DEFAULT_VISION = 30000;
    public static final int DEFAULT_STEPS = 50;
    /** The length of road a MOVE may enter in one step. */
    public static final int MOVE_BUDGET = 60000;
    public static final int CLEAR_AMOUNT = 2000;
    public static final int EXTINGUISH_RANGE = 30000;
    public static final int EXTINGUISH_WATER = 5000;
    public static final int REFILL = 5000;
    public static final int TANK = 15000;

    private static final int[][] MASKS = {
        {2, TYPE_FIRE_BRIGADE}, {4, TYPE_FIRE_STATION}, {8, TYPE_AMBULANCE_TEAM},
        {16, TYPE_AMBULANCE_CENTER}, {32, TYPE_POLICE_FORCE}, {64, TYPE_POLICE_OFFICE}};

    private final HashMemory world;
    private final List<Agent> agents = new ArrayList<Agent>();
    /** Messages told in the last step (or in initialise): sender id and bytes. */
    private List<Object[]> told = new ArrayList<Object[]>();
    private int time;
    private int vision = DEFAULT_VISION;
    private PrintStream out = System.out;

    public Server(HashMemory world)
    {
        this.world = world;
    }

    public HashMemory getWorld() { return world; }
    public int getTime() { return time; }
    public List<Agent> getAgents() { return agents; }
    public void setVisionRadius(int radius) { vision = radius; }
    /** Where the command lines and the report go; null for nowhere. */
    public void setOutput(PrintStream out) { this.out = out; }

    /**
       Connect an agent to the first free object of the world its type mask allows and initialise
       it.
       @return The agent.
       @throws IllegalStateException if no such object is free.
    */
    public Agent connect(Agent a)
    {
        RescueObject self = null;
        for (RescueObject o : world.getAllObjects()) {
            if (allows(a.getAgentType(), o.getType()) && !connected(o.getID())) {
                self = o;
                break;
            }
        }
        if (self == null) {
            throw new IllegalStateException("No free object for " + a.getClass().getName() + " (type mask " + a.getAgentType() + ")");
        }
        RescueObject[] all = world.getAllObjects();
        RescueObject[] knowledge = new RescueObject[all.length];
        for (int i = 0; i < all.length; ++i) {
            knowledge[i] = beforeDisaster(all[i]);
        }
        // Initialisation and every later sense are direct calls within this process, while the
        // real kernel sends them over a network connection to agents that run as separate clients.
        a.initialise(knowledge, copy(self));
        a.takeCommand();
        for (byte[] m : a.takeMessages()) {
            told.add(new Object[] {a.getID(), m});
        }
        agents.add(a);
        return a;
    }

    private static boolean allows(int mask, int type)
    {
        for (int[] m : MASKS) {
            if ((mask & m[0]) != 0 && type == m[1]) {
                return true;
            }
        }
        return false;
    }

    private boolean connected(int id)
    {
        for (Agent a : agents) {
            if (a.getID() == id) {
                return true;
            }
        }
        return false;
    }

    /** An object as the map shows it before the disaster: fixed properties and unhurt agents' places. */
    private static RescueObject beforeDisaster(RescueObject o)
    {
        RescueObject k = RescueObject.create(o.getType(), o.getID());
        if (o instanceof Node) {
            Node n = (Node)o, c = (Node)k;
            c.setX(n.getX(), 0, SOURCE_UPDATE);
            c.setY(n.getY(), 0, SOURCE_UPDATE);
            c.setEdges(n.getEdges(), 0, SOURCE_UPDATE);
        }
        else if (o instanceof Road) {
            Road r = (Road)o, c = (Road)k;
            c.setHead(r.getHead(), 0, SOURCE_UPDATE);
            c.setTail(r.getTail(), 0, SOURCE_UPDATE);
            c.setLength(r.getLength(), 0, SOURCE_UPDATE);
            c.setWidth(r.getWidth(), 0, SOURCE_UPDATE);
        }
        else if (o instanceof Building) {
            Building b = (Building)o, c = (Building)k;
            c.setX(b.getX(), 0, SOURCE_UPDATE);
            c.setY(b.getY(), 0, SOURCE_UPDATE);
            c.setEntrances(b.getEntrances(), 0, SOURCE_UPDATE);
            c.setGroundArea(b.getGroundArea(), 0, SOURCE_UPDATE);
            c.setTotalArea(b.getTotalArea(), 0, SOURCE_UPDATE);
            c.setApexes(b.getApexes(), 0, SOURCE_UPDATE);
        }
        else if (o instanceof Humanoid && !o.isCivilian()) {
            Humanoid h = (Humanoid)o, c = (Humanoid)k;
            c.setPosition(h.getPosition(), 0, SOURCE_UPDATE);
            c.setPositionExtra(h.getPositionExtra(), 0, SOURCE_UPDATE);
            c.setHP(h.getHP(), 0, SOURCE_UPDATE);
            c.setDamage(0, 0, SOURCE_UPDATE);
            c.setBuriedness(0, 0, SOURCE_UPDATE);
        }
        return k;
    }

    /** A full copy of an object, made through a scratch memory. */
    private static RescueObject copy(RescueObject o)
    {
        HashMemory scratch = new HashMemory();
        scratch.update(o, 0, SOURCE_UPDATE);
        return scratch.lookup(o.getID());
    }

    /** Run one time step: senses, last step's messages, sense(), then the commands. */
    public void step()
    {
        ++time;
        for (Agent a : agents) {
            RescueObject self = world.lookup(a.getID());
            List<RescueObject> seen = new ArrayList<RescueObject>();
            for (RescueObject o : world.getAllObjects()) {
                if (o == self || world.getDistance(self, o) <= vision) {
                    seen.add(o);
                }
            }
            a.senseObjects(seen.toArray(new RescueObject[0]), time);
        }
        List<Object[]> heard = told;
        told = new ArrayList<Object[]>();
        for (Agent a : agents) {
            for (Object[] m : heard) {
                if ((Integer)m[0] != a.getID()) {
                    a.receive((Integer)m[0], (byte[])m[1]);
                }
            }
        }
        Map<Agent, Command> commands = new LinkedHashMap<Agent, Command>();
        for (Agent a : agents) {
            a.sense();
            commands.put(a, a.takeCommand());
            for (byte[] m : a.takeMessages()) {
                told.add(new Object[] {a.getID(), m});
            }
        }
        for (Map.Entry<Agent, Command> e : commands.entrySet()) {
            if (e.getValue() != null) {
                String result = apply(e.getKey().getID(), e.getValue());
                print("t=" + time + " " + name(e.getKey()) + ": " + e.getValue() + " -> " + result);
            }
        }
        for (RescueObject o : world.getAllObjects()) {
            RescueObject place = o instanceof Humanoid ? world.lookup(((Humanoid)o).getPosition()) : null;
            if (place != null && place.isRefuge()) {
                Humanoid h = (Humanoid)o;
                h.setDamage(0, time, SOURCE_UPDATE);
                if (h.isFireBrigade() && h.getWaterQuantity() < TANK) {
                    h.setWaterQuantity(Math.min(TANK, h.getWaterQuantity() + REFILL), time, SOURCE_UPDATE);
                }
            }
        }
    }

    private String name(Agent a)
    {
        return Handy.getTypeName(world.lookup(a.getID()).getType()) + " " + a.getID() + " (" + a.getClass().getSimpleName() + ")";
    }

    /** Apply a command with the plain rules; one that fails does nothing. */
    private String apply(int id, Command c)
    {
        RescueObject self = world.lookup(id);
        if (c.getAgentID() != id || !(self instanceof Humanoid)) {
            return "nothing";
        }
        Humanoid me = (Humanoid)self;
        RescueObject target = world.lookup(c.getTarget());
        Humanoid h = target instanceof Humanoid && target != me ? (Humanoid)target : null;
        switch (c.getKind()) {
        case MOVE:
            move(me, c.getPath());
            return "at " + me.getPosition() + (me.getPositionExtra() != 0 ? " extra " + me.getPositionExtra() : "");
        case RESCUE:
            if (h != null && h.getPosition() == me.getPosition() && h.isBuried()) {
                h.setBuriedness(h.getBuriedness() - 1, time, SOURCE_UPDATE);
                return h.getID() + " buriedness " + h.getBuriedness();
            }
            return "nothing";
        case LOAD:
            if (me.isAmbulanceTeam() && h != null && h.getPosition() == me.getPosition() && !h.isBuried() && carried(me) == null) {
                h.setPosition(me.getID(), time, SOURCE_UPDATE);
                h.setPositionExtra(0, time, SOURCE_UPDATE);
                return "carries " + h.getID();
            }
            return "nothing";
        case UNLOAD: {
            Humanoid load = me.isAmbulanceTeam() ? carried(me) : null;
            if (load != null) {
                load.setPosition(me.getPosition(), time, SOURCE_UPDATE);
                load.setPositionExtra(me.getPositionExtra(), time, SOURCE_UPDATE);
                return load.getID() + " put down at " + me.getPosition();
            }
            return "nothing";
        }
        case CLEAR:
            if (target instanceof Road && target.getID() == me.getPosition() && ((Road)target).isBlocked()) {
                Road r = (Road)target;
                r.setBlock(Math.max(0, r.getBlock() - CLEAR_AMOUNT), time, SOURCE_UPDATE);
                return "block " + r.getBlock();
            }
            return "nothing";
        case EXTINGUISH:
            if (target instanceof Building && ((Building)target).isOnFire() && me.getWaterQuantity() > 0
                && world.getDistance(me, target) <= EXTINGUISH_RANGE) {
                Building b = (Building)target;
                b.setFieryness(b.getFieryness() + 3, time, SOURCE_UPDATE);
                me.setWaterQuantity(Math.max(0, me.getWaterQuantity() - EXTINGUISH_WATER), time, SOURCE_UPDATE);
                return "fieryness " + b.getFieryness() + ", water " + me.getWaterQuantity();
            }
            return "nothing";
        default:
            return "nothing";
        }
    }

    private Humanoid carried(Humanoid ambulance)
    {
        for (RescueObject o : world.getAllObjects()) {
            if (o instanceof Humanoid && ((Humanoid)o).getPosition() == ambulance.getID()) {
                return (Humanoid)o;
            }
        }
        return null;
    }

    /**
       Advance along a path while each next entry is a neighbour, entering roads while their
       length fits the step's budget (the first road of a step always may), and stopping on a road
       with no free lines.
    */
    private void move(Humanoid me, int[] path)
    {
        if (path == null || path.length < 2 || path[0] != me.getPosition()) {
            return;
        }
        RescueObject here = world.lookup(path[0]);
        int extra = me.getPositionExtra();
        int budget = MOVE_BUDGET;
        for (int i = 1; i < path.length; ++i) {
            RescueObject next = world.lookup(path[i]);
            if (next == null || !Arrays.asList(world.findNeighbours(here)).contains(next)) {
                break;
            }
            if (here instanceof Road && next instanceof Node && !world.canPass((Road)here, extra, (Node)next)) {
                break;
            }
            if (next instanceof Road) {
                Road r = (Road)next;
                if (r.getLength() > budget && budget < MOVE_BUDGET) {
                    break;
                }
                budget -= r.getLength();
                if (!r.hasFreeLines()) {
                    extra = here.getID() == r.getHead() ? 0 : r.getLength();
                    here = r;
                    break;
                }
            }
            here = next;
            extra = 0;
        }
        me.setPosition(here.getID(), time, SOURCE_UPDATE);
        me.setPositionExtra(extra, time, SOURCE_UPDATE);
    }

    /** Print where each civilian is, the roads still blocked, the fires and the brigades' water. */
    public void report()
    {
        print("Report at t=" + time + ":");
        for (RescueObject o : world.getAllObjects()) {
            if (o.isCivilian()) {
                Humanoid h = (Humanoid)o;
                print("  Civilian " + h.getID() + " at " + h.getPosition() + ", buriedness " + h.getBuriedness()
                      + ", HP " + h.getHP() + ", damage " + h.getDamage());
            }
        }
        StringBuilder roads = new StringBuilder();
        StringBuilder fires = new StringBuilder();
        for (RescueObject o : world.getAllObjects()) {
            if (o instanceof Road && ((Road)o).isBlocked()) {
                roads.append(" ").append(o.getID()).append(" (").append(((Road)o).getBlock()).append(" of ").append(((Road)o).getWidth()).append(")");
            }
            if (o instanceof Building && ((Building)o).isOnFire()) {
                fires.append(" ").append(o.getID()).append(" (fieryness ").append(((Building)o).getFieryness()).append(")");
            }
        }
        print("  Roads still blocked:" + (roads.length() == 0 ? " none" : roads));
        print("  Buildings still burning:" + (fires.length() == 0 ? " none" : fires));
        for (RescueObject o : world.getObjectsOfType(TYPE_FIRE_BRIGADE)) {
            Humanoid f = (Humanoid)o;
            print("  FireBrigade " + f.getID() + " at " + f.getPosition() + ", water " + f.getWaterQuantity());
        }
    }

    private void print(String line)
    {
        if (out != null) {
            out.println(line);
        }
    }

    /** Make an agent from "ClassName[:arg...]": its String[] constructor if it has one, else the no-arg one. */
    static Agent makeAgent(String spec) throws Exception
    {
        String[] parts = spec.split(":");
        Class<?> c = Class.forName(parts[0]);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        try {
            Constructor<?> k = c.getConstructor(String[].class);
            return (Agent)k.newInstance((Object)args);
        }
        catch (NoSuchMethodException e) {
            return (Agent)c.getConstructor().newInstance();
        }
    }

    public static void main(String[] args) throws Exception
    {
        String map = "stubs/sim/sample.map";
        String save = null;
        int steps = DEFAULT_STEPS;
        int radius = DEFAULT_VISION;
        List<String> specs = new ArrayList<String>();
        for (int i = 0; i < args.length; ++i) {
            if (args[i].equals("-map") && i + 1 < args.length) {
                map = args[++i];
            }
            else if (args[i].equals("-steps") && i + 1 < args.length) {
                steps = Integer.parseInt(args[++i]);
            }
            else if (args[i].equals("-save") && i + 1 < args.length) {
                save = args[++i];
            }
            else if (args[i].equals("-vision") && i + 1 < args.length) {
                radius = Integer.parseInt(args[++i]);
            }
            else if (args[i].startsWith("-")) {
                usage();
            }
            else {
                specs.add(args[i]);
            }
        }
        if (specs.isEmpty() && save == null) {
            usage();
        }
        Server server = new Server(MapReader.read(new File(map)));
        server.setVisionRadius(radius);
        if (save != null) {
            try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(save))) {
                o.writeObject(server.getWorld());
            }
            System.out.println("Saved the world memory of " + map + " to " + save);
            if (specs.isEmpty()) {
                return;
            }
        }
        for (String spec : specs) {
            Agent a = server.connect(makeAgent(spec));
            System.out.println("Connected " + server.name(a));
        }
        for (int t = 0; t < steps; ++t) {
            server.step();
        }
        server.report();
    }

    private static void usage()
    {
        System.err.println("Usage: java sim.Server [-map FILE] [-steps N] [-save FILE] [-vision RADIUS] AGENT[:ARG...]...");
        System.exit(2);
    }
}
