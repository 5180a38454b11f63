// The stand-in agent as the server stand-in runs it on the sample map.
package rescue.agents.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DummyAgentTest
{
    @Test
    public void takesEveryAgentAndCenterAndSendsNoCommand() throws Exception
    {
        TeamSim t = new TeamSim();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer catches whatever the server prints; the later check that it stays empty is
        // how the test confirms that no command was sent.
        t.s.setOutput(new PrintStream(out, true));
        int ids = 0;
        for (int i = 0; i < 9; ++i) {
            ids += t.s.connect(new DummyAgent()).getID();
        }
        // The nine connections get the IDs of the map's nine agents and centers, checked here by
        // their sum.
        assertEquals(30 + 34 + 38 + 50 + 51 + 52 + 53 + 54 + 55, ids);
        t.steps(10);
        assertEquals("", out.toString());
    }
}
