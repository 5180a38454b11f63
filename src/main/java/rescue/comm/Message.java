package rescue.comm;

/**
   Abstract base class for all messages.
*/
public abstract class Message implements MessageConstants
{
    /**
     * The type doubles as the block header byte written by MessageCache.pack and read by decode.
     */
    private byte type;

    protected Message(byte type)
    {
        this.type = type;
    }

    /**
       Get the type of this message.
       @return The message type.
       @see rescue.comm.MessageConstants
    */
    public byte getType()
    {
        return type;
    }

    /**
	   See if this message supercedes a given message
	   @param m The message to be compared against
	   @return True if this message supercedes @param m
	 */
	public abstract boolean supercedes(Message m);

    /**
       Get the packed length of this message.
       @return The length of the data this message packs to.
    */
    public abstract int getPackedLength();

    /**
       Fill a buffer with data describing this Message.
       @param buffer The byte buffer to fill.
       @param offset The byte in the buffer to start writing at.
       @see rescue.comm.Message#getPackedLength()
    */
    public abstract void pack(byte[] buffer, int offset);

    /**
       Set the fields of this message from a byte buffer.
       @param buffer The byte buffer to unpack.
       @param offset The byte to start reading from.
       @return The number of bytes read.
    */
    public abstract int unpack(byte[] buffer, int offset);
}
