package rescue.comm;

import rescuecore.Handy;
import rescuecore.objects.Building;

/**
   Message saying a building has been searched
*/
public class BuildingSearchedMessage extends Message
{
    private int id;

    /**
       Construct a BuildingSearchedMessage from a Building.
       @param b The Building.
    */
    public BuildingSearchedMessage(Building b)
    {
        // The incomplete constructor leaves id at 0 until unpack fills it.
        super(MESSAGE_BUILDING_SEARCHED);
        id = b.getID();
    }
    
    /**
       Construct an incomplete BuildingSearchedMessage.
    */
    public BuildingSearchedMessage()
    {
        super(MESSAGE_BUILDING_SEARCHED);
    }
    
    /* (non-Javadoc)
       @see rescue.comm.Message#supercedes(rescue.comm.Message)
    */
    public boolean supercedes(Message m)
    {
    	// Any searched message for the same building replaces an older one, regardless of time.
    	if (m.getType() == MESSAGE_BUILDING_SEARCHED) {
    		BuildingSearchedMessage b = (BuildingSearchedMessage)m;
    		return (id == b.id);
    	}
    	return false;
    }
    
    /* (non-Javadoc)
       @see rescue.comm.Message#getPackedLength()
    */
    public int getPackedLength()
    {
        return SIZEOF_INT; // ID
    }

    /**
       Get the ID of the building this message refers to.
       @return The Building ID.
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
    	// The layout is one int for the id, matching getPackedLength and unpack.
    	Handy.encodeInt(id, buffer, offset);
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#unpack(byte[], int)
    */
    public int unpack(byte[] buffer, int offset)
    {
    	id = Handy.decodeInt(buffer, offset);
    	return SIZEOF_INT;
    }
}
