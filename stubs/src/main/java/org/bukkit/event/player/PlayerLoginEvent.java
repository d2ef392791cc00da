// Stand-in for the Bukkit API of a Minecraft server: a player logs in; disallowed, the login is refused with the kick message.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerLoginEvent extends Event
{
	public enum Result
	{
		ALLOWED, KICK_BANNED;
	}

	private Result result = Result.ALLOWED;
	private String kickMessage = "";

	public PlayerLoginEvent(Player player)
	{
		super(player);
	}

	public Result getResult()
	{
		return result;
	}

	public String getKickMessage()
	{
		return kickMessage;
	}

	public void disallow(Result result, String message)
	{
		this.result = result;
		this.kickMessage = message;
	}
}
