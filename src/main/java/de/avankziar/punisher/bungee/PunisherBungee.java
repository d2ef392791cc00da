/*
 * Runs on the proxy and carries out requests that game servers send on the punisher:punisherin
 * channel: moving a player to another server, broadcasting an announcement, kicking a player, and
 * marking a player as jailed or free. onEnable must run first, because it sets the static
 * instance, registers both channels and registers this object as its own listener. Each request is
 * one UTF string whose fields are split by "µ". A teleport request is passed on unchanged on
 * punisher:punisherout to the target server. The jailed set that requests fill is read by onChat,
 * which cancels what those players type.
 */
package main.java.de.avankziar.punisher.bungee;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class PunisherBungee extends Plugin implements Listener
{
	/**
	 * Set in onEnable; getPlugin returns null before that.
	 */
	public static PunisherBungee plugin;
	public Collection<ServerInfo> servers;
	/**
	 * Only "injail" messages change this set, and it is held only in memory. The servers' messages
	 * and the players' chat come on different threads, so it is a concurrent set.
	 */
	private Set<ProxiedPlayer> inJail = ConcurrentHashMap.newKeySet();
	
	public void onEnable()
	{
		plugin = this;
		// Taken from the proxy's server map when the plugin is enabled.
		servers = getProxy().getServers().values();
		getProxy().registerChannel("punisher:punisherin");
		getProxy().registerChannel("punisher:punisherout");
		getProxy().getPluginManager().registerListener(this, this);
	}
	
	public boolean isJailed(ProxiedPlayer player)
	{
		if(inJail.contains(player))
		{
			return true;
		}
		return false;
	}
	
	@EventHandler
	public void onPluginMessage(PluginMessageEvent ev)
	{
		// Only the servers talk on the plugin's channels: what a player's own client sends on them
		// is stopped here, before it is read or passed on to the server.
		if((ev.getTag().equals("punisher:punisherin") || ev.getTag().equals("punisher:punisherout"))
				&& !(ev.getSender() instanceof Server))
		{
			ev.setCancelled(true);
			return;
		}
		// Only requests from servers are read; server messages on punisher:punisherout go on
		// untouched.
		if(!ev.getTag().equals("punisher:punisherin"))
		{
			return;
		}
		ByteArrayInputStream streamin = new ByteArrayInputStream(ev.getData());
		DataInputStream in = new DataInputStream(streamin);
		try
		{
			// Field order is category, player UUID, target server, delivery text, and for teleport
			// and injail a fifth flag, e.g. "teleportµ<uuid>µlobbyµspawnµtrue".
			String[] s = in.readUTF().split("µ");
			String Category = s[0];
			String PlayerUUID = s[1];
			String ToServer = s[2];
			String Delivery = s[3];
			// Requests for a player not on this proxy are dropped, so the branches below can use
			// getPlayer without a null check.
			if(getProxy().getPlayer(UUID.fromString(PlayerUUID)) == null)
			{
				return;
			}
			if(Category.equals("teleport"))
			{
				String iswarp = s[4];
				ProxiedPlayer p = getProxy().getPlayer(UUID.fromString(PlayerUUID));
				getLogger().info(Category+": "+p.getName()+" to "+ToServer+"/"+Delivery+" iswarp = "+iswarp);
				ServerInfo server = ProxyServer.getInstance().getServerInfo(ToServer);
				System.out.println(p.getServer().getInfo().getName()+ " = "+server.getName());
				// Servers are compared by name, so a player already on the target is not
				// reconnected, but the request is still forwarded.
				if(!p.getServer().getInfo().getName().equals(server.getName()))
				{
					
					p.connect(server);
				}
				String separator = "µ";
				String message = Category + separator + PlayerUUID + separator + ToServer + separator + Delivery + separator + iswarp;
				ByteArrayOutputStream streamout = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(streamout);
				try
				{
					out.writeUTF(message);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// The target server receives the same five fields it would need to place the
				// player.
				server.sendData("punisher:punisherout", streamout.toByteArray());
				return;
			} else if(Category.equals("announce"))
			{
				String separator = "µ";
				String message = Category + separator + PlayerUUID + separator + ToServer + separator + Delivery;
				ByteArrayOutputStream streamout = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(streamout);
				try
				{
					out.writeUTF(message);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// The delivery text, with its & codes turned into colours, goes to every player on
				// the proxy.
				for(ProxiedPlayer pp : getProxy().getPlayers())
				{
					pp.sendMessage(tc(tl(Delivery)));
				}
				return;
			} else if(Category.equals("kick"))
			{
				ProxiedPlayer p = getProxy().getPlayer(UUID.fromString(PlayerUUID));
				// The delivery text becomes the disconnect reason shown to the player.
				p.disconnect(tc(tl(Delivery)));
				return;
			} else if(Category.equals("injail"))
			{
				String iswarp = s[4];
				ProxiedPlayer p = getProxy().getPlayer(UUID.fromString(PlayerUUID));
				// Boolean.valueOf is true only for "true" in any case, so the set changes only
				// when the flag is anything else; then delivery "true" jails and any other value
				// frees.
				if(!Boolean.valueOf(iswarp))
				{
					if(Delivery.equalsIgnoreCase("true"))
					{
						// A set holds the player at most once.
						if(!inJail.contains(p))
						{
							inJail.add(p);
						}
					} else
					{
						if(inJail.contains(p))
						{
							inJail.remove(p);
						}
					}
				}
			}
		} catch (IOException e)
		{
			getLogger().log(Level.INFO, e, e::getMessage);
		}
	}
	
	/**
	 * Bungee calls HIGHEST handlers after those of lower priority, so this cancellation comes
	 * last. ChatEvent also carries commands, so a jailed player's commands are cancelled too.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onChat(ChatEvent event)
	{
		ProxiedPlayer p = (ProxiedPlayer) event.getSender();
		if(inJail.contains(p))
		{
			event.setCancelled(true);
			return;
		}
	}
	
	public static PunisherBungee getPlugin()
	{
		return plugin;
	}
	
	/**
	 * Turns & colour codes into Minecraft codes, e.g. "&cBanned" becomes "Banned" in red.
	 */
	public static String tl(String text)
	{
		return ChatColor.translateAlternateColorCodes('&', text);
	}

	public static TextComponent tc(String s)
	{
		return new TextComponent(s);
	}
}
