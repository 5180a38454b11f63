// The ambulance team's jobs as the server stand-in runs it on the sample map.
package rescue.agents.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rescue.comm.DigThisGuyOutMessage;
import rescue.comm.HumanoidUpdateMessage;
import rescuecore.objects.Humanoid;

public class DrRopataTest
{
    @Test
    public void digsOutBuriedDamagedCivilianAndUnloadsItAtRefuge() throws Exception
    {
        TeamSim t = new TeamSim();
        t.s.connect(new DrRopata());
        // Twenty steps must be enough for civilian 60 to be dug out and carried into refuge 45.
        t.steps(20);
        assertEquals(0, t.h(60).getBuriedness());
        assertEquals(45, t.h(60).getPosition());
    }

    @Test
    public void buriedAmbulanceAsksCenterForRescueAndIsDugOut() throws Exception
    {
        TeamSim t = new TeamSim();
        // Ambulance 51 is put on 36 and buried 3 deep, so it can only ask for help.
        t.h(51).setPosition(36, 0, 2);
        t.bury(51, 3);
        t.s.connect(new DrRopata());
        t.s.connect(new DrRopata());
        // The center is connected so that it can pass 51's request on to the other ambulance.
        t.s.connect(new NotReallyTerriblyDummyAfterAllAmbulanceCenter());
        TeamSim.Ear ear = (TeamSim.Ear)t.s.connect(new TeamSim.Ear());
        // The time bound stops the loop if 51 is never dug out.
        while (t.h(51).getBuriedness() > 0 && t.s.getTime() < 22) {
            t.s.step();
        }
        assertTrue(ear.heard.contains("51 NEED_RESCUE 51"));
        // The center 30 repeats the request under its own id.
        assertTrue(ear.heard.contains("30 NEED_RESCUE 51"));
        assertEquals(0, t.h(51).getBuriedness());
    }

    @Test
    public void damagedAmbulanceHeadsForRefugeBeforeRescuing() throws Exception
    {
        TeamSim t = new TeamSim();
        // Damage 5 sends ambulance 50 to the refuge first. At arrival, 60 must still be buried 5
        // deep.
        t.h(50).setDamage(5, 0, 2);
        t.s.connect(new DrRopata());
        while (t.h(50).getPosition() != 45 && t.s.getTime() < 10) {
            t.s.step();
        }
        assertEquals(45, t.h(50).getPosition());
        assertEquals(5, t.h(60).getBuriedness());
        while (t.h(60).getBuriedness() == 5 && t.s.getTime() < 20) {
            t.s.step();
        }
        assertTrue(t.h(60).getBuriedness() < 5);
    }

    /** Civilian 60, hurt 10 a step with 20 HP left, is expected to die before it is dug out. */
    @Test
    public void leavesCivilianExpectedToDie() throws Exception
    {
        TeamSim t = new TeamSim();
        t.h(60).setHP(20, 0, 2);
        t.s.connect(new DrRopata());
        t.steps(12);
        assertEquals(5, t.h(60).getBuriedness());
    }

    /** An order heard while carrying civilian 60 waits until 60 is at the refuge. */
    @Test
    public void keepsCarriedCivilianWhenOrderedElsewhere() throws Exception
    {
        TeamSim t = new TeamSim();
        DrRopata d = (DrRopata)t.s.connect(new DrRopata());
        // A position of 50 means civilian 60 is loaded in ambulance 50.
        while (t.h(60).getPosition() != 50 && t.s.getTime() < 15) {
            t.s.step();
        }
        d.receive(30, digOut63(t));
        t.steps(5);
        assertEquals(45, t.h(60).getPosition());
    }

    /** Civilian 63 is buried but unhurt: the team leaves it unless its center orders it out. */
    @Test
    public void digsOutWhomItsCenterOrdersOnly() throws Exception
    {
        // An order from 34 is ignored, so 63 stays buried 3 deep. The same order from 30 has 63
        // dug out and taken to refuge 45.
        assertEquals(3, orderedOut(34).getBuriedness());
        Humanoid c = orderedOut(30);
        assertEquals(0, c.getBuriedness());
        assertEquals(45, c.getPosition());
    }

    private Humanoid orderedOut(int from) throws Exception
    {
        TeamSim t = new TeamSim();
        // The order arrives before the first step.
        t.s.connect(new DrRopata()).receive(from, digOut63(t));
        t.steps(16);
        return t.h(63);
    }

    /** The order to dig out civilian 63 with its state, as a center passes both on. */
    private static byte[] digOut63(TeamSim t)
    {
        return TeamSim.pack(new DigThisGuyOutMessage(t.h(63)), new HumanoidUpdateMessage(t.h(63), 0));
    }
}
