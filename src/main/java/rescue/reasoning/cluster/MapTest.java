/*
 * Reads a serialized Memory from a file named memory in the working directory and builds a cluster
 * graph from it. Each cluster is then shown as a red convex hull layer over the map in an 800 by
 * 600 window.
 */
package rescue.reasoning.cluster;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import javax.swing.JFrame;

import rescuecore.Memory;
import rescuecore.RescueObject;
import rescuecore.view.ConvexHull;
import rescuecore.view.ConvexHullRenderer;
import rescuecore.view.Layer;
import rescuecore.view.Map;

/**
   Simple demo class to create a Map test window and load a memory from file.
*/
public class MapTest {
    public static void main(String[] args) {
	try {
	    // The file must hold a single Memory object.
	    ObjectInputStream in = new ObjectInputStream(new FileInputStream("memory"));
	    Memory mem = (Memory)in.readObject();
	    in.close();
	    Map m = new Map(mem);
	    m.setMemory(mem);
	    MemoryGraph graph = new BasicClusterGraph(mem);
	    BuildingCluster[] clusters = graph.getClusters();
	    for (int i = 0; i < clusters.length; ++i) {
		ArrayList bs = clusters[i].getBuildings();
		RescueObject[] rs = new RescueObject[bs.size()];
		bs.toArray(rs);
		// The hull spans the cluster's buildings, and the layer is named by the cluster's index.
		ConvexHull hull = new ConvexHull(rs, mem);
		m.addLayer(Layer.createLayer(hull, ConvexHullRenderer.RED, "Cluster "+i));
	    }
	    JFrame f = new JFrame();
	    f.addWindowListener(new WindowAdapter() {
		    // Closing the window ends the whole program.
		    public void windowClosing(WindowEvent e) {System.exit(0);}
		});
	    f.setSize(800, 600);
	    f.setContentPane(m);
	    f.show();
	}
	catch (Exception e) {
	    // Any failure, from reading the file to building the view, is only printed.
	    e.printStackTrace();
	}
    }
}
