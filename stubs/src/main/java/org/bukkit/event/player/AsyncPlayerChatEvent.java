// Stand-in for the Bukkit API of a Minecraft server: a player's chat line; cancelled, nobody receives it.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class AsyncPlayerChatEvent extends Event
{
	public AsyncPlayerChatEvent(Player player)
	{
		super(player);
	}
}
