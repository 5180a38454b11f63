package rescue.agents.state;

import rescuecore.commands.Command;

/**
   A state of a StateAgent: what it is doing, whether that is done, and the command that does
   it this step.
*/
public interface State
{
    /**
       Calculate whether this state has completed.
       @return 0 when complete, -1 while still working, another code for the state's own outcomes.
    */
    int complete();

    /**
       Get the command that carries this state on, or null for none.
       @return The command to send this step.
    */
    Command execute();

    /**
       Get the time step by which this state is expected to end.
       @return The end time.
    */
    int endTime();

    /**
       Get the time this state started.
       @return The start time.
    */
    int startTime();
}
