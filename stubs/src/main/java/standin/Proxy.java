// Stand-in for the BungeeCord proxy in front of the Minecraft servers. It loads the proxy side of
// the plugins with the real API's PluginManager and knows two servers: the in-memory server of
// org.bukkit.Server, joined to it in this process, and one more server with nothing behind it, where
// players can wait. Players, servers and server connections are java.lang.reflect.Proxy objects
// that answer the calls the plugins make; every other call of the API is unsupported.
package standin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

import org.bukkit.entity.Player;

public class Proxy extends ProxyServer
{
	private final org.bukkit.Server server;
	private final File pluginsFolder;
	private final Logger logger = Logger.getAnonymousLogger();
	private final PluginManager pluginManager;
	private final Map<String, ServerInfo> servers = new LinkedHashMap<String, ServerInfo>();
	private final ServerInfo standIn;
	private final Map<UUID, ProxiedPlayer> players = new LinkedHashMap<UUID, ProxiedPlayer>();
	private final Map<ProxiedPlayer, List<String>> received = new LinkedHashMap<ProxiedPlayer, List<String>>();
	private final Set<String> channels = new HashSet<String>();

	/**
	 * A proxy in front of the in-memory server, which it knows as serverName, and of the server
	 * "survival"; what players send on their connection to the in-memory server reaches it.
	 */
	public Proxy(org.bukkit.Server server, String serverName, File pluginsFolder) throws ReflectiveOperationException
	{
		this.server = server;
		this.pluginsFolder = pluginsFolder;
		// BungeeCord's setInstance refuses a second instance; writing the field by reflection
		// skips that check, so another Proxy silently replaces this one as
		// ProxyServer.getInstance().
		Field instance = ProxyServer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, this);
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler()
		{
			@Override
			public void publish(LogRecord record)
			{
				server.print("[Proxy] " + new SimpleFormatter().formatMessage(record));
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		});
		pluginManager = new PluginManager(this);
		standIn = serverInfo(serverName, true);
		servers.put(serverName, standIn);
		servers.put("survival", serverInfo("survival", false));
		server.getMessenger().setLink(this::fromServer);
	}

	/**
	 * Detects, loads and enables the proxy side of the plugin jars of the folder.
	 */
	public void loadPlugins(File folder)
	{
		pluginManager.detectPlugins(folder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	public void stopPlugins()
	{
		for (Plugin plugin : pluginManager.getPlugins())
		{
			plugin.onDisable();
			pluginManager.unregisterListeners(plugin);
			try
			{
				((java.io.Closeable) plugin.getClass().getClassLoader()).close();
			} catch (java.io.IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private static <T> T answer(Class<T> type, InvocationHandler handler)
	{
		return type.cast(java.lang.reflect.Proxy.newProxyInstance(Proxy.class.getClassLoader(), new Class<?>[] { type }, handler));
	}

	private static Object identity(Object self, Method method, Object[] args, String name)
	{
		switch (method.getName())
		{
		case "equals":
			return self == args[0];
		case "hashCode":
			return System.identityHashCode(self);
		case "toString":
			return name;
		default:
			throw new UnsupportedOperationException("The stand-in proxy has no " + method);
		}
	}

	private ServerInfo serverInfo(String name, boolean standIn)
	{
		return answer(ServerInfo.class, (self, method, args) -> {
			switch (method.getName())
			{
			case "getName":
				return name;
			case "sendData":
				// BungeeCord routes server data through a player on that server and may queue it.
				// Here data for the in-memory server arrives at once, as if from its first online
				// player, or with a null player when nobody is online. Data for the other server
				// is dropped, and true is still returned.
				if (standIn)
				{
					List<Player> online = server.getOnlinePlayers();
					server.getMessenger().dispatchIncomingMessage(online.isEmpty() ? null : online.get(0), (String) args[0], (byte[]) args[1]);
				}
				return method.getReturnType() == boolean.class ? true : null;
			default:
				return identity(self, method, args, name);
			}
		});
	}

	private static String text(Object[] args)
	{
		StringBuilder text = new StringBuilder();
		for (Object arg : args)
		{
			for (Object part : arg instanceof Object[] ? (Object[]) arg : new Object[] { arg })
			{
				text.append(part instanceof BaseComponent ? ((BaseComponent) part).toLegacyText() : String.valueOf(part));
			}
		}
		return org.bukkit.Server.strip(text.toString());
	}

	/*
	 * Players
	 */
	/**
	 * A player comes onto the proxy and onto the in-memory server; when that refuses the login,
	 * the proxy lets them go.
	 */
	public ProxiedPlayer connect(String name)
	{
		Player bukkit = server.getOfflinePlayer(name);
		ServerInfo[] current = { null };
		ProxiedPlayer[] player = { null };
		Server connection = answer(Server.class, (self, method, args) -> method.getName().equals("getInfo") ? current[0]
				: identity(self, method, args, "connection of " + name));
		player[0] = answer(ProxiedPlayer.class, (self, method, args) -> {
			switch (method.getName())
			{
			case "getName":
			case "getDisplayName":
				return bukkit.getName();
			case "getUniqueId":
				return bukkit.getUniqueId();
			case "getServer":
				return connection;
			case "connect":
				// BungeeCord connects asynchronously and fires ServerConnectEvent and
				// ServerSwitchEvent; this move is immediate and fires no proxy event.
				move(bukkit, current, (ServerInfo) args[0]);
				return null;
			case "disconnect":
				// No PlayerDisconnectEvent is fired here, unlike BungeeCord.
				server.quit(bukkit);
				players.remove(bukkit.getUniqueId());
				server.print(bukkit.getName() + " was disconnected from the proxy: " + text(args));
				return null;
			case "sendMessage":
				received.get(self).add(text(args));
				server.print("[" + bukkit.getName() + "] " + text(args));
				return null;
			default:
				return identity(self, method, args, bukkit.getName());
			}
		});
		players.put(bukkit.getUniqueId(), player[0]);
		received.put(player[0], new ArrayList<String>());
		move(bukkit, current, standIn);
		if (!bukkit.isOnline())
		{
			players.remove(bukkit.getUniqueId());
		}
		return player[0];
	}

	private void move(Player bukkit, ServerInfo[] current, ServerInfo to)
	{
		// BungeeCord refuses a connect to the server the player is already on; here, moving to the
		// in-memory server again makes the player quit and rejoin it.
		if (current[0] == standIn)
		{
			server.quit(bukkit);
		}
		current[0] = to;
		server.print(bukkit.getName() + " is on the server " + to.getName());
		if (to == standIn)
		{
			server.join(bukkit.getName());
		}
	}

	/**
	 * What the proxy players were sent, colour codes removed.
	 */
	public List<String> getReceived(ProxiedPlayer player)
	{
		return received.get(player);
	}

	/**
	 * A player's chat line or command passes the proxy's ChatEvent first and reaches the
	 * in-memory server unless cancelled.
	 */
	public void chat(ProxiedPlayer player, String text)
	{
		// Unlike BungeeCord, no line runs as a proxy command: after the ChatEvent, each
		// uncancelled line goes to the in-memory server, or nowhere when the player is not on it.
		ChatEvent event = pluginManager.callEvent(new ChatEvent(player, player.getServer(), text));
		Player bukkit = server.getOfflinePlayer(player.getName());
		if (!event.isCancelled() && bukkit.isOnline())
		{
			server.chat(bukkit, text);
		}
	}

	private void fromServer(Player player, String channel, byte[] message)
	{
		ProxiedPlayer proxied = players.get(player.getUniqueId());
		if (proxied != null)
		{
			// BungeeCord forwards an uncancelled message from the server on to the player's
			// client; here only the event is fired.
			pluginManager.callEvent(new PluginMessageEvent(proxied.getServer(), proxied, channel, message));
		}
	}

	/*
	 * ProxyServer
	 */
	@Override
	public String getName()
	{
		return "Stand-in proxy";
	}

	@Override
	public String getVersion()
	{
		return "stand-in";
	}

	@Override
	public Logger getLogger()
	{
		return logger;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers()
	{
		return new ArrayList<ProxiedPlayer>(players.values());
	}

	@Override
	public ProxiedPlayer getPlayer(String name)
	{
		for (ProxiedPlayer p : players.values())
		{
			if (p.getName().equalsIgnoreCase(name))
			{
				return p;
			}
		}
		return null;
	}

	@Override
	public ProxiedPlayer getPlayer(UUID uuid)
	{
		return players.get(uuid);
	}

	@Override
	public Map<String, ServerInfo> getServers()
	{
		return servers;
	}

	@Override
	public ServerInfo getServerInfo(String name)
	{
		return servers.get(name);
	}

	@Override
	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	@Override
	public void registerChannel(String channel)
	{
		channels.add(channel);
	}

	@Override
	public void unregisterChannel(String channel)
	{
		channels.remove(channel);
	}

	@Override
	public Collection<String> getChannels()
	{
		return channels;
	}

	@Override
	public File getPluginsFolder()
	{
		return pluginsFolder;
	}

	@Override
	public int getOnlineCount()
	{
		return players.size();
	}

	/*
	 * The rest of the API: nothing calls it.
	 */
	private static UnsupportedOperationException unsupported()
	{
		return new UnsupportedOperationException("The stand-in proxy has no such member");
	}

	@Override
	public String getTranslation(String name, Object... args)
	{
		throw unsupported();
	}

	@Override
	public ConfigurationAdapter getConfigurationAdapter()
	{
		throw unsupported();
	}

	@Override
	public void setConfigurationAdapter(ConfigurationAdapter adapter)
	{
		throw unsupported();
	}

	@Override
	public ReconnectHandler getReconnectHandler()
	{
		throw unsupported();
	}

	@Override
	public void setReconnectHandler(ReconnectHandler handler)
	{
		throw unsupported();
	}

	@Override
	public void stop()
	{
		throw unsupported();
	}

	@Override
	public void stop(String reason)
	{
		throw unsupported();
	}

	@Override
	public String getGameVersion()
	{
		throw unsupported();
	}

	@Override
	public int getProtocolVersion()
	{
		throw unsupported();
	}

	@Override
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted)
	{
		throw unsupported();
	}

	@Override
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted)
	{
		throw unsupported();
	}

	@Override
	public CommandSender getConsole()
	{
		throw unsupported();
	}

	@Override
	public TaskScheduler getScheduler()
	{
		throw unsupported();
	}

	@Override
	public void broadcast(String message)
	{
		throw unsupported();
	}

	@Override
	public void broadcast(BaseComponent... message)
	{
		throw unsupported();
	}

	@Override
	public void broadcast(BaseComponent message)
	{
		throw unsupported();
	}

	@Override
	public Collection<String> getDisabledCommands()
	{
		throw unsupported();
	}

	@Override
	public ProxyConfig getConfig()
	{
		throw unsupported();
	}

	@Override
	public Collection<ProxiedPlayer> matchPlayer(String match)
	{
		throw unsupported();
	}

	@Override
	public Title createTitle()
	{
		throw unsupported();
	}

	@Override
	public Unsafe unsafe()
	{
		throw unsupported();
	}
}
