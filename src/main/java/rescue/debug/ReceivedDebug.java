package rescue.debug;

import java.util.ArrayList;
import java.util.List;

import rescue.comm.Message;
import rescue.comm.MessageCache;

/**
   A record of who sent an agent what in one step, written to the debug log.
*/
public class ReceivedDebug
{
    private List entries = new ArrayList();

    /**
       Record a message from an agent, by the types of the messages packed in it.
       @param from The id of the sender.
       @param msg The packed message.
    */
    public void append(int from, byte[] msg)
    {
        // The messages are decoded only to name their types; nothing here acts on them.
        Message[] all = MessageCache.decode(msg);
        StringBuffer entry = new StringBuffer();
        // Each entry is the sender id followed by the type name of every message packed in the
        // buffer.
        entry.append(from).append(":");
        for (int i = 0; i < all.length; ++i) {
            entry.append(" ").append(MessageCache.getMessageTypeName(all[i].getType()));
        }
        entries.add(entry.toString());
    }

    /**
       Record a message from a civilian. Civilians do not use the packed format, so only the
       length is kept.
       @param from The id of the civilian.
       @param msg The message.
    */
    public void civilianAppend(int from, byte[] msg)
    {
        entries.add(from + ": civilian, " + msg.length + " bytes");
    }

    public String toString()
    {
        // The number of entries comes first, then the entries in arrival order.
        return "Received " + entries.size() + ": " + entries;
    }
}
