/*
 * Checks MessageCache, which queues messages, packs them into byte buffers of a given size and
 * decodes a buffer back into messages. Packing sorts the queue into one block per message type,
 * sends what fits and keeps the rest queued for the next pack call. A newer update about the same
 * object replaces the queued older one, but an older update added later does not. Decoding returns
 * messages in type order with their fields intact, even when one type holds more than 127
 * messages.
 */
package rescue.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.objects.Building;
import rescuecore.objects.Humanoid;
import rescuecore.objects.Road;

public class MessageCacheTest implements RescueConstants
{
    /**
     * A road whose blockage is set as sensed at the given time; the tests pass that same time to
     * addRoadUpdate.
     */
    private static Road road(int id, int block, int time)
    {
        Road r = (Road)RescueObject.create(TYPE_ROAD, id);
        r.setBlock(block, time, SOURCE_SENSE);
        return r;
    }

    @Test
    public void everyTypePacksAndDecodesToEqualFields()
    {
        Humanoid h = (Humanoid)RescueObject.create(TYPE_CIVILIAN, 10);
        h.setPosition(20, 7, SOURCE_SENSE);
        h.setBuriedness(30, 7, SOURCE_SENSE);
        h.setDamage(40, 7, SOURCE_SENSE);
        h.setHP(5000, 7, SOURCE_SENSE);
        Building b = (Building)RescueObject.create(TYPE_BUILDING, 11);
        b.setFieryness(2, 7, SOURCE_SENSE);
        Road r = road(12, 70000, 7);
        MessageCache cache = new MessageCache();
        // Added out of type order: pack sorts them into one block per type.
        cache.addMessage(new PatrolAssignmentMessage(13, 14));
        cache.addBuildingSearched(b);
        cache.addCivilianUpdate(h, 7);
        cache.addBuildingUpdate(b, 7);
        cache.addRoadUpdate(r, 7);
        cache.addRequestRoadClear(r);
        cache.addNeedRescue(h, 8);
        cache.addMessage(new DigThisGuyOutMessage(h));

        // One 256-byte buffer holds all eight messages, and packing leaves the cache empty.
        byte[][] out = cache.pack(256);
        assertEquals(1, out.length);
        assertFalse(cache.hasMessages());
        Message[] m = MessageCache.decode(out[0]);
        assertEquals(8, m.length);
        // Types come back numbered 0 to 7, DigThisGuyOut first and PatrolAssignment last, whatever
        // order they were added in.
        for (int i = 0; i < 8; ++i) {
            assertEquals(i, m[i].getType());
        }
        DigThisGuyOutMessage d = (DigThisGuyOutMessage)m[0];
        assertEquals(10, d.getID());
        assertEquals(20, d.getPosition());
        assertEquals(7, d.getTime());
        NeedRescueMessage n = (NeedRescueMessage)m[1];
        assertEquals(10, n.getID());
        assertEquals(20, n.getPosition());
        assertEquals(30, n.getBuriedness());
        // The rescue request carries the time 8 given to addNeedRescue, not the time 7 stamped on
        // the civilian's fields.
        assertEquals(8, n.getTime());
        assertEquals(12, ((NeedRoadClearedMessage)m[2]).getID());
        RoadUpdateMessage u = (RoadUpdateMessage)m[3];
        assertEquals(12, u.getID());
        assertEquals(70000, u.getBlock());
        assertEquals(7, u.getTime());
        BuildingUpdateMessage bu = (BuildingUpdateMessage)m[4];
        assertEquals(11, bu.getID());
        assertEquals(2, bu.getFieryness());
        assertEquals(7, bu.getTime());
        HumanoidUpdateMessage hu = (HumanoidUpdateMessage)m[5];
        assertEquals(10, hu.getID());
        assertEquals(20, hu.getPosition());
        assertEquals(30, hu.getBuriedness());
        assertEquals(40, hu.getDamage());
        assertEquals(5000, hu.getHP());
        assertEquals(7, hu.getTime());
        assertEquals(11, ((BuildingSearchedMessage)m[6]).getID());
        PatrolAssignmentMessage p = (PatrolAssignmentMessage)m[7];
        assertEquals(13, p.getUnitID());
        assertEquals(14, p.getPatrolCenter());
    }

    @Test
    public void newerUpdateSupersedesButOlderDoesNot()
    {
        MessageCache cache = new MessageCache();
        cache.addRoadUpdate(road(1, 5, 3), 3);
        // Same road, time 6 after time 3: the queued entry is replaced, so road 1 goes out once,
        // with block 0.
        cache.addRoadUpdate(road(1, 0, 6), 6);
        cache.addRoadUpdate(road(2, 9, 4), 4); // another road is kept
        Message[] m = MessageCache.decode(cache.pack(256)[0]);
        // Two messages: road 1's newer one first, then road 2's.
        assertEquals(2, m.length);
        assertEquals(0, ((RoadUpdateMessage)m[0]).getBlock());
        assertEquals(2, ((RoadUpdateMessage)m[1]).getID());

        // An older update added after a newer one replaces nothing: both stay.
        cache.addRoadUpdate(road(1, 0, 6), 6);
        // The pack above emptied the cache, so these two are the only road-1 updates queued, and
        // both come out.
        cache.addRoadUpdate(road(1, 5, 3), 3);
        assertEquals(2, MessageCache.decode(cache.pack(256)[0]).length);
    }

    @Test
    public void messageThatDoesNotFitStaysCached()
    {
        MessageCache cache = new MessageCache();
        cache.addRoadUpdate(road(1, 5, 3), 3);
        cache.addRoadUpdate(road(2, 5, 3), 3);
        // 10 bytes each: the first takes 12 with its header, the second needs 10 + 2 more.
        byte[][] out = cache.pack(16, 1);
        assertEquals(1, out.length);
        assertEquals(1, ((RoadUpdateMessage)MessageCache.decode(out[0])[0]).getID());
        assertTrue(cache.hasMessages());
        // The next call sends the leftover road 2 on its own.
        out = cache.pack(16);
        assertEquals(1, out.length);
        Message[] m = MessageCache.decode(out[0]);
        assertEquals(1, m.length);
        assertEquals(2, ((RoadUpdateMessage)m[0]).getID());
    }

    @Test
    public void aTypeWithMoreThan127MessagesInOneBufferDecodesWhole()
    {
        MessageCache cache = new MessageCache();
        // 200 searched-building messages of one type, more than a signed byte can count.
        for (int id = 1; id <= 200; ++id) {
            cache.addBuildingSearched((Building)RescueObject.create(TYPE_BUILDING, id));
        }
        cache.addRequestRoadClear(road(300, 0, 0));
        Message[] m = MessageCache.decode(cache.pack(1024)[0]);
        assertEquals(201, m.length);
        // The road-clear request has the lower type and decodes first; the searched buildings
        // follow in the order added, ending with 200.
        assertEquals(300, ((NeedRoadClearedMessage)m[0]).getID());
        assertEquals(200, ((BuildingSearchedMessage)m[200]).getID());
    }
}
