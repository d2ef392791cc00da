// Stand-in for the Bukkit API of a Minecraft server: an event, with the player it concerns and whether a listener cancelled it.
package org.bukkit.event;

import org.bukkit.entity.Player;

public abstract class Event
{
	private final Player player;
	private boolean cancelled;

	protected Event(Player player)
	{
		this.player = player;
	}

	public Player getPlayer()
	{
		return player;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
}
