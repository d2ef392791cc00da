// Stand-in for the Bukkit API of a Minecraft server: the static entry to the running server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit
{
	private static Server server;

	private Bukkit()
	{
	}

	public static Server getServer()
	{
		return server;
	}

	/**
	 * Silently replaces an earlier server, unlike Bukkit, which throws when one is already set.
	 */
	static void setServer(Server running)
	{
		server = running;
	}

	public static OfflinePlayer getOfflinePlayer(String name)
	{
		return server.getOfflinePlayer(name);
	}

	public static OfflinePlayer getOfflinePlayer(UUID uuid)
	{
		return server.getOfflinePlayer(uuid);
	}

	public static Player getPlayer(UUID uuid)
	{
		return server.getPlayer(uuid);
	}

	public static Collection<? extends Player> getOnlinePlayers()
	{
		return server.getOnlinePlayers();
	}

	public static World getWorld(String name)
	{
		return server.getWorld(name);
	}

	public static PluginManager getPluginManager()
	{
		return server.getPluginManager();
	}
}
