/*
 * Agent that never leaves its current state, because transition() always returns currentState.
 */
package rescue.agents.test;

import rescue.agents.state.State;
import rescue.agents.state.StateAgent;

public class DummyAgent extends StateAgent {
	public DummyAgent () {
		super(126);
	}
	protected State transition () {
		return this.currentState;
	}
}
