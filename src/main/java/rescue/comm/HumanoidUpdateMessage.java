package rescue.comm;

import rescuecore.Handy;
import rescuecore.RescueConstants;
import rescuecore.UnknownPropertyException;
import rescuecore.objects.Humanoid;

/**
   Message that updates a humanoid.
*/
public class HumanoidUpdateMessage extends Message
{
    private int id;
    private int position;
    private short buriedness;
    private short damage;
    private int hp;
    private short time;
    
    /**
       Construct a HumanoidUpdateMessage from a Humanoid.
       @param h The Humanoid.
       @param timestamp The time stamp this humanoid info is from.
    */
    public HumanoidUpdateMessage(Humanoid h, int timestamp)
    {
        super(MESSAGE_CIVILIAN_UPDATE);
        id = h.getID();
        try {
        	// Each field is -1 unless it was updated at exactly this timestamp. If a property
        	// lookup throws, the fields after it are left at 0 rather than -1.
        	position = (h.getLastPropertyUpdate(RescueConstants.PROPERTY_POSITION) == timestamp) ? h.getPosition() : -1;
        	buriedness = (h.getLastPropertyUpdate(RescueConstants.PROPERTY_BURIEDNESS) == timestamp) ? (short)h.getBuriedness() : -1;
        	damage = (h.getLastPropertyUpdate(RescueConstants.PROPERTY_DAMAGE) == timestamp) ? (short)h.getDamage() : -1;
        	hp = (h.getLastPropertyUpdate(RescueConstants.PROPERTY_HP) == timestamp) ? h.getHP() : -1;
        }
        catch (UnknownPropertyException e) {
        	e.printStackTrace();
        }
        time = (short)timestamp;
    }

    /**
       Construct an incomplete HumanoidUpdateMessage.
    */
    public HumanoidUpdateMessage()
    {
        super(MESSAGE_CIVILIAN_UPDATE);
    }
    
    /* (non-Javadoc)
       @see rescue.comm.Message#supercedes(rescue.comm.Message)
    */
    public boolean supercedes(Message m)
    {
    	if (m.getType() == MESSAGE_CIVILIAN_UPDATE) {
    		HumanoidUpdateMessage h = (HumanoidUpdateMessage)m;
    		if (id == h.id) {
    			// A message never replaces one carrying a field it lacks, even if it is newer.
    			// Otherwise known values would be lost. Both messages then stay in the cache.
    			if (position == -1 && h.position != -1) 
    				return false;
    			if (hp == -1 && h.hp != -1) 
    				return false;
    			if (buriedness == -1 && h.buriedness != -1) 
    				return false;
    			if (damage == -1 && h.damage != -1) 
    				return false;
    			if (time >= h.time) {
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
       @see rescue.comm.Message#getPackedLength()
    */
    public int getPackedLength()
    {
        // The listed order is the wire order used by pack and unpack.
        return SIZEOF_INT + // This humanoid's ID
        	   SIZEOF_SHORT + // Buriedness
        	   SIZEOF_INT + // Position
        	   SIZEOF_SHORT + // Timestamp
        	   SIZEOF_SHORT + // Damage
        	   SIZEOF_INT; // HP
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
       Get the position in this message.
       @return The position that this agent was at at the time.
    */
    public int getPosition()
    {
        return position;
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
       Get the damage in this message.
       @return The damage that this agent has.
    */
    public short getDamage()
    {
        return damage;
    }

    /**
       Get the HP in this message.
       @return The hp that this agent has.
    */
    public int getHP()
    {
        return hp;
    }

    /**
       Get the time this humanoid was updated.
       @return The time stamp the humanoid info is from.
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
    	// Each offset is the sum of the sizes before it. Reordering fields means changing pack,
    	// unpack and getPackedLength together.
    	Handy.encodeInt(id, buffer, offset);
    	Handy.encodeShort(buriedness, buffer, offset + SIZEOF_INT);
    	Handy.encodeInt(position, buffer, offset + SIZEOF_INT + SIZEOF_SHORT);
    	Handy.encodeShort(time, buffer, offset + SIZEOF_INT + SIZEOF_SHORT + SIZEOF_INT);
    	Handy.encodeShort(damage, buffer, offset + SIZEOF_INT + SIZEOF_SHORT + SIZEOF_INT + SIZEOF_SHORT);
    	Handy.encodeInt(hp, buffer, offset + SIZEOF_INT + SIZEOF_SHORT + SIZEOF_INT + SIZEOF_SHORT + SIZEOF_SHORT);
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#unpack(byte[], int)
    */
    public int unpack(byte[] buffer, int offset)
    {
		id = Handy.decodeInt(buffer, offset);
    	buriedness = Handy.decodeShort(buffer, offset + SIZEOF_INT);
    	position = Handy.decodeInt(buffer, offset + SIZEOF_INT + SIZEOF_SHORT);
    	time = Handy.decodeShort(buffer, offset + SIZEOF_INT + SIZEOF_SHORT + SIZEOF_INT);
    	damage = Handy.decodeShort(buffer, offset + SIZEOF_INT + SIZEOF_SHORT + SIZEOF_INT + SIZEOF_SHORT);
    	hp = Handy.decodeInt(buffer, offset + SIZEOF_INT + SIZEOF_SHORT + SIZEOF_INT + SIZEOF_SHORT + SIZEOF_SHORT);
    	return(SIZEOF_INT + SIZEOF_SHORT + SIZEOF_INT + SIZEOF_SHORT + SIZEOF_SHORT + SIZEOF_INT);
    }
}
