// Stand-in for the agent library (rescuecore), written from its callers in this project.
package rescuecore;

/**
   Thrown when an object is asked for a property its kind does not have.
*/
public class UnknownPropertyException extends Exception
{
    public UnknownPropertyException(RescueObject o, int property)
    {
        super(o + " has no property " + property);
    }
}
