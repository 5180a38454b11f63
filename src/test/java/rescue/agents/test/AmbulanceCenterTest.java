// The ambulance center's jobs as the server stand-in runs it on the sample map.
package rescue.agents.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import rescue.comm.HumanoidUpdateMessage;
import rescue.comm.NeedRescueMessage;
import rescue.comm.RoadUpdateMessage;

public class AmbulanceCenterTest
{
    private TeamSim t;
    private NotReallyTerriblyDummyAfterAllAmbulanceCenter c;
    private TeamSim.Ear ear;

    /**
     * Each test calls this first, since the fields are set only here; a new TeamSim per test keeps
     * one test's messages and state out of the next, and the listener is connected after the
     * center.
     */
    private void start() throws Exception
    {
        t = new TeamSim();
        c = (NotReallyTerriblyDummyAfterAllAmbulanceCenter)t.s.connect(new NotReallyTerriblyDummyAfterAllAmbulanceCenter());
        ear = (TeamSim.Ear)t.s.connect(new TeamSim.Ear());
    }

    @Test
    public void sendsEachAmbulanceTeamAPatrolAssignmentAtStep5() throws Exception
    {
        start();
        // Five steps pass with nothing heard from id 30; the patrol assignments must appear only
        // once the sixth step runs.
        t.steps(5);
        assertFalse(ear.from(30));
        t.steps(1);
        assertTrue(ear.heard.containsAll(Arrays.asList("30 PATROL_ASSIGNMENT 50", "30 PATROL_ASSIGNMENT 51")));
        assertFalse(ear.heard.contains("30 PATROL_ASSIGNMENT 52"));
    }

    /** Road 21 and civilian 63 lie out of its sight; police force 52 is not one of its teams. */
    @Test
    public void passesOnWhatItsOwnTeamsReport() throws Exception
    {
        start();
        // Road 21 gets a blockage so its report has something to pass on; hearing no ROAD_UPDATE
        // 21 then shows that the sender is filtered out, not that the report was empty.
        t.road(21).setBlock(6000, 0, 2);
        // Reports go straight into the center before any step, and the six steps that follow reach
        // the step at which the assignments above first appear.
        c.receive(52, TeamSim.pack(new RoadUpdateMessage(t.road(21), 1)));
        c.receive(50, TeamSim.pack(new HumanoidUpdateMessage(t.h(63), 0)));
        t.steps(6);
        assertTrue(ear.heard.contains("30 CIVILIAN_UPDATE 63"));
        assertFalse(ear.heard.contains("30 ROAD_UPDATE 21"));
    }

    /** A team's call for civilian 63 goes out once as itself, not again as the center's update. */
    @Test
    public void relaysARescueCallOnlyAsTheCall() throws Exception
    {
        start();
        c.receive(50, TeamSim.pack(new NeedRescueMessage(t.h(63), 1)));
        t.steps(6);
        assertTrue(ear.heard.contains("30 NEED_RESCUE 63"));
        assertFalse(ear.heard.contains("30 CIVILIAN_UPDATE 63"));
    }

    /** It sees civilian 60 buried and hurt from where it stands. */
    @Test
    public void tellsTeamsToDigOutBuriedCivilianItKnowsOf() throws Exception
    {
        start();
        t.steps(6);
        assertTrue(ear.heard.contains("30 DIG_THIS_GUY_OUT 60"));
    }

    @Test
    public void sendsNothingWithFewerThanTwoOfATeamKind() throws Exception
    {
        // A copy of the sample map is written without the line that starts firebrigade 55, and a
        // fresh Server is built on it, since TeamSim is not used here.
        File map = File.createTempFile("one-brigade", ".map");
        map.deleteOnExit();
        Files.write(map.toPath(), Files.readAllLines(new File("stubs/sim/sample.map").toPath()).stream()
                    .filter(l -> !l.startsWith("firebrigade 55")).toList());
        sim.Server s = new sim.Server(sim.MapReader.read(map));
        s.setOutput(null);
        s.connect(new NotReallyTerriblyDummyAfterAllAmbulanceCenter());
        TeamSim.Ear e = (TeamSim.Ear)s.connect(new TeamSim.Ear());
        // Eight steps run two past the sixth, where the other tests hear the center, so silence
        // here is not just an early check.
        for (int i = 0; i < 8; ++i) {
            s.step();
        }
        // Not even the patrol assignments for 50 and 51 may go out.
        assertEquals(0, e.heard.size());
    }
}
