// Stand-in for the agent library's map viewer (rescuecore.view), written from its callers in this project.
package rescuecore.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import rescuecore.Memory;
import rescuecore.RescueObject;

/**
   The convex hull of the places of some objects, anticlockwise with y pointing up.
*/
public class ConvexHull
{
    private final List<int[]> points = new ArrayList<int[]>();

    public ConvexHull(RescueObject[] objects, Memory memory)
    {
        int[][] ps = new int[objects.length][];
        for (int i = 0; i < objects.length; ++i) {
            ps[i] = memory.getXY(objects[i]);
        }
        if (ps.length < 3) {
            points.addAll(Arrays.asList(ps));
            return;
        }
        Arrays.sort(ps, Comparator.<int[]>comparingInt(p -> p[0]).thenComparingInt(p -> p[1]));
        // Lower then upper chain: each point drops the last ones that do not turn left.
        for (int pass = 0; pass < 2; ++pass) {
            int start = points.size();
            for (int i = 0; i < ps.length; ++i) {
                int[] p = ps[pass == 0 ? i : ps.length - 1 - i];
                while (points.size() >= start + 2
                       && cross(points.get(points.size() - 2), points.get(points.size() - 1), p) <= 0) {
                    points.remove(points.size() - 1);
                }
                points.add(p);
            }
            points.remove(points.size() - 1);
        }
    }

    private static long cross(int[] o, int[] a, int[] b)
    {
        return (long)(a[0] - o[0]) * (b[1] - o[1]) - (long)(a[1] - o[1]) * (b[0] - o[0]);
    }

    /** The corners of the hull in world coordinates. */
    List<int[]> getPoints()
    {
        return points;
    }
}
