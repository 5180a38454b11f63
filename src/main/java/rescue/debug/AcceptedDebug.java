package rescue.debug;

/**
   Counts of the messages an agent accepted in one step, by kind, written to the debug log.
*/
public class AcceptedDebug
{
    /** The kinds, by index: the index given to inc. */
    private static final String[] NAMES = {"need rescue", "road clear request", "road update",
                                           "building update", "civilian update", "building searched"};

    private int[] counts;

    /**
       Construct an AcceptedDebug with starting counts.
       @param needRescue Need rescue messages (index 0).
       @param roadClear Road clear requests (index 1).
       @param roadUpdate Road updates (index 2).
       @param buildingUpdate Building updates (index 3).
       @param civilianUpdate Civilian updates (index 4).
       @param buildingSearched Building searched messages (index 5).
    */
    public AcceptedDebug(int needRescue, int roadClear, int roadUpdate, int buildingUpdate, int civilianUpdate, int buildingSearched)
    {
        // This order must match NAMES, because toString pairs the two by index.
        counts = new int[] {needRescue, roadClear, roadUpdate, buildingUpdate, civilianUpdate, buildingSearched};
    }

    /**
       Count one more accepted message of a kind.
       @param index The kind: 0 need rescue, 1 road clear request, 2 road update, 3 building
       update, 4 civilian update, 5 building searched.
    */
    public void inc(int index)
    {
        // An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        ++counts[index];
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer("Accepted:");
        for (int i = 0; i < counts.length; ++i) {
            // With one road update this prints "Accepted: need rescue=0, road clear request=0,
            // road update=1, ..." and so on.
            result.append(i == 0 ? " " : ", ").append(NAMES[i]).append("=").append(counts[i]);
        }
        return result.toString();
    }
}
