// Stand-in for the Bukkit API of a Minecraft server: enables and disables the plugins it loaded.
package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginLoader
{
	private final Server server;

	public PluginLoader(Server server)
	{
		this.server = server;
	}

	public void disablePlugin(JavaPlugin plugin)
	{
		server.disablePlugin(plugin);
	}
}
