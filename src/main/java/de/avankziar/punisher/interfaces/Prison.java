/*
 * Describes a prison as a box between two corner locations. It also holds an entry point, an exit
 * point, a server name and a list of block locations. All known prisons live in the static
 * AllPrison list, maintained by addPrison and removePrison. Both getPrison lookups scan that list
 * in insertion order and return the first match, or null.
 */
package main.java.de.avankziar.punisher.interfaces;

import java.util.ArrayList;

import org.bukkit.Location;

public class Prison
{
	private int id;
	private Location one;
	private Location two;
	private Location tpIn;
	private Location tpOut;
	private String server;
	private ArrayList<Location> toBreakingBlocks;
	/**
	 * Static list shared by all callers. Its insertion order decides which prison wins when boxes
	 * overlap.
	 */
	public static ArrayList<Prison> AllPrison = new ArrayList<Prison>();
	
	public Prison(int id, Location one, Location two, Location tpIn, Location tpOut, String server, ArrayList<Location> toBreakingBlocks)
	{
		setId(id);
		setOne(one);
		setTwo(two);
		setTpIn(tpIn);
		setTpOut(tpOut);
		setServer(server);
		setToBreakingBlocks(toBreakingBlocks);
	}
	
	/**
	 * Returns the first prison whose box holds the block of loc, corners included, in a world with
	 * the same name. Min and max are taken per axis, so corners may be given in any order. With
	 * corners (10,64,5) and (0,70,-5), a location in block (3,65,0) matches. A prison is skipped
	 * when its first corner or that corner's world is null.
	 */
	public static Prison getPrison(Location loc)
	{
		Prison pri = null;
		for(Prison pr : AllPrison)
		{
			Location loc1 = pr.getOne();
			Location loc2 = pr.getTwo();
			if(loc1 == null || loc1.getWorld() == null)
			{
				continue;
			}
			String world1 = loc1.getWorld().getName();
			String world = loc.getWorld().getName();
			double minX1 = Math.min(loc1.getX(), loc2.getX());
		    double minY1 = Math.min(loc1.getY(), loc2.getY());
		    double minZ1 = Math.min(loc1.getZ(), loc2.getZ());
		    double maxX1 = Math.max(loc1.getX(), loc2.getX());
		    double maxY1 = Math.max(loc1.getY(), loc2.getY());
		    double maxZ1 = Math.max(loc1.getZ(), loc2.getZ());
		    // Block coordinates are compared, so a location at x 10.7 counts as block 10 and still
		    // lies inside a box whose max x is 10.
		    double locX = loc.getBlockX();
		    double locY = loc.getBlockY();
		    double locZ = loc.getBlockZ();
		    if(world.equals(world1)
		    		&& (locX >= minX1 && locX <= maxX1) && (locY >= minY1 && locY <= maxY1) && (locZ >= minZ1 && locZ <= maxZ1))
		    {
		    	pri = pr;
		    	break;
		    }
		}
		return pri;
	}
	
	/**
	 * Linear scan by id. If ids repeat, the earliest added prison is returned.
	 */
	public static Prison getPrison(int ID)
	{
		Prison pri = null;
		for(Prison pr : AllPrison)
		{
			if(pr.getId() == ID)
			{
				pri = pr;
				break;
			}
		}
		return pri;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Location getOne() {
		return one;
	}

	public void setOne(Location one) {
		this.one = one;
	}

	public Location getTwo() {
		return two;
	}

	public void setTwo(Location two) {
		this.two = two;
	}

	public Location getTpIn() {
		return tpIn;
	}

	public void setTpIn(Location tpIn) {
		this.tpIn = tpIn;
	}

	public Location getTpOut() {
		return tpOut;
	}

	public void setTpOut(Location tpOut) {
		this.tpOut = tpOut;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public ArrayList<Location> getToBreakingBlocks() {
		return toBreakingBlocks;
	}

	public void setToBreakingBlocks(ArrayList<Location> toBreakingBlocks) {
		this.toBreakingBlocks = toBreakingBlocks;
	}
	public static void addPrison(Prison pr)
	{
		AllPrison.add(pr);
	}
	
	/**
	 * Prison does not override equals, so only the same object is removed, and only its first
	 * occurrence.
	 */
	public static void removePrison(Prison pr)
	{
		AllPrison.remove(pr);
	}
}
