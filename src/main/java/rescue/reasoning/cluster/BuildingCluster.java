package rescue.reasoning.cluster;

import java.util.ArrayList;

import rescue.maptools.RoadSegment;

import rescuecore.RescueConstants;
import rescuecore.objects.Building;

/**
   A representation of a cluster of buildings.
*/
public class BuildingCluster implements RescueConstants {
    private Building[] refuges;
    private ArrayList blockages = new ArrayList();
    private ArrayList buildings;
    private RoadSegment[] roads;
    private boolean hasStation;
    private boolean burning;
    private int pUnburnt;
    private int floorArea;

    /**
       Construct an empty BuildingCluster.
    */
    public BuildingCluster() {
	refuges = new Building[0];
	buildings = new ArrayList();
	roads = new RoadSegment[0];
	pUnburnt = 100;
	hasStation = false;
    }

    /**
       Add a Building to the Cluster.
       @param b A building.
    */
    public void addBuilding(Building b) {
	// Each refuge is appended to a copy of the array that is one element longer, so getRefuges
	// hands back an array that later additions will not change.
	if (b.getType() == TYPE_REFUGE) {
	    Building[] temp = new Building[refuges.length+1];
	    for (int i = 0; i < refuges.length; ++i) {
		temp[i] = refuges[i];
	    }
	    temp[temp.length-1] = b;
	    refuges = temp;
	}
	// Mask of the station building types.
	if ((b.getType() & 0x22e) > 0) hasStation = true;
	// floorArea only grows here; no method ever takes a building's area away.
	floorArea += b.getTotalArea();
	buildings.add(b);
    }

    /**
       Set the RoadSegments in the block.
       @param rs Array of RoadSegments.
    */
    public void setRoads(RoadSegment[] rs) {
	roads = rs;
    }

    /**
       Get the RoadSegments in this block.
       @return Array of RoadSegments.
    */
    public RoadSegment[] getRoads() {
	return roads;
    }

    /**
       Check whether this cluster is burning.
       @return True if any buildings are burning, false otherwise.
    */
    public boolean isBurning() {
	return burning;
    }

    /**
       Refresh the burning state of this cluster from the fire state of its buildings.
    */
    public void updateBurning() {
	// Stops at the first building on fire; burning is false only when no building is on fire,
	// which includes an empty cluster.
	for (int i = 0; i < buildings.size(); ++i) {
	    Building r = (Building)buildings.get(i);
	    if (r.isOnFire()) {
		burning = true;
		return;
	    }
	}
	burning = false;
    }

    /**
       Get the total area of buildings.
       @return Total floor area.
    */
    public int getFloorArea() {
	return floorArea;
    }

    /**
       Find out if there is a refuge in this cluster.
       @return True iff this block has a refuge.
    */
    public boolean hasRefuge() {
	return refuges.length > 0;
    }

    /**
       Find out if there is a station in this cluster.
       @return True iff a station building was added to this cluster.
    */
    public boolean hasStation() {
	return hasStation;
    }

    /**
       Get the first refuge in this block.
       @return Some refuge, or null if none exist.
    */
    public Building getRefuge() {
	if (refuges.length == 0) return null;
	return refuges[0];
    }

    /**
       Return the list of all refuges in this block.
       @return An array of the refuges in this block.
    */
    public Building[] getRefuges() {
	return refuges;
    }

    /**
       Return whether this block is totally blocked.
       @return True if there is more than one blockage.
    */
    public boolean isBlocked(){
	// A single blockage does not count; the block is only reported as blocked from two blockages
	// up.
	return blockages.size() > 1;
    }

    /**
       Return the list of blockages in this block.
       @return A List of blockages.
    */
    public ArrayList getBlockages() {
	return blockages;
    }

    /**
       Return the list of buildings in the cluster.
       @return List of buildings.
    */
    public ArrayList getBuildings() {
	return buildings;
    }
}
