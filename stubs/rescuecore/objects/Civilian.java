// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore.objects;

/**
   A civilian: every object of type 232.
*/
public class Civilian extends Humanoid
{
    public Civilian(int id)
    {
        super(id, TYPE_CIVILIAN);
    }
}
