package rescue.agents.test;

import java.util.Comparator;

import rescuecore.RescueConstants;
import rescuecore.UnknownPropertyException;
import rescuecore.objects.Humanoid;

/**
   The CivilianSorter defines a comparator for Humanoid objects used by agents to decide in which order to pull out buried civilians.
 */
public class CivilianSorter implements Comparator, RescueConstants {
    private int timestep;
    private int numAmbulanceTeams;

    /**
       Set the number of ambulance teams allocated to this sorter.
       @param teams The number of ambulance teams.
    */
    public void setTeams(int teams) {
	numAmbulanceTeams = teams;
    }

    /**
       Set the current timestep.
       @param timestep The current timestep.
    */
    public void setTimestep(int timestep) {
	this.timestep = timestep;
    }

    /**
     * Negative results put h1 first: agents before civilians, then the more urgent by expected
     * damage, then the more buried.
     */
    public int compare(Object o1, Object o2) {
	Humanoid h1 = (Humanoid)o1;
	Humanoid h2 = (Humanoid)o2;
	// Agents get a higher priority.
	if (h1.isCivilian() && !h2.isCivilian()) {
	    return 1;
	}
	if (!h1.isCivilian() && h2.isCivilian()) {
	    return -1;
	}
	int h1damage = h1.getDamage();
	int h1hp = h1.getHP();
	int h2damage = h2.getDamage();
	int h2hp = h2.getHP();
	try {
	    boolean known1 = h1.isPropertyValueKnown(PROPERTY_DAMAGE) && h1.isPropertyValueKnown(PROPERTY_HP);
	    boolean known2 = h2.isPropertyValueKnown(PROPERTY_DAMAGE) && h2.isPropertyValueKnown(PROPERTY_HP);
	    if (known1 && known2) {
		// Use damage with time since last update to figure out who will probably die first.
		int timeSinceLastUpdate1 = timestep-h1.getLastPropertyUpdate(PROPERTY_DAMAGE);
		int timeSinceLastUpdate2 = timestep-h2.getLastPropertyUpdate(PROPERTY_DAMAGE);
		// Damage grows with the square of staleness; for example, damage 20 last updated 100 steps
		// ago gives 20 + 10000 * 0.001 = 30.
		int expectedDamage1 = (int)(h1damage+Math.pow(timeSinceLastUpdate1, 2)*0.001);
		int expectedDamage2 = (int)(h2damage+Math.pow(timeSinceLastUpdate2, 2)*0.001);
		// Higher expected damage sorts first; timestep must be set each step or staleness is
		// measured from an old step.
		return expectedDamage2-expectedDamage1;
	    }
	    // A humanoid with known values ranks ahead of one with unknown values.
	    if (known1) {
		return -1;
	    }
	    if (known2) {
		return 1;
	    }
	}
	catch (UnknownPropertyException e) {
	    // If a property cannot be read, the comparison falls back to buriedness.
	    e.printStackTrace();
	}
	System.out.println("Here");
	// Neither has known HP/damage information, so compare by buriedness.
	return h2.getBuriedness()-h1.getBuriedness();
    }
}
