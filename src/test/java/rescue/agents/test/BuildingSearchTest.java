// The building search the ambulance team and police force fall back on, as the server stand-in runs them.
package rescue.agents.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import rescue.agents.state.State;
import rescue.agents.state.StateAgent;
import rescue.comm.BuildingSearchedMessage;
import rescue.comm.PatrolAssignmentMessage;
import rescuecore.objects.Building;

/**
   The search plans paths to the buildings the agents listed from their first knowledge, which
   must be the very objects their memory holds and changes.
*/
public class BuildingSearchTest
{
    /** With nothing to rescue or clear, every building is searched, then the agent walks at random. */
    private void searchesThenWalks(StateAgent a, List<State> states) throws Exception
    {
        TeamSim t = new TeamSim();
        // With no one buried and no road blocked, searching is all that is left to do.
        t.unbury();
        t.unblock();
        t.s.connect(a);
        TeamSim.Ear ear = (TeamSim.Ear)t.s.connect(new TeamSim.Ear());
        t.steps(30);
        // Every building from 30 to 45 must be reported searched within 30 steps.
        for (int b = 30; b <= 45; ++b) {
            assertTrue(b + " searched", ear.heard.contains(a.getID() + " BUILDING_SEARCHED " + b));
        }
        int last = 0;
        for (int i = 0; i < states.size(); ++i) {
            if (states.get(i) instanceof SearchState) {
                last = i;
            }
        }
        // The last search state must come after the first state and within the first 20.
        assertTrue(last > 0 && last < 20);
        // After the search ends, the agent only walks at random.
        for (State s : states.subList(last + 1, states.size())) {
            assertTrue(s instanceof RandomWalkState);
        }
    }

    @Test
    public void ambulanceSearchesBuildingsThenWalksAtRandom() throws Exception
    {
        TeamSim.Doc d = new TeamSim.Doc();
        searchesThenWalks(d, d.states);
    }

    @Test
    public void policeSearchesBuildingsThenWalksAtRandom() throws Exception
    {
        TeamSim.Plod p = new TeamSim.Plod();
        searchesThenWalks(p, p.states);
    }

    /** @return The first building the ambulance enters when its center assigns a unit node 9. */
    private int firstBuilding(int unit) throws Exception
    {
        TeamSim t = new TeamSim();
        t.unbury();
        DrRopata d = (DrRopata)t.s.connect(new DrRopata());
        // The center (30) assigns the patrol centre node 9 to the given unit.
        d.receive(30, TeamSim.pack(new PatrolAssignmentMessage(unit, 9)));
        do {
            t.s.step();
        } while ((t.h(50).getPosition() == 30 || !t.w.lookup(t.h(50).getPosition()).isBuilding()) && t.s.getTime() < 20);
        return t.h(50).getPosition();
    }

    /** Building 45 is the nearest to node 9 and the farthest from the ambulance's start. */
    @Test
    public void ambulanceSearchesAroundItsAssignedPatrolCentre() throws Exception
    {
        assertEquals(45, firstBuilding(50));
        // The assignment for 51 is not the ambulance's own, so its search does not start near node
        // 9.
        assertNotEquals(45, firstBuilding(51));
    }

    @Test
    public void centerPassesOnBuildingsItsTeamsSearched() throws Exception
    {
        TeamSim t = new TeamSim();
        NotReallyTerriblyDummyAfterAllAmbulanceCenter c = new NotReallyTerriblyDummyAfterAllAmbulanceCenter();
        t.s.connect(c);
        TeamSim.Ear ear = (TeamSim.Ear)t.s.connect(new TeamSim.Ear());
        // The report comes from team 50, one of the center's own.
        c.receive(50, TeamSim.pack(new BuildingSearchedMessage((Building)t.w.lookup(44))));
        t.steps(8);
        assertTrue(ear.heard.contains("30 BUILDING_SEARCHED 44"));
    }
}
