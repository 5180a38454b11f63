package rescue.comm;

import rescuecore.Handy;
import rescuecore.RescueConstants;
import rescuecore.UnknownPropertyException;
import rescuecore.objects.Humanoid;

/**
   Message saying digging units should dig out this guy
*/
public class DigThisGuyOutMessage extends Message {
	
	private int id;
    private int position;
    private short time;
    
    /**
       Construct a DigThisGuyOutMessage from a Humanoid.
       @param h The Humanoid.
    */
    public DigThisGuyOutMessage(Humanoid h)
    {
        super(MESSAGE_DIG_THIS_GUY_OUT);
        id = h.getID();
        // If the position is unknown, time and position stay 0. The message is still built with
        // the id.
        try {
        	time = (short)h.getLastPropertyUpdate(RescueConstants.PROPERTY_POSITION);
            position = h.getPosition();
        }
        catch (UnknownPropertyException e) {
            e.printStackTrace();
        }
    }
    
    /**
       Construct an incomplete DigThisGuyOutMessage.
    */
    public DigThisGuyOutMessage()
    {
        super(MESSAGE_DIG_THIS_GUY_OUT);
    }
    
    /* (non-Javadoc)
       @see rescue.comm.Message#getPackedLength()
    */
    public int getPackedLength()
    {
        // The layout is id, position, then time, in the same order as pack and unpack.
        return SIZEOF_INT + //ID 
               SIZEOF_INT + //position
               SIZEOF_SHORT; //time
    }
	
	/**
	   Get the ID of the civilian this message refers to.
	   @return The Humanoid ID.
	*/
	public int getID()
	{
		return id;
	}
	
	/**
	   Get the position in this message.
	   @return The position.
	*/
	public int getPosition()
	{
		return position;
	}
	
	/**
	   Get the time the position in this message was last updated.
	   @return The time stamp of the position.
	*/
	public int getTime()
	{
		return time;
	}

	/* (non-Javadoc)
	   @see rescue.comm.Message#supercedes(rescue.comm.Message)
	*/
	public boolean supercedes(Message m)
	{
		if (m.getType() == MESSAGE_DIG_THIS_GUY_OUT) {
			DigThisGuyOutMessage d = (DigThisGuyOutMessage)m;
			if (id == d.id) {
				// An equal time supersedes, so a newer request for the same humanoid replaces the
				// older one.
				if (time >= d.time) {
					return true;
				}
				else {
					return false;
				}
			}
		}
		return false;
	}

	/* (non-Javadoc)
	   @see rescue.comm.Message#pack(byte[], int)
	*/
	public void pack(byte[] buffer, int offset)
	{
    	// Offsets follow getPackedLength: the position after one int, the time after two.
    	Handy.encodeInt(id, buffer, offset);
    	Handy.encodeInt(position, buffer, offset + SIZEOF_INT);
        Handy.encodeShort(time, buffer, offset + SIZEOF_INT + SIZEOF_INT);
	}

	/* (non-Javadoc)
	   @see rescue.comm.Message#unpack(byte[], int)
	*/
	public int unpack(byte[] buffer, int offset)
	{
		id = Handy.decodeInt(buffer, offset);
		position = Handy.decodeInt(buffer, offset + SIZEOF_INT);
        time = Handy.decodeShort(buffer, offset + SIZEOF_INT + SIZEOF_INT);
		return (SIZEOF_INT + SIZEOF_INT + SIZEOF_SHORT);	
	}
}
