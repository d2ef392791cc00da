// Stand-in for the Bukkit API of a Minecraft server: the plugin channels, with the link to whatever sits on the players' other end (a proxy).
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Messenger
{
	/**
	 * The other end of the players' connections; without one, outgoing messages go nowhere.
	 */
	public interface Link
	{
		void send(Player player, String channel, byte[] message);
	}

	private record Incoming(JavaPlugin plugin, String channel, PluginMessageListener listener)
	{
	}

	private final List<Incoming> incoming = new ArrayList<Incoming>();
	private final Set<String> outgoing = new HashSet<String>();
	private Link link;

	public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener)
	{
		incoming.add(new Incoming(plugin, channel, listener));
	}

	public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel)
	{
		outgoing.add(channel);
	}

	public boolean isIncomingChannelRegistered(String channel)
	{
		return incoming.stream().anyMatch(i -> i.channel().equals(channel));
	}

	public boolean isOutgoingChannelRegistered(String channel)
	{
		return outgoing.contains(channel);
	}

	public void unregister(JavaPlugin plugin)
	{
		incoming.removeIf(i -> i.plugin() == plugin);
		outgoing.clear();
	}

	public void setLink(Link link)
	{
		this.link = link;
	}

	public void send(Player player, String channel, byte[] message)
	{
		if (link != null && player.isOnline() && outgoing.contains(channel))
		{
			link.send(player, channel, message);
		}
	}

	public void dispatchIncomingMessage(Player player, String channel, byte[] message)
	{
		for (Incoming i : new ArrayList<Incoming>(incoming))
		{
			if (i.channel().equals(channel))
			{
				i.listener().onPluginMessageReceived(channel, player, message);
			}
		}
	}
}
