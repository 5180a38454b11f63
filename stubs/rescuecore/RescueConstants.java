// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore;

/**
   Type, property and update-source ids shared by the library and the agents.
*/
public interface RescueConstants
{
    int TYPE_BUILDING = 176;
    int TYPE_REFUGE = 184;
    int TYPE_FIRE_STATION = 185;
    int TYPE_AMBULANCE_CENTER = 186;
    int TYPE_POLICE_OFFICE = 187;
    int TYPE_ROAD = 168;
    int TYPE_NODE = 200;
    int TYPE_CIVILIAN = 232;
    int TYPE_FIRE_BRIGADE = 233;
    int TYPE_AMBULANCE_TEAM = 234;
    int TYPE_POLICE_FORCE = 235;

    int PROPERTY_X = 1;
    int PROPERTY_Y = 2;
    int PROPERTY_EDGES = 3;
    int PROPERTY_HEAD = 4;
    int PROPERTY_TAIL = 5;
    int PROPERTY_POSITION = 6;
    int PROPERTY_POSITION_EXTRA = 7;
    int PROPERTY_LENGTH = 8;
    int PROPERTY_WIDTH = 9;
    int PROPERTY_HP = 10;
    int PROPERTY_DAMAGE = 11;
    int PROPERTY_ENTRANCES = 12;
    int PROPERTY_GROUND_AREA = 13;
    int PROPERTY_TOTAL_AREA = 14;
    int PROPERTY_APEXES = 15;
    int PROPERTY_FIERYNESS = 16;
    int PROPERTY_WATER_QUANTITY = 17;
    /** A road's blockage: the width of the road that is blocked. */
    int PROPERTY_FREE_LINES = 22;
    int PROPERTY_BURIEDNESS = 23;

    int SOURCE_UNKNOWN = 0;
    int SOURCE_SENSE = 1;
    int SOURCE_UPDATE = 2;
}
