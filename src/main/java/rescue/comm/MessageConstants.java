package rescue.comm;

/**
   Message type bytes, which double as block headers in a packed buffer, and the sizes of the
   packed fields.
*/
public interface MessageConstants
{
    /**
     * Each value must be unique, because it is both the message type and the block header.
     */
    byte MESSAGE_DIG_THIS_GUY_OUT = 0;
    byte MESSAGE_NEED_RESCUE = 1;
    byte MESSAGE_NEED_ROAD_CLEARED = 2;
    byte MESSAGE_ROAD_UPDATE = 3;
    byte MESSAGE_BUILDING_UPDATE = 4;
    byte MESSAGE_CIVILIAN_UPDATE = 5;
    byte MESSAGE_BUILDING_SEARCHED = 6;
    byte MESSAGE_PATROL_ASSIGNMENT = 7;

    int SIZEOF_INT = 4;
    int SIZEOF_SHORT = 2;
    int SIZEOF_BYTE = 1;
}
