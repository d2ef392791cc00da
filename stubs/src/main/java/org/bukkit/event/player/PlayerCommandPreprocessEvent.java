// Stand-in for the Bukkit API of a Minecraft server: a command a player typed, before it runs; cancelled, it does not run.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerCommandPreprocessEvent extends Event
{
	public PlayerCommandPreprocessEvent(Player player)
	{
		super(player);
	}
}
