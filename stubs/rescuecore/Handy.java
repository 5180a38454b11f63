// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore;

import java.util.Arrays;

/**
   Small helpers: array printing, big-endian packing of message fields and type names.
*/
public final class Handy implements RescueConstants
{
    private Handy() {}

    public static String arrayAsString(int[] array)
    {
        return array == null ? "null" : Arrays.toString(array);
    }

    public static void encodeInt(int value, byte[] buffer, int offset)
    {
        buffer[offset] = (byte)(value >> 24);
        buffer[offset + 1] = (byte)(value >> 16);
        buffer[offset + 2] = (byte)(value >> 8);
        buffer[offset + 3] = (byte)value;
    }

    public static int decodeInt(byte[] buffer, int offset)
    {
        return (buffer[offset] << 24) | ((buffer[offset + 1] & 0xff) << 16)
            | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    public static void encodeShort(int value, byte[] buffer, int offset)
    {
        buffer[offset] = (byte)(value >> 8);
        buffer[offset + 1] = (byte)value;
    }

    public static short decodeShort(byte[] buffer, int offset)
    {
        return (short)((buffer[offset] << 8) | (buffer[offset + 1] & 0xff));
    }

    public static void encodeByte(int value, byte[] buffer, int offset)
    {
        buffer[offset] = (byte)value;
    }

    public static byte decodeByte(byte[] buffer, int offset)
    {
        return buffer[offset];
    }

    public static String getTypeName(int type)
    {
        switch (type) {
        case TYPE_BUILDING: return "Building";
        case TYPE_REFUGE: return "Refuge";
        case TYPE_FIRE_STATION: return "FireStation";
        case TYPE_AMBULANCE_CENTER: return "AmbulanceCenter";
        case TYPE_POLICE_OFFICE: return "PoliceOffice";
        case TYPE_ROAD: return "Road";
        case TYPE_NODE: return "Node";
        case TYPE_CIVILIAN: return "Civilian";
        case TYPE_FIRE_BRIGADE: return "FireBrigade";
        case TYPE_AMBULANCE_TEAM: return "AmbulanceTeam";
        case TYPE_POLICE_FORCE: return "PoliceForce";
        default: return "Unknown type " + type;
        }
    }
}
