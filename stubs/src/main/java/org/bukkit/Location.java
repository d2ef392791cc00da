// Stand-in for the Bukkit API of a Minecraft server: a position in a world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location
{
	private World world;
	private double x, y, z;
	private float yaw, pitch;

	public Location(World world, double x, double y, double z)
	{
		this(world, x, y, z, 0, 0);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld()
	{
		return world;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public double getZ()
	{
		return z;
	}

	public void setX(double x)
	{
		this.x = x;
	}

	public void setY(double y)
	{
		this.y = y;
	}

	public void setZ(double z)
	{
		this.z = z;
	}

	public float getYaw()
	{
		return yaw;
	}

	public float getPitch()
	{
		return pitch;
	}

	public int getBlockX()
	{
		return (int) Math.floor(x);
	}

	public int getBlockY()
	{
		return (int) Math.floor(y);
	}

	public int getBlockZ()
	{
		return (int) Math.floor(z);
	}

	public Block getBlock()
	{
		return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
	}

	public Location clone()
	{
		return new Location(world, x, y, z, yaw, pitch);
	}

	/**
	 * Gives the world name and the coordinates separated by spaces, unlike Bukkit's
	 * Location{world=…,x=…} form.
	 */
	@Override
	public String toString()
	{
		return world.getName() + " " + x + " " + y + " " + z;
	}
}
