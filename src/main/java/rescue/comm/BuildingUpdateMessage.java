package rescue.comm;

import rescuecore.Handy;
import rescuecore.objects.Building;

/**
   Message that updates a building.
*/
public class BuildingUpdateMessage extends Message
{
    private byte fieryness;
    private int id;
    private short time;

    /**
       Construct a building update message from a Building.
       @param b The Building.
       @param timestamp The time stamp this building info is from.
    */
    public BuildingUpdateMessage(Building b, int timestamp)
    {
        super(MESSAGE_BUILDING_UPDATE);
        id = b.getID();
        // The narrowing casts wrap values out of range: fieryness outside -128..127, and
        // timestamps above 32767.
        fieryness = (byte)b.getFieryness();
        time = (short)timestamp;
    }
    
    /**
       Construct an incomplete BuildingUpdateMessage.
    */
    public BuildingUpdateMessage()
    {
        super(MESSAGE_BUILDING_UPDATE);
    }
    
    /* (non-Javadoc)
       @see rescue.comm.Message#supercedes(rescue.comm.Message)
    */
    public boolean supercedes(Message m)
    {
    	if (m.getType() == MESSAGE_BUILDING_UPDATE) {
    		BuildingUpdateMessage b = (BuildingUpdateMessage)m;
    		// An equal time also supersedes, so the latest update added for the same building
    		// wins.
    		return (id == b.id && time >= b.time);
    	}
    	return false;
    }
    
    /* (non-Javadoc)
       @see rescue.comm.Message#getPackedLength()
    */
    public int getPackedLength()
    {
        return SIZEOF_INT + // This building's ID
        	   SIZEOF_BYTE  + // New fieryness
        	   SIZEOF_SHORT; // Timestamp
    }

    /**
       Get the ID of the building this message refers to.
       @return The Building ID.
    */
    public int getID()
    {
        return id;
    }

    /**
       Get the fieryness in this message.
       @return The fieryness.
    */
    public byte getFieryness()
    {
        return fieryness;
    }

    /**
       Get the time this building was updated.
       @return The time stamp the building info is from.
    */
    public short getTime()
    {
        return time;
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#pack(byte[], int)
    */
    public void pack(byte[] buffer, int offset)
    {
    	// The layout is id, fieryness, then time. Offsets here, in unpack and in getPackedLength
    	// must stay in this order.
    	Handy.encodeInt(id, buffer, offset);
    	Handy.encodeByte(fieryness, buffer, offset + SIZEOF_INT);
    	Handy.encodeShort(time, buffer, offset + SIZEOF_INT + SIZEOF_BYTE);
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#unpack(byte[], int)
    */
    public int unpack(byte[] buffer, int offset)
    {
    	id = Handy.decodeInt(buffer, offset);
    	fieryness = Handy.decodeByte(buffer, offset + SIZEOF_INT);
    	time = Handy.decodeShort(buffer, offset + SIZEOF_INT + SIZEOF_BYTE);
    	return(SIZEOF_INT + SIZEOF_BYTE + SIZEOF_SHORT);
    }
}
