package rescue.comm;

import rescuecore.Handy;
import rescuecore.objects.Humanoid;

/**
   Message saying a humanoid is buried and needs rescue.
*/
public class NeedRescueMessage extends Message
{
    private int id;
    private int position;
    private short buriedness;
    private short time;

    /**
       Construct a NeedRescueMessage from a Humanoid.
       @param h The Humanoid needing rescue.
       @param timestamp The time stamp this request is from.
    */
    public NeedRescueMessage(Humanoid h, int timestamp)
    {
        super(MESSAGE_NEED_RESCUE);
        id = h.getID();
        position = h.getPosition();
        // The narrowing casts wrap buriedness and timestamps above 32767.
        buriedness = (short)h.getBuriedness();
        time = (short)timestamp;
    }

    /**
       Construct an incomplete NeedRescueMessage.
    */
    public NeedRescueMessage()
    {
        // The fields stay zero until unpack fills them.
        super(MESSAGE_NEED_RESCUE);
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#supercedes(rescue.comm.Message)
    */
    public boolean supercedes(Message m)
    {
    	// A message of another type never supersedes this one.
    	if (m.getType() == MESSAGE_NEED_RESCUE) {
    		// The type was checked first, so the cast holds.
    		NeedRescueMessage n = (NeedRescueMessage)m;
    		// An equal time also supersedes, so the latest request added for the same humanoid
    		// wins.
    		return (id == n.id && time >= n.time);
    	}
    	return false;
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#getPackedLength()
    */
    public int getPackedLength()
    {
        // This is 4 + 4 + 2 + 2 = 12 bytes.
        return SIZEOF_INT + // This humanoid's ID
        	   SIZEOF_INT + // Position
        	   SIZEOF_SHORT + // Buriedness
        	   SIZEOF_SHORT; // Timestamp
    }

    /**
       Get the ID of the humanoid this message refers to.
       @return The Humanoid ID.
    */
    public int getID()
    {
        return id;
    }

    /**
       Get the buriedness in this message.
       @return The buriedness of the humanoid.
    */
    public short getBuriedness()
    {
        return buriedness;
    }

    /**
       Get the position in this message.
       @return The position the humanoid is buried at.
    */
    public int getPosition()
    {
        return position;
    }

    /**
       Get the time of this request.
       @return The time stamp the request is from.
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
    	// The layout is id, position, buriedness, then time, as in unpack and getPackedLength.
    	Handy.encodeInt(id, buffer, offset);
    	// Position is at offset 4, buriedness at 8 and time at 10.
    	Handy.encodeInt(position, buffer, offset + SIZEOF_INT);
    	Handy.encodeShort(buriedness, buffer, offset + SIZEOF_INT + SIZEOF_INT);
    	Handy.encodeShort(time, buffer, offset + SIZEOF_INT + SIZEOF_INT + SIZEOF_SHORT);
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#unpack(byte[], int)
    */
    public int unpack(byte[] buffer, int offset)
    {
    	id = Handy.decodeInt(buffer, offset);
    	position = Handy.decodeInt(buffer, offset + SIZEOF_INT);
    	buriedness = Handy.decodeShort(buffer, offset + SIZEOF_INT + SIZEOF_INT);
    	time = Handy.decodeShort(buffer, offset + SIZEOF_INT + SIZEOF_INT + SIZEOF_SHORT);
    	// Returns the 12 bytes read, which must match getPackedLength.
    	return(SIZEOF_INT + SIZEOF_INT + SIZEOF_SHORT + SIZEOF_SHORT);
    }
}
