// Stand-in for the agent library's map viewer (rescuecore.view), written from its callers in this project.
package rescuecore.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

/**
   Draws a ConvexHull in a colour, with the name of its layer beside it.
*/
public class ConvexHullRenderer
{
    public static final ConvexHullRenderer RED = new ConvexHullRenderer(Color.RED);

    private final Color colour;

    private ConvexHullRenderer(Color colour)
    {
        this.colour = colour;
    }

    void render(Object object, String name, Graphics2D g, Map map)
    {
        List<int[]> points = ((ConvexHull)object).getPoints();
        int[] xs = new int[points.size()];
        int[] ys = new int[points.size()];
        for (int i = 0; i < xs.length; ++i) {
            xs[i] = map.screenX(points.get(i)[0]);
            ys[i] = map.screenY(points.get(i)[1]);
        }
        g.setColor(colour);
        g.drawPolygon(xs, ys, xs.length);
        if (xs.length > 0) {
            g.drawString(name, xs[0] + 4, ys[0] - 4);
        }
    }
}
