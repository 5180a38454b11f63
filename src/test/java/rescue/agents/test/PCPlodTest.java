// The police force's jobs as the server stand-in runs it on the sample map.
package rescue.agents.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rescue.agents.state.State;
import rescue.comm.HumanoidUpdateMessage;
import rescue.comm.Message;
import rescue.comm.NeedRoadClearedMessage;
import rescue.comm.PatrolAssignmentMessage;
import rescue.comm.RoadUpdateMessage;

public class PCPlodTest
{
    @Test
    public void clearsRoadWithNoFreeLines() throws Exception
    {
        TeamSim t = new TeamSim();
        t.s.connect(new PCPlod());
        t.steps(10);
        // Road 17 has no free lines, yet it must be cleared within ten steps.
        assertEquals(0, t.block(17));
    }

    /**
       Road 21 is blocked across its width too, far from the police office where road 17 is.
       @return Road 17's blockage when road 21's first falls.
    */
    private int road17When21Falls(int from, Message... told) throws Exception
    {
        TeamSim t = new TeamSim();
        // A block of 6000 closes road 21 across its width.
        t.road(21).setBlock(6000, 0, 2);
        PCPlod p = (PCPlod)t.s.connect(new PCPlod());
        // The messages come before the first step. The sender decides whether they count.
        p.receive(from, TeamSim.pack(told));
        // The time bound stops the loop if road 21 is never cleared.
        while (t.block(21) == 6000 && t.s.getTime() < 30) {
            t.s.step();
        }
        return t.block(17);
    }

    @Test
    public void clearsRoadsRequestedByItsOfficeFirst() throws Exception
    {
        TeamSim t = new TeamSim();
        NeedRoadClearedMessage ask = new NeedRoadClearedMessage(t.road(21));
        // A request from office 34 sends the force to 21 first, so 17 is still blocked. The same
        // request from agent 53 is ignored, and 17 is cleared first.
        assertTrue(road17When21Falls(34, ask) > 0);
        assertEquals(0, road17When21Falls(53, ask));
    }

    @Test
    public void clearsKnownBlockagesNearItsPatrolCentreFirst() throws Exception
    {
        TeamSim t = new TeamSim();
        t.road(21).setBlock(6000, 0, 2);
        RoadUpdateMessage seen = new RoadUpdateMessage(t.road(21), 1);
        // Only the assignment naming 52 moves this force's patrol centre to node 9, near road 21.
        assertTrue(road17When21Falls(34, seen, new PatrolAssignmentMessage(52, 9)) > 0);
        assertEquals(0, road17When21Falls(34, seen, new PatrolAssignmentMessage(53, 9)));
    }

    /** @return The state the police force picks last with no blockages, told of civilian 63 or not. */
    private State lastState(boolean told) throws Exception
    {
        TeamSim t = new TeamSim();
        // This clears roads 13 and 17, so nothing is left to clear.
        t.unblock();
        TeamSim.Plod p = (TeamSim.Plod)t.s.connect(new TeamSim.Plod());
        if (told) {
            // Being told 63 is buried gives the force a civilian to check on.
            p.receive(34, TeamSim.pack(new HumanoidUpdateMessage(t.h(63), 0)));
        }
        else {
            // With every civilian unburied there is no one to check on.
            t.unbury();
        }
        t.steps(20);
        return p.states.get(p.states.size() - 1);
    }

    @Test
    public void withNothingToClearChecksOnBuriedCiviliansElseWalksAtRandom() throws Exception
    {
        assertTrue(lastState(true) instanceof CheckCiviliansState);
        assertTrue(lastState(false) instanceof RandomWalkState);
    }
}
