// Stand-in for a Minecraft server's console: starts the in-memory server of org.bukkit.Server,
// loads every plugin jar of ./plugins and reads lines from standard input, each one thing that a
// player or the admin does, until "stop" or the end of the input. After each line one second
// (20 ticks) of game time passes. With --proxy, the players come through the stand-in proxy, which
// loads the proxy side of the same jars.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

public class Console
{
	private final Server server;
	private final Proxy proxy;

	public Console(Server server, Proxy proxy)
	{
		this.server = server;
		this.proxy = proxy;
	}

	public static void main(String[] args) throws Exception
	{
		Server server = new Server(new File("."));
		server.loadPlugins(new File("plugins"));
		Proxy proxy = null;
		if (args.length > 0 && args[0].equals("--proxy"))
		{
			YamlConfiguration config = new YamlConfiguration();
			config.load(new File("plugins/Punisher/config.yml"));
			proxy = new Proxy(server, config.getString("server"), new File("plugins"));
			proxy.loadPlugins(new File("plugins"));
		}
		Console console = new Console(server, proxy);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop"))
		{
			if (line.isBlank() || line.startsWith("#"))
			{
				continue;
			}
			server.print("> " + line);
			try
			{
				console.run(line.trim().split(" +"), line.stripLeading());
			} catch (RuntimeException e)
			{
				server.print("Could not run that line: " + e);
			}
			server.tick(20);
		}
		if (proxy != null)
		{
			proxy.stopPlugins();
		}
		server.stop();
	}

	private static int i(String text)
	{
		return Integer.parseInt(text);
	}

	public void run(String[] w, String line)
	{
		World world = server.getWorld();
		switch (w[0])
		{
		case "join":
			if (proxy != null)
			{
				proxy.connect(w[1]);
			} else
			{
				server.join(w[1]);
			}
			return;
		case "quit":
			if (proxy != null && proxy.getPlayer(w[1]) != null)
			{
				proxy.getPlayer(w[1]).disconnect("left");
			}
			server.quit(server.getOfflinePlayer(w[1]));
			return;
		case "op":
			server.getOfflinePlayer(w[1]).setOp(true);
			return;
		case "perm":
			server.getOfflinePlayer(w[1]).addPermission(w[2]);
			return;
		case "wait":
			server.tick(20 * i(w[1]));
			return;
		case "block":
			server.print("block " + w[1] + " " + w[2] + " " + w[3] + ": " + world.getType(i(w[1]), i(w[2]), i(w[3])));
			return;
		case "fill":
			for (int x = Math.min(i(w[1]), i(w[4])); x <= Math.max(i(w[1]), i(w[4])); x++)
				for (int y = Math.min(i(w[2]), i(w[5])); y <= Math.max(i(w[2]), i(w[5])); y++)
					for (int z = Math.min(i(w[3]), i(w[6])); z <= Math.max(i(w[3]), i(w[6])); z++)
						world.setType(x, y, z, Material.valueOf(w[7].toUpperCase()));
			return;
		default:
		}
		ProxiedPlayer proxied = proxy == null ? null : proxy.getPlayer(w[0]);
		if (proxied != null && w.length > 2 && w[1].equals("connect"))
		{
			proxied.connect(proxy.getServerInfo(w[2]));
			return;
		}
		if (proxied != null && !w[1].matches("tab|click|break|place|goto|inv"))
		{
			proxy.chat(proxied, line.substring(w[0].length()).stripLeading());
			return;
		}
		Player p = server.getOfflinePlayer(w[0]);
		if (!p.isOnline())
		{
			server.print(w[0] + " is not online");
			return;
		}
		String rest = line.substring(w[0].length()).stripLeading();
		switch (w.length > 1 ? w[1] : "")
		{
		case "tab":
			server.print("tab: " + server.tabComplete(p, rest.substring(4)));
			break;
		case "click":
			server.click(p, w[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
					world.getBlockAt(i(w[3]), i(w[4]), i(w[5])));
			break;
		case "break":
			server.breakBlock(p, world.getBlockAt(i(w[2]), i(w[3]), i(w[4])));
			break;
		case "place":
			server.placeBlock(p, world.getBlockAt(i(w[2]), i(w[3]), i(w[4])), Material.valueOf(w[5].toUpperCase()));
			break;
		case "goto":
			// On a Bukkit server a player's walk fires PlayerMoveEvent; this goto sets the
			// location with no event, so move listeners never see it.
			p.setLocation(new Location(world, i(w[2]) + 0.5, i(w[3]), i(w[4]) + 0.5));
			break;
		case "inv":
			for (int slot = 0; slot < p.getInventory().getSize(); slot++)
			{
				if (p.getInventory().getItem(slot) != null)
				{
					server.print(p.getName() + " slot " + slot + ": " + p.getInventory().getItem(slot));
				}
			}
			break;
		default:
			server.chat(p, rest);
		}
	}
}
