package rescue.debug;

import java.util.List;

/**
   A list of targets in priority order, written to the debug log with their ranks.
*/
public class PriorityList
{
    private List targets;

    /**
       Construct a PriorityList.
       @param targets The targets, best first.
    */
    public PriorityList(List targets)
    {
        this.targets = targets;
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer("Priorities:");
        for (int i = 0; i < targets.size(); ++i) {
            // Ranks start at 1, giving "Priorities: 1. a, 2. b"; an empty list prints only
            // "Priorities:".
            result.append(i == 0 ? " " : ", ").append(i + 1).append(". ").append(targets.get(i));
        }
        return result.toString();
    }
}
