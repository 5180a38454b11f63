package rescue.debug;

import java.util.Collection;

/**
   A named collection of targets, written to the debug log.
*/
public class TargetList
{
    private Collection targets;
    private String name;

    /**
       Construct a TargetList.
       @param targets The targets.
       @param name The name the targets are logged under.
    */
    public TargetList(Collection targets, String name)
    {
        this.targets = targets;
        this.name = name;
    }

    public String toString()
    {
        // The size is shown before the targets.
        return name + " (" + targets.size() + "): " + targets;
    }
}
