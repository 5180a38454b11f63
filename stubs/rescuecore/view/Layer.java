// Stand-in for the agent library's map viewer (rescuecore.view), written from its callers in this project.
package rescuecore.view;

import java.awt.Graphics2D;

/**
   Something drawn on a Map by a renderer, with a name.
*/
public class Layer
{
    private final Object object;
    private final ConvexHullRenderer renderer;
    private final String name;

    private Layer(Object object, ConvexHullRenderer renderer, String name)
    {
        this.object = object;
        this.renderer = renderer;
        this.name = name;
    }

    public static Layer createLayer(Object object, ConvexHullRenderer renderer, String name)
    {
        return new Layer(object, renderer, name);
    }

    void paint(Graphics2D g, Map map)
    {
        renderer.render(object, name, g, map);
    }
}
