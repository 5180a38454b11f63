// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore.objects;

import rescuecore.RescueObject;

/**
   A road between a head and a tail node. Its blockage is the part of its width that is blocked;
   a road whose blockage takes its whole width has no free lines.
*/
public class Road extends RescueObject
{
    public Road(int id)
    {
        super(id, TYPE_ROAD, PROPERTY_HEAD, PROPERTY_TAIL, PROPERTY_LENGTH, PROPERTY_WIDTH, PROPERTY_FREE_LINES);
    }

    public int getHead() { return get(PROPERTY_HEAD); }
    public int getTail() { return get(PROPERTY_TAIL); }
    public int getLength() { return get(PROPERTY_LENGTH); }
    public int getWidth() { return get(PROPERTY_WIDTH); }
    public int getBlock() { return get(PROPERTY_FREE_LINES); }

    public boolean hasFreeLines() { return getBlock() < getWidth(); }
    public boolean isBlocked() { return getBlock() > 0; }

    public boolean setHead(int head, int time, int source) { return set(PROPERTY_HEAD, head, time, source); }
    public boolean setTail(int tail, int time, int source) { return set(PROPERTY_TAIL, tail, time, source); }
    public boolean setLength(int length, int time, int source) { return set(PROPERTY_LENGTH, length, time, source); }
    public boolean setWidth(int width, int time, int source) { return set(PROPERTY_WIDTH, width, time, source); }
    public boolean setBlock(int block, int time, int source) { return set(PROPERTY_FREE_LINES, block, time, source); }
}
