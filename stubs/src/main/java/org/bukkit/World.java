// Stand-in for the Bukkit API of a Minecraft server: the one world of blocks, AIR where nothing was set.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World
{
	private final String name;
	private final Map<String, Material> blocks = new HashMap<String, Material>();

	public World(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Block getBlockAt(int x, int y, int z)
	{
		return new Block(this, x, y, z);
	}

	public Material getType(int x, int y, int z)
	{
		return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR);
	}

	public void setType(int x, int y, int z, Material type)
	{
		blocks.put(x + "," + y + "," + z, type);
	}
}
