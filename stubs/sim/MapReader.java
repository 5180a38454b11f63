// Stand-in for the simulation server: reads the small text map it runs.
package sim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rescuecore.HashMemory;
import rescuecore.RescueConstants;
import rescuecore.RescueObject;
import rescuecore.objects.Building;
import rescuecore.objects.Humanoid;
import rescuecore.objects.Node;
import rescuecore.objects.Road;

/**
   Reads a text map into a world memory, one object a line ('#' starts a comment):
   <pre>
   node ID X Y
   road ID HEAD TAIL WIDTH BLOCK
   building|refuge|firestation|ambulancecenter|policeoffice ID X Y SIZE FLOORS ENTRANCE FIERYNESS
   civilian|firebrigade|ambulanceteam|policeforce ID POSITION HP DAMAGE BURIEDNESS [WATER]
   </pre>
   A road's length is the distance between its nodes; a building is a square of SIZE around
   X,Y, its ground area SIZE squared in square metres (coordinates are millimetres). A node's
   edges are the roads ending at it and the buildings entered from it.
*/
public final class MapReader implements RescueConstants
{
    private static final Map<String, Integer> TYPES = new LinkedHashMap<String, Integer>();
    static {
        TYPES.put("node", TYPE_NODE);
        TYPES.put("road", TYPE_ROAD);
        TYPES.put("building", TYPE_BUILDING);
        TYPES.put("refuge", TYPE_REFUGE);
        TYPES.put("firestation", TYPE_FIRE_STATION);
        TYPES.put("ambulancecenter", TYPE_AMBULANCE_CENTER);
        TYPES.put("policeoffice", TYPE_POLICE_OFFICE);
        TYPES.put("civilian", TYPE_CIVILIAN);
        TYPES.put("firebrigade", TYPE_FIRE_BRIGADE);
        TYPES.put("ambulanceteam", TYPE_AMBULANCE_TEAM);
        TYPES.put("policeforce", TYPE_POLICE_FORCE);
    }

    private MapReader() {}

    public static HashMemory read(File file) throws IOException
    {
        HashMemory world = new HashMemory();
        Map<Integer, List<Integer>> edges = new LinkedHashMap<Integer, List<Integer>>();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.replaceAll("#.*", "").trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] f = line.split("\\s+");
                Integer type = TYPES.get(f[0]);
                if (type == null) {
                    throw new IOException("Unknown kind of object: " + line);
                }
                int[] v = new int[f.length - 1];
                for (int i = 1; i < f.length; ++i) {
                    v[i - 1] = Integer.parseInt(f[i]);
                }
                RescueObject o = RescueObject.create(type, v[0]);
                if (o instanceof Node) {
                    ((Node)o).setX(v[1], 0, SOURCE_UPDATE);
                    ((Node)o).setY(v[2], 0, SOURCE_UPDATE);
                    edges.put(v[0], new ArrayList<Integer>());
                }
                else if (o instanceof Road) {
                    Road r = (Road)o;
                    r.setHead(v[1], 0, SOURCE_UPDATE);
                    r.setTail(v[2], 0, SOURCE_UPDATE);
                    r.setWidth(v[3], 0, SOURCE_UPDATE);
                    r.setBlock(v[4], 0, SOURCE_UPDATE);
                    r.setLength((int)Math.round(world.getDistance(world.lookup(v[1]), world.lookup(v[2]))), 0, SOURCE_UPDATE);
                    edges.get(v[1]).add(v[0]);
                    edges.get(v[2]).add(v[0]);
                }
                else if (o instanceof Building) {
                    Building b = (Building)o;
                    int x = v[1], y = v[2], half = v[3] / 2;
                    b.setX(x, 0, SOURCE_UPDATE);
                    b.setY(y, 0, SOURCE_UPDATE);
                    b.setApexes(new int[] {x - half, y - half, x + half, y - half, x + half, y + half, x - half, y + half}, 0, SOURCE_UPDATE);
                    int ground = (int)((long)v[3] * v[3] / 1000000);
                    b.setGroundArea(ground, 0, SOURCE_UPDATE);
                    b.setTotalArea(ground * v[4], 0, SOURCE_UPDATE);
                    b.setEntrances(new int[] {v[5]}, 0, SOURCE_UPDATE);
                    b.setFieryness(v[6], 0, SOURCE_UPDATE);
                    edges.get(v[5]).add(v[0]);
                }
                else {
                    Humanoid h = (Humanoid)o;
                    h.setPosition(v[1], 0, SOURCE_UPDATE);
                    h.setPositionExtra(0, 0, SOURCE_UPDATE);
                    h.setHP(v[2], 0, SOURCE_UPDATE);
                    h.setDamage(v[3], 0, SOURCE_UPDATE);
                    h.setBuriedness(v[4], 0, SOURCE_UPDATE);
                    h.setWaterQuantity(v.length > 5 ? v[5] : 0, 0, SOURCE_UPDATE);
                }
                world.update(o, 0, SOURCE_UPDATE);
            }
        }
        for (Map.Entry<Integer, List<Integer>> e : edges.entrySet()) {
            int[] ids = new int[e.getValue().size()];
            for (int i = 0; i < ids.length; ++i) {
                ids[i] = e.getValue().get(i);
            }
            ((Node)world.lookup(e.getKey())).setEdges(ids, 0, SOURCE_UPDATE);
        }
        return world;
    }
}
