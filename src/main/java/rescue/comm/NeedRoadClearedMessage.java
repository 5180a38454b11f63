package rescue.comm;

import rescuecore.Handy;
import rescuecore.objects.Road;

/**
   Message asking for a road to be cleared.
*/
public class NeedRoadClearedMessage extends Message
{
    private int id;

    /**
       Construct a NeedRoadClearedMessage from a Road.
       @param r The Road that needs clearing.
    */
    public NeedRoadClearedMessage(Road r)
    {
        super(MESSAGE_NEED_ROAD_CLEARED);
        id = r.getID();
    }

    /**
       Construct an incomplete NeedRoadClearedMessage.
    */
    public NeedRoadClearedMessage()
    {
        // The id stays zero until unpack fills it.
        super(MESSAGE_NEED_ROAD_CLEARED);
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#supercedes(rescue.comm.Message)
    */
    public boolean supercedes(Message m)
    {
    	// A request carries no time, so any request for the same road replaces an older one.
    	if (m.getType() == MESSAGE_NEED_ROAD_CLEARED) {
    		NeedRoadClearedMessage n = (NeedRoadClearedMessage)m;
    		return (id == n.id);
    	}
    	return false;
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#getPackedLength()
    */
    public int getPackedLength()
    {
        // This is 4 bytes.
        return SIZEOF_INT; // ID
    }

    /**
       Get the ID of the road this message refers to.
       @return The Road ID.
    */
    public int getID()
    {
        return id;
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#pack(byte[], int)
    */
    public void pack(byte[] buffer, int offset)
    {
    	Handy.encodeInt(id, buffer, offset);
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#unpack(byte[], int)
    */
    public int unpack(byte[] buffer, int offset)
    {
    	id = Handy.decodeInt(buffer, offset);
    	// Returns the 4 bytes read, which must match getPackedLength.
    	return SIZEOF_INT;
    }
}
