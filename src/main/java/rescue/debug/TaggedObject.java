package rescue.debug;

import rescuecore.RescueObject;

/**
   An object with a tag saying what it is to the agent, written to the debug log.
*/
public class TaggedObject
{
    private RescueObject object;
    private String tag;

    /**
       Construct a TaggedObject.
       @param object The object, or null.
       @param tag The tag.
    */
    public TaggedObject(RescueObject object, String tag)
    {
        this.object = object;
        this.tag = tag;
    }

    public String toString()
    {
        // A null object prints as "null" after the tag.
        return tag + ": " + object;
    }
}
