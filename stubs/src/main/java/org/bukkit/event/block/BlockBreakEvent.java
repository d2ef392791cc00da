// Stand-in for the Bukkit API of a Minecraft server: a player breaks a block; cancelled, the block stays.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockBreakEvent extends Event
{
	private final Block block;

	public BlockBreakEvent(Block block, Player player)
	{
		super(player);
		this.block = block;
	}

	public Block getBlock()
	{
		return block;
	}
}
