// Stand-in for the Bukkit API of a Minecraft server: the server itself, in memory. It loads plugins
// from their plugin.yml, keeps the players and the one world, runs the scheduler tick by tick, and
// carries out what players do (join, type a command, chat, click, break, place) through the events.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	private final File root;
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PluginManager pluginManager = new PluginManager(this);
	private final Messenger messenger = new Messenger();
	private final List<BukkitRunnable> tasks = new ArrayList<BukkitRunnable>();
	private long currentTick;
	private Consumer<String> output = System.out::println;

	/**
	 * A server whose plugins keep their data in root/plugins/NAME/.
	 */
	public Server(File root)
	{
		this.root = root;
		Bukkit.setServer(this);
	}

	public static String strip(String text)
	{
		return text == null ? null : text.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", "");
	}

	public void setOutput(Consumer<String> output)
	{
		this.output = output;
	}

	public void print(String line)
	{
		output.accept(strip(line));
	}

	public CommandSender getConsoleSender()
	{
		return this::print;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public Messenger getMessenger()
	{
		return messenger;
	}

	public World getWorld(String name)
	{
		return world.getName().equals(name) ? world : null;
	}

	public World getWorld()
	{
		return world;
	}

	public Location getSpawn()
	{
		return new Location(world, 0.5, 64, 0.5);
	}

	/*
	 * Plugins
	 */
	/**
	 * Loads every jar of the folder that holds a plugin.yml.
	 */
	public void loadPlugins(File folder) throws Exception
	{
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars)
		{
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
			if (loader.findResource("plugin.yml") != null)
			{
				loadPlugin(loader);
			}
		}
	}

	/**
	 * Loads the plugin that the plugin.yml of this class loader names, and enables it.
	 */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin(ClassLoader loader) throws Exception
	{
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml"))
		{
			description = new Yaml().load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		String name = String.valueOf(description.get("name"));
		Map<String, Command> commands = new LinkedHashMap<String, Command>();
		Map<String, Object> declared = (Map<String, Object>) description.get("commands");
		if (declared != null)
		{
			for (Map.Entry<String, Object> command : declared.entrySet())
			{
				Object usage = command.getValue() instanceof Map ? ((Map<?, ?>) command.getValue()).get("usage") : null;
				commands.put(command.getKey(), new Command(usage == null ? "" : usage.toString()));
			}
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
				.getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(root, "plugins/" + name), loader, commands);
		pluginManager.addPlugin(plugin);
		print("[" + name + "] Enabling " + name);
		plugin.setEnabled(true);
		try
		{
			plugin.onEnable();
		} catch (Throwable e)
		{
			print("Error occurred while enabling " + name + ": " + e);
			e.printStackTrace();
			disablePlugin(plugin);
		}
		return plugin;
	}

	/**
	 * Runs the plugin's onDisable, then drops its listeners, tasks and channels.
	 */
	public void disablePlugin(JavaPlugin plugin)
	{
		if (!plugin.isEnabled())
		{
			return;
		}
		print("[" + plugin.getName() + "] Disabling " + plugin.getName());
		plugin.setEnabled(false);
		try
		{
			plugin.onDisable();
		} catch (Throwable e)
		{
			print("Error occurred while disabling " + plugin.getName() + ": " + e);
			e.printStackTrace();
		}
		pluginManager.unregister(plugin);
		tasks.removeIf(task -> task.getOwner() == plugin);
		messenger.unregister(plugin);
	}

	public void stop()
	{
		for (JavaPlugin plugin : pluginManager.getPlugins())
		{
			disablePlugin(plugin);
		}
	}

	/*
	 * Scheduler
	 */
	public long getCurrentTick()
	{
		return currentTick;
	}

	public void schedule(BukkitRunnable task)
	{
		tasks.add(task);
	}

	/**
	 * Lets game time pass, 20 ticks a second, running each task that is due.
	 */
	public void tick(int ticks)
	{
		for (int i = 0; i < ticks; i++)
		{
			currentTick++;
			for (BukkitRunnable task : new ArrayList<BukkitRunnable>(tasks))
			{
				if (task.isDue(currentTick))
				{
					try
					{
						task.run();
					} catch (Throwable e)
					{
						print("Task of " + task.getOwner().getName() + " threw an exception: " + e);
						e.printStackTrace();
					}
				}
			}
			tasks.removeIf(BukkitRunnable::isCancelled);
		}
	}

	/*
	 * Players
	 */
	public Player getOfflinePlayer(String name)
	{
		return players.computeIfAbsent(name.toLowerCase(), key -> new Player(this, name,
				UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))));
	}

	public Player getOfflinePlayer(UUID uuid)
	{
		for (Player p : players.values())
		{
			if (p.getUniqueId().equals(uuid))
			{
				return p;
			}
		}
		return new Player(this, null, uuid);
	}

	public Player getPlayer(UUID uuid)
	{
		Player p = getOfflinePlayer(uuid);
		return p.isOnline() ? p : null;
	}

	public List<Player> getOnlinePlayers()
	{
		List<Player> online = new ArrayList<Player>();
		for (Player p : players.values())
		{
			if (p.isOnline())
			{
				online.add(p);
			}
		}
		return online;
	}

	/**
	 * Logs the player in and, unless the login is refused, lets them join where they left (the
	 * spawn at first).
	 */
	public Player join(String name)
	{
		Player p = getOfflinePlayer(name);
		if (p.isOnline())
		{
			return p;
		}
		PlayerLoginEvent login = new PlayerLoginEvent(p);
		pluginManager.callEvent(login);
		if (login.getResult() != PlayerLoginEvent.Result.ALLOWED)
		{
			print(p.getName() + " could not log in: " + login.getKickMessage());
			return p;
		}
		p.setOnline(true);
		print(p.getName() + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(p));
		return p;
	}

	public void quit(Player p)
	{
		if (p.isOnline())
		{
			p.setOnline(false);
			print(p.getName() + " left the game");
		}
	}

	/**
	 * What a player types: a command when it starts with /, else a chat line that every online
	 * player receives unless a listener cancels it.
	 */
	public void chat(Player p, String text)
	{
		if (text.startsWith("/"))
		{
			command(p, text);
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p);
		pluginManager.callEvent(event);
		if (event.isCancelled())
		{
			return;
		}
		for (Player all : getOnlinePlayers())
		{
			all.sendMessage("<" + p.getName() + "> " + text);
		}
	}

	/**
	 * Runs a command line such as "/punisher mode"; when its executor returns false, the player
	 * gets the usage from plugin.yml.
	 */
	public void command(Player p, String line)
	{
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(p);
		pluginManager.callEvent(event);
		if (event.isCancelled())
		{
			return;
		}
		String[] parts = line.substring(1).trim().split(" +");
		Command command = findCommand(parts[0]);
		if (command == null || command.getExecutor() == null)
		{
			p.sendMessage("Unknown command.");
			return;
		}
		try
		{
			if (!command.getExecutor().onCommand(p, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length))
					&& !command.getUsage().isEmpty())
			{
				p.sendMessage(command.getUsage().replace("<command>", parts[0]));
			}
		} catch (Throwable e)
		{
			p.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace();
		}
	}

	/**
	 * The tab completions of a command line; a line that ends with a space completes a new
	 * argument.
	 */
	public List<String> tabComplete(Player p, String line)
	{
		String[] parts = line.substring(1).split(" ", -1);
		Command command = findCommand(parts[0]);
		if (command == null || command.getTabCompleter() == null)
		{
			return null;
		}
		return command.getTabCompleter().onTabComplete(p, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
	}

	private Command findCommand(String label)
	{
		for (JavaPlugin plugin : pluginManager.getPlugins())
		{
			if (plugin.isEnabled() && plugin.getCommand(label.toLowerCase()) != null)
			{
				return plugin.getCommand(label.toLowerCase());
			}
		}
		return null;
	}

	public void click(Player p, Action action, Block block)
	{
		pluginManager.callEvent(new PlayerInteractEvent(p, action, block));
	}

	/**
	 * The block turns to air unless a listener cancels the break.
	 */
	public void breakBlock(Player p, Block block)
	{
		BlockBreakEvent event = new BlockBreakEvent(block, p);
		pluginManager.callEvent(event);
		if (!event.isCancelled())
		{
			block.setType(Material.AIR);
		}
	}

	public void placeBlock(Player p, Block block, Material type)
	{
		BlockPlaceEvent event = new BlockPlaceEvent(block, p);
		pluginManager.callEvent(event);
		if (!event.isCancelled() && event.canBuild())
		{
			block.setType(type);
		}
	}
}
