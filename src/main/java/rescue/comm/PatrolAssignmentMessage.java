package rescue.comm;

import rescuecore.Handy;

/**
   Message telling a unit which object to patrol around.
*/
public class PatrolAssignmentMessage extends Message
{
    private int unitID;
    private int patrolCenter;

    /**
       Construct a PatrolAssignmentMessage.
       @param unitID The ID of the unit being assigned.
       @param patrolCenter The ID of the object to patrol around.
    */
    public PatrolAssignmentMessage(int unitID, int patrolCenter)
    {
        super(MESSAGE_PATROL_ASSIGNMENT);
        this.unitID = unitID;
        this.patrolCenter = patrolCenter;
    }

    /**
       Construct an incomplete PatrolAssignmentMessage.
    */
    public PatrolAssignmentMessage()
    {
        // Both ids stay zero until unpack fills them.
        super(MESSAGE_PATROL_ASSIGNMENT);
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#supercedes(rescue.comm.Message)
    */
    public boolean supercedes(Message m)
    {
    	// An assignment carries no time, so any assignment for the same unit replaces an older one.
    	if (m.getType() == MESSAGE_PATROL_ASSIGNMENT) {
    		PatrolAssignmentMessage p = (PatrolAssignmentMessage)m;
    		// Only the unit id is compared, so a newer assignment replaces the old one even when
    		// it names a different centre.
    		return (unitID == p.unitID);
    	}
    	return false;
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#getPackedLength()
    */
    public int getPackedLength()
    {
        // This is 4 + 4 = 8 bytes.
        return SIZEOF_INT + // Unit ID
        	   SIZEOF_INT; // Patrol center ID
    }

    /**
       Get the ID of the unit this assignment is for.
       @return The unit ID.
    */
    public int getUnitID()
    {
        return unitID;
    }

    /**
       Get the ID of the object the unit should patrol around.
       @return The patrol center ID.
    */
    public int getPatrolCenter()
    {
        return patrolCenter;
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#pack(byte[], int)
    */
    public void pack(byte[] buffer, int offset)
    {
    	// The layout is the unit id, then the patrol center id.
    	Handy.encodeInt(unitID, buffer, offset);
    	// The patrol centre is at offset 4.
    	Handy.encodeInt(patrolCenter, buffer, offset + SIZEOF_INT);
    }

    /* (non-Javadoc)
       @see rescue.comm.Message#unpack(byte[], int)
    */
    public int unpack(byte[] buffer, int offset)
    {
    	unitID = Handy.decodeInt(buffer, offset);
    	patrolCenter = Handy.decodeInt(buffer, offset + SIZEOF_INT);
    	// Returns the 8 bytes read, which must match getPackedLength.
    	return(SIZEOF_INT + SIZEOF_INT);
    }
}
