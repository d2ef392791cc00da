// Stand-in for the Bukkit API of a Minecraft server: a player who may or may not be online.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer
{
	UUID getUniqueId();

	String getName();

	boolean isOnline();

	Player getPlayer();
}
