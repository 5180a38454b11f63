// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore.commands;

import rescuecore.Handy;

/**
   A command an agent sends to the simulation server for one time step.
*/
public class Command
{
    public enum Kind { MOVE, CLEAR, LOAD, UNLOAD, RESCUE, EXTINGUISH }

    private final Kind kind;
    private final int agentID;
    private final int target;
    private final int[] path;
    private final int direction;
    private final int x;
    private final int y;

    private Command(Kind kind, int agentID, int target, int[] path, int direction, int x, int y)
    {
        this.kind = kind;
        this.agentID = agentID;
        this.target = target;
        this.path = path;
        this.direction = direction;
        this.x = x;
        this.y = y;
    }

    /** Move along a path of ids, starting with the agent's position. */
    public static Command MOVE(int agentID, int[] path)
    {
        return new Command(Kind.MOVE, agentID, 0, path.clone(), 0, 0, 0);
    }

    /** Clear the blockage of a road. */
    public static Command CLEAR(int agentID, int road)
    {
        return new Command(Kind.CLEAR, agentID, road, null, 0, 0, 0);
    }

    /** Load a humanoid into an ambulance. */
    public static Command LOAD(int agentID, int target)
    {
        return new Command(Kind.LOAD, agentID, target, null, 0, 0, 0);
    }

    /** Put down what an ambulance carries. */
    public static Command UNLOAD(int agentID)
    {
        return new Command(Kind.UNLOAD, agentID, 0, null, 0, 0, 0);
    }

    /** Dig a buried humanoid out. */
    public static Command RESCUE(int agentID, int target)
    {
        return new Command(Kind.RESCUE, agentID, target, null, 0, 0, 0);
    }

    /** Pour water on a building from a direction and a point. */
    public static Command EXTINGUISH(int agentID, int target, int direction, int x, int y)
    {
        return new Command(Kind.EXTINGUISH, agentID, target, null, direction, x, y);
    }

    public Kind getKind() { return kind; }
    public int getAgentID() { return agentID; }
    public int getTarget() { return target; }
    public int[] getPath() { return path; }

    public String toString()
    {
        switch (kind) {
        case MOVE: return "MOVE " + Handy.arrayAsString(path);
        case UNLOAD: return "UNLOAD";
        case EXTINGUISH: return "EXTINGUISH " + target + " from (" + x + "," + y + ") direction " + direction;
        default: return kind + " " + target;
        }
    }
}
