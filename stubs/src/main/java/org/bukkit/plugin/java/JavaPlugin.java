// Stand-in for the Bukkit API of a Minecraft server: the base of a plugin, set up by the server that loads it from its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.plugin.PluginLoader;

public abstract class JavaPlugin
{
	private Server server;
	private String name;
	private File dataFolder;
	private ClassLoader classLoader;
	private Map<String, Command> commands;
	private Logger logger;
	private boolean enabled;

	public final void init(Server server, String name, File dataFolder, ClassLoader classLoader, Map<String, Command> commands)
	{
		this.server = server;
		this.name = name;
		this.dataFolder = dataFolder;
		this.classLoader = classLoader;
		this.commands = commands;
		this.logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler()
		{
			@Override
			public void publish(LogRecord record)
			{
				server.print("[" + name + "] " + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ")
						+ Server.strip(record.getMessage()));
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
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public Server getServer()
	{
		return server;
	}

	public String getName()
	{
		return name;
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public Logger getLogger()
	{
		return logger;
	}

	public Command getCommand(String name)
	{
		return commands.get(name);
	}

	public PluginLoader getPluginLoader()
	{
		return new PluginLoader(server);
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Bukkit's setEnabled also calls onEnable or onDisable when the state changes; here only the
	 * flag is set.
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Copies a file of the plugin jar into the data folder, keeping one that is there unless
	 * replace is set.
	 */
	public void saveResource(String path, boolean replace)
	{
		File out = new File(dataFolder, path);
		try (InputStream in = classLoader.getResourceAsStream(path))
		{
			if (in == null)
			{
				throw new IllegalArgumentException("The plugin jar holds no " + path);
			}
			out.getParentFile().mkdirs();
			// Bukkit logs a warning when it keeps an existing file, and it logs a failed copy
			// rather than throwing; here keeping the file is silent and the failure is thrown.
			if (replace || !out.exists())
			{
				Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
