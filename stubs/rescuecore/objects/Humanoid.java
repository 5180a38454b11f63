// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore.objects;

import rescuecore.RescueObject;

/**
   A person: a civilian or a platoon agent. Its position is the id of the node, road or building
   it is in, or of the ambulance carrying it; the position extra is its distance along a road.
*/
public class Humanoid extends RescueObject
{
    public Humanoid(int id, int type)
    {
        super(id, type, PROPERTY_POSITION, PROPERTY_POSITION_EXTRA, PROPERTY_HP, PROPERTY_DAMAGE,
              PROPERTY_BURIEDNESS, PROPERTY_WATER_QUANTITY);
    }

    public int getPosition() { return get(PROPERTY_POSITION); }
    public int getPositionExtra() { return get(PROPERTY_POSITION_EXTRA); }
    public int getHP() { return get(PROPERTY_HP); }
    public int getDamage() { return get(PROPERTY_DAMAGE); }
    public int getBuriedness() { return get(PROPERTY_BURIEDNESS); }
    public int getWaterQuantity() { return get(PROPERTY_WATER_QUANTITY); }

    public boolean isBuried() { return getBuriedness() > 0; }
    public boolean isAlive() { return getHP() > 0; }
    public boolean isDamaged() { return getDamage() > 0; }

    public boolean setPosition(int position, int time, int source) { return set(PROPERTY_POSITION, position, time, source); }
    public boolean setPositionExtra(int extra, int time, int source) { return set(PROPERTY_POSITION_EXTRA, extra, time, source); }
    public boolean setHP(int hp, int time, int source) { return set(PROPERTY_HP, hp, time, source); }
    public boolean setDamage(int damage, int time, int source) { return set(PROPERTY_DAMAGE, damage, time, source); }
    public boolean setBuriedness(int buriedness, int time, int source) { return set(PROPERTY_BURIEDNESS, buriedness, time, source); }
    public boolean setWaterQuantity(int water, int time, int source) { return set(PROPERTY_WATER_QUANTITY, water, time, source); }
}
