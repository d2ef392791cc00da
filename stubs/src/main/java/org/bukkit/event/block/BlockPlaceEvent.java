// Stand-in for the Bukkit API of a Minecraft server: a player places a block; cancelled or refused, nothing is placed.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event
{
	private final Block placed;
	private boolean build = true;

	public BlockPlaceEvent(Block placed, Player player)
	{
		super(player);
		this.placed = placed;
	}

	public Block getBlockPlaced()
	{
		return placed;
	}

	public boolean canBuild()
	{
		return build;
	}

	public void setBuild(boolean build)
	{
		this.build = build;
	}
}
