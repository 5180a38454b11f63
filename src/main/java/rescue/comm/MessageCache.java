package rescue.comm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.objects.Building;
import rescuecore.objects.Humanoid;
import rescuecore.objects.Road;

/**
   A cache of messages that we need to send this time step.
*/
public class MessageCache implements RescueConstants, MessageConstants
{
    private List messages = new ArrayList();

    /**
     * Sorting by type keeps same-type messages adjacent, so each buffer needs one block header per
     * type.
     */
    private static final Comparator DEFAULT_SORTER = new Comparator() {
            public int compare(Object o1, Object o2)
            {
                Message m1 = (Message)o1;
                Message m2 = (Message)o2;
                return m1.getType()-m2.getType();
            }
        };

    /**
       Add a property update for an object.
       @param object The object being updated.
       @param property The property being updated.
       @param time The time stamp the update is occuring for.
    */
    public void maybeAddUpdate(RescueObject object, int property, int time)
    {
        // Other properties, and properties on the wrong kind of object, are ignored.
        switch (property) {
        case PROPERTY_BURIEDNESS:
        case PROPERTY_DAMAGE:
        case PROPERTY_HP:
        case PROPERTY_POSITION:
            if (object.isHumanoid()) {
                addCivilianUpdate((Humanoid)object, time);
            }
            break;
        case PROPERTY_FIERYNESS:
            if (object.isBuilding()) {
                addBuildingUpdate((Building)object, time);
            }
            break;
        case PROPERTY_FREE_LINES:
            if (object.isRoad()) {
                addRoadUpdate((Road)object, time);
            }
            break;
        }
    }

    /**
       Add a building update to the message cache.
       @param b The building to update.
       @param time The time to record in the message.
    */
    public void addBuildingUpdate(Building b, int time)
    {
        addMessage(new BuildingUpdateMessage(b, time));
    }

    /**
       Add a road update to the message cache.
       @param r The road to update.
       @param time The time to record in the message.
    */
    public void addRoadUpdate(Road r, int time)
    {
        addMessage(new RoadUpdateMessage(r, time));
    }

    /**
       Add a citizen update to the message cache.
       @param c The citizen to update.
       @param time The time to record in the message.
    */
    public void addCivilianUpdate(Humanoid c, int time)
    {
        addMessage(new HumanoidUpdateMessage(c, time));
    }

    /**
       Add a need for clearing to the message cache.
       @param r The road that needs clearing.
    */
    public void addRequestRoadClear(Road r)
    {
        addMessage(new NeedRoadClearedMessage(r));
    }

	/**
	   Add a building searched message to the cache
	   @param b The building to mark as searched
	*/
	public void addBuildingSearched(Building b)
	{
		addMessage(new BuildingSearchedMessage(b));
	}

    /**
       Add a message to request rescue for a civilian.
       @param h The humanoid needing rescue.
       @param time The time to record in the message.
    */
    public void addNeedRescue(Humanoid h, int time)
    {
        addMessage(new NeedRescueMessage(h, time));
    }

    /**
       Add a message to the cache.
       @param m Message to add.
    */
    public void addMessage(Message m)
    {
        // Every cached message the new one supersedes is removed first. The new message is always
        // appended.
        Iterator it = messages.iterator();
        /**
           Let's check all the messages to see if 
           the new message will supercede the old 
           ones.  If it will, simply remove the
           old message
        */
        while (it.hasNext()) {
            Message next = (Message)it.next();
            if (m.supercedes(next)) {
                it.remove();
            }
        }
        messages.add(m);
    }

    /**
       Test if the cache has messages.
       @return True if there are messages in the cache.
    */
    public boolean hasMessages()
    {
        return messages.size()>0;
    }

    /**
       Get stringified messages from the cache.
       @param maxSize The maximum number of bytes in a single message.
       @return An array of byte arrays containing packed messages.
    */
    public byte[][] pack(int maxSize)
    {
        return pack(maxSize, -1, DEFAULT_SORTER);
    }

    /**
       Get stringified messages from the cache.
       @param maxSize The maximum number of bytes in a single message.
       @param maxNum The maximum number of messages to return, or a negative number for no maximum.
       @return An array of byte arrays containing packed messages.
    */
    public byte[][] pack(int maxSize, int maxNum)
    {
        return pack(maxSize, maxNum, DEFAULT_SORTER);
    }

    /**
       Get stringified messages from the cache.
       @param maxSize The maximum number of bytes in a single message.
       @param c A Comparator to sort on.
       @return An array of byte arrays containing packed messages.
    */
    public byte[][] pack(int maxSize, Comparator c)
    {
        return pack(maxSize, -1, c);
    }

    /**
       Get stringified messages from the cache.
       @param maxSize The maximum number of bytes in a single message.
       @param maxNum The maximum number of messages to return, or a negative number for no maximum.
       @param c A Comparator to sort on.
       @return An array of byte arrays containing packed messages.
    */
    public byte[][] pack(int maxSize, int maxNum, Comparator c)
    {
        List all = new ArrayList();
        // The sort reorders the cache itself. Collections.sort is stable, so insertion order holds
        // within each type.
        Collections.sort(messages, c);
        // Each buffer takes what fits; packed messages leave the cache. With maxNum reached, the
        // rest stay for a later call. Each message needs its packed length plus two header bytes
        // within maxSize.
        while (hasMessages() && (maxNum<0 || all.size()<maxNum)) {
            byte[] buffer = new byte[maxSize];
            pack(buffer);
            all.add(buffer);
        }
        return (byte[][])all.toArray(new byte[0][]);
    }

    /**
     * Writes blocks of [count byte][type byte][payloads]. Unused bytes stay 0, which decode reads
     * as the end.
     */
    private void pack(byte[] buffer)
    {
        byte lastType = -1;
        byte count = 0;
        int countPosition = 0;
        int current = 0; // where in the buffer we're gonna pack this
        Iterator it = messages.iterator();
        while (it.hasNext() && current != buffer.length) {
            Message next = (Message)it.next();
            int length = next.getPackedLength();
            // Room for two header bytes is always reserved, even inside an open block. A message
            // that does not fit is skipped and stays cached. For example, with a size of 10, 4
            // bytes used and a length of 4, 4+4+2 = 10 still fits.
            if (current + length + SIZEOF_BYTE + SIZEOF_BYTE > buffer.length) {
                continue;
            }
            // A type change, or a count at the most its byte holds, closes the previous block by
            // writing its count into the placeholder.
            if ((lastType != next.getType() || count == Byte.MAX_VALUE) && count != 0) {
                buffer[countPosition] = count;
                count = 0;
            }
            if (count == 0) {
                countPosition = current;
                buffer[current++] = 0; // placeholder for the number of messages in this block
                buffer[current++] = next.getType(); // type of this block
            }
            next.pack(buffer, current);
            current += length;
            ++count;
            lastType = next.getType();
            it.remove();
        }
        // Closes the final block, whose count no later type change wrote.
        if (count != 0) {
            buffer[countPosition] = count;
        }
    }

    public static String getMessageTypeName(int type)
    {
        switch (type) {
        case MESSAGE_DIG_THIS_GUY_OUT:
            return "DIG_THIS_GUY_OUT";
        case MESSAGE_NEED_RESCUE:
            return "NEED_RESCUE";
        case MESSAGE_NEED_ROAD_CLEARED:
            return "REQUEST_CLEAR_ROAD";
        case MESSAGE_ROAD_UPDATE:
            return "ROAD_UPDATE";
        case MESSAGE_BUILDING_UPDATE:
            return "BUILDING_UPDATE";
        case MESSAGE_CIVILIAN_UPDATE:
            return "CIVILIAN_UPDATE";
		case MESSAGE_BUILDING_SEARCHED:
			return "BUILDING_SEARCHED";
		case MESSAGE_PATROL_ASSIGNMENT:
			return "PATROL_ASSIGNMENT";
        default:
            // Unknown types have no name.
            return null;
        }
    }

    /**
       Turn a byte[] of bytes into an array of Messages.
       @param buffer The byte[] to decode.
       @return The decoded messages.
    */
    public static Message[] decode(byte[] buffer)
    {
        List result = new ArrayList();
        
        int current = 0;
        int count = 0;
        byte type = 0;
        do {
            // The buffer must hold at least these two header bytes.
            count = buffer[current++];
            type = buffer[current++];
            for (int i = 0; i < count; ++i) {
                Message m = null;
                switch (type) {
                case MESSAGE_DIG_THIS_GUY_OUT:
					m = new DigThisGuyOutMessage();
					break;
                case MESSAGE_NEED_RESCUE:
                    m = new NeedRescueMessage();
                    break;
                case MESSAGE_NEED_ROAD_CLEARED:
                    m = new NeedRoadClearedMessage();
                    break;
                case MESSAGE_ROAD_UPDATE:
                    m = new RoadUpdateMessage();
                    break;
                case MESSAGE_BUILDING_UPDATE:
                    m = new BuildingUpdateMessage();
                    break;
                case MESSAGE_CIVILIAN_UPDATE:
                    m = new HumanoidUpdateMessage();
                    break;
				case MESSAGE_BUILDING_SEARCHED:
					m = new BuildingSearchedMessage();
					break;
				case MESSAGE_PATROL_ASSIGNMENT:
					m = new PatrolAssignmentMessage();
					break;
                } // end switch
                // Types without a case are not unpacked and consume no bytes.
                if (m != null) {
                    current += m.unpack(buffer, current);
                    result.add(m);
                }
            } // end buffer read
            // An empty block marks the end of the packed data
        } while (!(count == 0 || current >= buffer.length-2));
        return (Message[])result.toArray(new Message[0]);
    }
}
