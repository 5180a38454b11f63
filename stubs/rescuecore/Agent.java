// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import rescuecore.commands.Command;

/**
   The base of every agent. The simulation server connects it to an object of the world whose
   kind its type mask allows (2 fire brigade, 4 fire station, 8 ambulance team, 16 ambulance
   center, 32 police force, 64 police office), gives it its knowledge, and every step its senses
   and the messages it hears, then calls sense(); the agent answers with at most one command and
   any number of messages.
*/
public abstract class Agent implements RescueConstants
{
    protected Memory memory;
    protected int id;
    /** The type id of the agent's own object. */
    protected int type;
    protected int timeStep;
    protected boolean debug;

    private final int agentType;
    private PrintWriter log;
    private Command command;
    private final List<byte[]> told = new ArrayList<byte[]>();

    protected Agent(int agentType)
    {
        this.agentType = agentType;
    }

    /** The type mask of the objects this agent can be connected to. */
    public int getAgentType()
    {
        return agentType;
    }

    public int getID()
    {
        return id;
    }

    protected Memory generateMemory()
    {
        return new HashMemory();
    }

    /**
       Fill a new memory with what the agent knows at the start: the knowledge objects
       themselves, then its own object's state.
       @param knowledge The objects of the world as the agent first knows them.
       @param self The agent's own object.
    */
    public void initialise(RescueObject[] knowledge, RescueObject self)
    {
        memory = generateMemory();
        for (RescueObject o : knowledge) {
            memory.add(o, 0, SOURCE_UPDATE);
        }
        memory.update(self, 0, SOURCE_UPDATE);
        id = self.getID();
        type = self.getType();
    }

    /** Called once a step, after the senses and messages of that step are in. */
    public abstract void sense();

    /**
       Hear a message from another agent.
       @return Whether the message was accepted.
    */
    protected boolean hear(int from, byte[] msg)
    {
        return false;
    }

    /** Say a message to the other agents; they hear it next step. */
    protected void tell(byte[] msg)
    {
        told.add(msg.clone());
    }

    /** Send the command for this step; a later one replaces it. */
    protected void send(Command c)
    {
        command = c;
    }

    /** Write logObject's output to a file from now on. */
    public void enableDebug(File file)
    {
        try {
            log = new PrintWriter(new FileWriter(file, true), true);
            debug = true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Write an object's text to the debug log while debug is on. */
    public void logObject(Object o)
    {
        if (debug) {
            log.println("[" + id + " @ " + timeStep + "] " + o);
        }
    }

    /** For the server: the objects sensed at a time step. */
    public final void senseObjects(RescueObject[] sensed, int time)
    {
        timeStep = time;
        for (RescueObject o : sensed) {
            memory.update(o, time, SOURCE_SENSE);
        }
    }

    /** For the server: deliver a message said by another agent. */
    public final boolean receive(int from, byte[] msg)
    {
        return hear(from, msg);
    }

    /** For the server: the command sent this step, or null. */
    public final Command takeCommand()
    {
        Command c = command;
        command = null;
        return c;
    }

    /** For the server: the messages said this step. */
    public final byte[][] takeMessages()
    {
        byte[][] result = told.toArray(new byte[0][]);
        told.clear();
        return result;
    }

    public String toString()
    {
        return Handy.getTypeName(type) + " agent " + id;
    }
}
