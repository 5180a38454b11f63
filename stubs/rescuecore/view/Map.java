// Stand-in for the agent library's map viewer (rescuecore.view), written from its callers in this project.
package rescuecore.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import rescuecore.Memory;
import rescuecore.RescueObject;
import rescuecore.objects.Building;
import rescuecore.objects.Node;
import rescuecore.objects.Road;

/**
   A component that draws the roads and buildings of a memory, scaled to fit, and its layers on
   top, in the order they were added.
*/
public class Map extends JComponent
{
    private static final int MARGIN = 20;

    private Memory memory;
    private final List<Layer> layers = new ArrayList<Layer>();
    private double scale;
    private int minX;
    private int minY;

    public Map(Memory memory)
    {
        this.memory = memory;
    }

    public void setMemory(Memory memory)
    {
        this.memory = memory;
        repaint();
    }

    public void addLayer(Layer layer)
    {
        layers.add(layer);
        repaint();
    }

    /** The screen x of a world x. */
    int screenX(int x)
    {
        return MARGIN + (int)Math.round((x - minX) * scale);
    }

    /** The screen y of a world y. */
    int screenY(int y)
    {
        return MARGIN + (int)Math.round((y - minY) * scale);
    }

    protected void paintComponent(Graphics graphics)
    {
        Graphics2D g = (Graphics2D)graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (memory == null) {
            return;
        }
        minX = memory.getMinX();
        minY = memory.getMinY();
        scale = Math.min((getWidth() - 2.0 * MARGIN) / Math.max(1, memory.getWidth()),
                         (getHeight() - 2.0 * MARGIN) / Math.max(1, memory.getHeight()));
        for (RescueObject o : memory.getAllObjects()) {
            if (o instanceof Road) {
                Road r = (Road)o;
                Node h = (Node)memory.lookup(r.getHead());
                Node t = (Node)memory.lookup(r.getTail());
                g.setColor(Color.GRAY);
                g.drawLine(screenX(h.getX()), screenY(h.getY()), screenX(t.getX()), screenY(t.getY()));
            }
            else if (o instanceof Building) {
                int[] apexes = ((Building)o).getApexes();
                int[] xs = new int[apexes.length / 2];
                int[] ys = new int[apexes.length / 2];
                for (int i = 0; i < xs.length; ++i) {
                    xs[i] = screenX(apexes[2 * i]);
                    ys[i] = screenY(apexes[2 * i + 1]);
                }
                g.setColor(Color.DARK_GRAY);
                g.drawPolygon(xs, ys, xs.length);
            }
        }
        for (Layer l : layers) {
            l.paint(g, this);
        }
    }
}
