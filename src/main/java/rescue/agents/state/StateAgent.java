package rescue.agents.state;

import rescue.comm.BuildingSearchedMessage;
import rescue.comm.BuildingUpdateMessage;
import rescue.comm.HumanoidUpdateMessage;
import rescue.comm.Message;
import rescue.comm.MessageCache;
import rescue.comm.MessageConstants;
import rescue.comm.NeedRescueMessage;
import rescue.comm.NeedRoadClearedMessage;
import rescue.comm.RoadUpdateMessage;
import rescue.debug.AcceptedDebug;

import rescuecore.Agent;
import rescuecore.Memory;
import rescuecore.RescueObject;
import rescuecore.commands.Command;
import rescuecore.objects.Building;
import rescuecore.objects.Humanoid;
import rescuecore.objects.Road;

/**
   An agent driven by states. Each step transition() picks the state to be in, the command of
   that state is sent, then the messages cached during the step are told.
*/
public abstract class StateAgent extends Agent implements MessageConstants
{
    /**
       The source of property updates heard in messages from other agents.
    */
    public static final int SOURCE_MESSAGE = 3;

    protected State currentState;
    protected State defaultState;
    protected MessageCache messages;
    protected PathFactory factory;
    /** Counts of accepted messages by kind, logged and reset each step under debug. */
    protected AcceptedDebug accepted;

    protected StateAgent(int agentType)
    {
        super(agentType);
    }

    /**
       Choose the state to be in this step.
       @return The new current state.
    */
    protected abstract State transition();

    public void initialise(RescueObject[] knowledge, RescueObject self)
    {
        super.initialise(knowledge, self);
        messages = new MessageCache();
        factory = new PathFactory(this);
        defaultState = new DefaultState(this);
        currentState = defaultState;
        // All six counts start at zero, and sense resets them the same way.
        accepted = new AcceptedDebug(0, 0, 0, 0, 0, 0);
    }

    public void sense()
    {
        // Under debug the counts are logged and reset first, so each log line covers the messages
        // accepted since the previous sense.
        if (debug) {
            logObject(accepted);
            accepted = new AcceptedDebug(0, 0, 0, 0, 0, 0);
        }
        // transition runs before execute, so the command sent always comes from the state chosen
        // this step.
        currentState = transition();
        logObject("State: " + currentState);
        Command c = currentState.execute();
        // A state may give no command, and then nothing is sent.
        if (c != null) {
            logObject("Command: " + c);
            send(c);
        }
        // The cached messages are packed with 256 as the limit passed to pack, and each packed
        // buffer is told separately.
        byte[][] out = messages.pack(256);
        for (int i = 0; i < out.length; ++i) {
            tell(out[i]);
        }
    }

    protected boolean hear(int from, byte[] msg)
    {
        // Nothing from a refused sender is decoded, and false is returned.
        if (!willListenHear(from)) {
            return false;
        }
        Message[] all = MessageCache.decode(msg);
        for (int i = 0; i < all.length; ++i) {
            Message m = all[i];
            switch (m.getType()) {
            case MESSAGE_NEED_RESCUE: {
                NeedRescueMessage n = (NeedRescueMessage)m;
                // An unknown humanoid is passed on as null, while the road and update cases skip
                // an unknown object.
                hearNeedRescue((Humanoid)memory.lookup(n.getID()), n.getBuriedness(), n.getPosition(), n.getTime());
                break;
            }
            case MESSAGE_NEED_ROAD_CLEARED: {
                Road r = (Road)memory.lookup(((NeedRoadClearedMessage)m).getID());
                if (r != null) {
                    hearRequestRoadClear(r);
                }
                break;
            }
            case MESSAGE_ROAD_UPDATE: {
                RoadUpdateMessage u = (RoadUpdateMessage)m;
                Road r = (Road)memory.lookup(u.getID());
                if (r != null) {
                    // Each update carries the message time and SOURCE_MESSAGE, so it can be told
                    // apart from what the agent saw itself.
                    r.setBlock(u.getBlock(), u.getTime(), SOURCE_MESSAGE);
                    // Index 2 is "road update" in AcceptedDebug; only road, building and civilian
                    // updates are counted here.
                    count(2);
                }
                break;
            }
            case MESSAGE_BUILDING_UPDATE: {
                BuildingUpdateMessage u = (BuildingUpdateMessage)m;
                Building b = (Building)memory.lookup(u.getID());
                if (b != null) {
                    b.setFieryness(u.getFieryness(), u.getTime(), SOURCE_MESSAGE);
                    // Index 3 is "building update".
                    count(3);
                }
                break;
            }
            case MESSAGE_CIVILIAN_UPDATE: {
                HumanoidUpdateMessage u = (HumanoidUpdateMessage)m;
                Humanoid h = (Humanoid)memory.lookup(u.getID());
                if (h != null) {
                    // A negative field is one the message does not carry.
                    if (u.getPosition() >= 0) h.setPosition(u.getPosition(), u.getTime(), SOURCE_MESSAGE);
                    if (u.getBuriedness() >= 0) h.setBuriedness(u.getBuriedness(), u.getTime(), SOURCE_MESSAGE);
                    if (u.getDamage() >= 0) h.setDamage(u.getDamage(), u.getTime(), SOURCE_MESSAGE);
                    if (u.getHP() >= 0) h.setHP(u.getHP(), u.getTime(), SOURCE_MESSAGE);
                    // Index 4 is "civilian update".
                    count(4);
                }
                break;
            }
            case MESSAGE_BUILDING_SEARCHED:
                // An unknown building is passed on as null, as hearBuildingSearched documents.
                hearBuildingSearched((Building)memory.lookup(((BuildingSearchedMessage)m).getID()));
                break;
            default:
                // Types with no case here, such as MESSAGE_DIG_THIS_GUY_OUT and
                // MESSAGE_PATROL_ASSIGNMENT, go to hearMessage.
                hearMessage(m);
                break;
            }
        }
        // True once the sender is listened to, whatever its messages held.
        return true;
    }

    private void count(int kind)
    {
        // Counts are kept only under debug, where sense logs and resets them.
        if (debug) {
            accepted.inc(kind);
        }
    }

    /**
       Should messages from an agent be heard?
       @param from The id of the sender.
       @return True to decode and act on its messages.
    */
    protected boolean willListenHear(int from)
    {
        // Every sender is heard unless a subclass overrides this.
        return true;
    }

    /**
       Hear that a humanoid needs rescue.
       @param h The humanoid, or null if it is unknown.
       @param buriedness Its buriedness.
       @param position Its position.
       @param time The time of the report.
    */
    protected void hearNeedRescue(Humanoid h, int buriedness, int position, int time)
    {
    }

    /**
       Hear a request to clear a road.
       @param r The road.
    */
    protected void hearRequestRoadClear(Road r)
    {
    }

    /**
       Hear that a building has been searched.
       @param b The building, or null if it is unknown.
    */
    protected void hearBuildingSearched(Building b)
    {
    }

    /**
       Hear any other message.
       @param m The message.
    */
    protected void hearMessage(Message m)
    {
    }

    /**
       Ask for every road on a path that has no free lines to be cleared.
       @param path The path, or null for none.
    */
    public void requestBlockages(int[] path)
    {
        if (path == null) {
            return;
        }
        for (int i = 0; i < path.length; ++i) {
            RescueObject o = memory.lookup(path[i]);
            // Unknown ids, objects that are not roads, and roads with a free line are skipped.
            if (o != null && o.isRoad() && !((Road)o).hasFreeLines()) {
                messages.addRequestRoadClear((Road)o);
            }
        }
    }

    /**
     * The agent's own object, looked up by its id on each call.
     */
    private Humanoid me()
    {
        return (Humanoid)memory.lookup(id);
    }

    public Memory getMemory()
    {
        return memory;
    }

    public int getTimeStep()
    {
        return timeStep;
    }

    /** The id of the object the agent is in or on. */
    public int getPosition()
    {
        return me().getPosition();
    }

    /** How far along its road the agent is. */
    public int getPositionExtra()
    {
        return me().getPositionExtra();
    }

    /** The object the agent is in or on. */
    public RescueObject getLocation()
    {
        return memory.lookup(getPosition());
    }

    public boolean isBuried()
    {
        return me().isBuried();
    }

    public boolean isDamaged()
    {
        return me().isDamaged();
    }

    public int getWaterQuantity()
    {
        return me().getWaterQuantity();
    }
}
