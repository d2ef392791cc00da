// Stand-in for the Bukkit API of a Minecraft server: a player, online or not, with what the server keeps of them.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements OfflinePlayer, CommandSender
{
	private final Server server;
	private final String name;
	private final UUID uuid;
	private boolean online;
	private boolean op;
	private final Set<String> permissions = new HashSet<String>();
	private Location location;
	private GameMode gameMode = GameMode.SURVIVAL;
	private final Inventory inventory = new Inventory();
	private final List<String> received = new ArrayList<String>();

	public Player(Server server, String name, UUID uuid)
	{
		this.server = server;
		this.name = name;
		this.uuid = uuid;
		this.location = server.getSpawn();
	}

	@Override
	public UUID getUniqueId()
	{
		return uuid;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return name;
	}

	@Override
	public boolean isOnline()
	{
		return online;
	}

	public void setOnline(boolean online)
	{
		this.online = online;
	}

	@Override
	public Player getPlayer()
	{
		return online ? this : null;
	}

	public boolean isOp()
	{
		return op;
	}

	public void setOp(boolean op)
	{
		this.op = op;
	}

	/**
	 * An op has every permission, as on a server.
	 */
	public boolean hasPermission(String permission)
	{
		return op || permissions.contains(permission);
	}

	public void addPermission(String permission)
	{
		permissions.add(permission);
	}

	public Location getLocation()
	{
		return location.clone();
	}

	/**
	 * Walks there: the position changes without a teleport.
	 */
	public void setLocation(Location location)
	{
		this.location = location.clone();
	}

	/**
	 * Bukkit fires a cancellable PlayerTeleportEvent and returns false when it is cancelled; here
	 * the move always happens and true comes back.
	 */
	public boolean teleport(Location to)
	{
		setLocation(to);
		server.print(name + " was teleported to " + to);
		return true;
	}

	public GameMode getGameMode()
	{
		return gameMode;
	}

	public void setGameMode(GameMode mode)
	{
		gameMode = mode;
		server.print(name + " is now in game mode " + mode);
	}

	public Inventory getInventory()
	{
		return inventory;
	}

	@Override
	public void sendMessage(String message)
	{
		String text = Server.strip(message);
		received.add(text);
		server.print("[" + name + "] " + text);
	}

	/**
	 * Every message this player was sent, colour codes removed.
	 */
	public List<String> getReceived()
	{
		return received;
	}

	/**
	 * No PlayerKickEvent or PlayerQuitEvent is fired here, unlike Bukkit.
	 */
	public void kickPlayer(String message)
	{
		if (online)
		{
			online = false;
			server.print(name + " was kicked: " + Server.strip(message));
		}
	}

	/**
	 * Bukkit throws when the channel is not registered as outgoing; this stub's messenger drops
	 * the message silently.
	 */
	public void sendPluginMessage(JavaPlugin plugin, String channel, byte[] message)
	{
		server.getMessenger().send(this, channel, message);
	}
}
