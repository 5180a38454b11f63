package rescue.comm;

import rescuecore.Handy;
import rescuecore.objects.Road;

/**
   Message that updates the blockage of a road.
*/
public class RoadUpdateMessage extends Message
{
    private int id;
    private int block;
    private short time;

    /**
       Construct a road update message from a Road.
       @param r The Road.
       @param timestamp The time stamp this road info is from.
    */
    public RoadUpdateMessage(Road r, int timestamp)
    {
        super(MESSAGE_ROAD_UPDATE);
        id = r.getID();
        // The blockage is taken when the message is built, so later changes to the road are not
        // carried.
        block = r.getBlock();
        // The narrowing cast wraps timestamps above 32767.
        time = (short)timestamp;
    }

    /**
       Construct an incomplete RoadUpdateMessage.
    */
    public RoadUpdateMessage()
    {
        // The fields stay zero until unpack fills them.
        super(MESSAGE_ROAD_UPDATE);
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#supercedes(rescue.comm.Message)
    */
    public boolean supercedes(Message m)
    {
    	if (m.getType() == MESSAGE_ROAD_UPDATE) {
    		// The type was checked first, so the cast holds.
    		RoadUpdateMessage r = (RoadUpdateMessage)m;
    		// An equal time also supersedes, so the latest update added for the same road wins.
    		return (id == r.id && time >= r.time);
    	}
    	return false;
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#getPackedLength()
    */
    public int getPackedLength()
    {
        // This is 4 + 4 + 2 = 10 bytes.
        return SIZEOF_INT + // This road's ID
        	   SIZEOF_INT + // Blockage
        	   SIZEOF_SHORT; // Timestamp
    }

    /**
       Get the ID of the road this message refers to.
       @return The Road ID.
    */
    public int getID()
    {
        return id;
    }

    /**
       Get the blockage in this message.
       @return The blocked width of the road.
    */
    public int getBlock()
    {
        return block;
    }

    /**
       Get the time this road was updated.
       @return The time stamp the road info is from.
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
    	// The layout is id, blockage, then time, as in unpack and getPackedLength.
    	Handy.encodeInt(id, buffer, offset);
    	// The blockage is at offset 4 and the time at 8.
    	Handy.encodeInt(block, buffer, offset + SIZEOF_INT);
    	Handy.encodeShort(time, buffer, offset + SIZEOF_INT + SIZEOF_INT);
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#unpack(byte[], int)
    */
    public int unpack(byte[] buffer, int offset)
    {
    	id = Handy.decodeInt(buffer, offset);
    	block = Handy.decodeInt(buffer, offset + SIZEOF_INT);
    	time = Handy.decodeShort(buffer, offset + SIZEOF_INT + SIZEOF_INT);
    	// Returns the 10 bytes read, which must match getPackedLength.
    	return(SIZEOF_INT + SIZEOF_INT + SIZEOF_SHORT);
    }
}
