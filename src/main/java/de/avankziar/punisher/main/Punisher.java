/*
 * Serves as the plugin entry point. onEnable reads the YAML config and stops early when MySQL is
 * marked off. Otherwise it builds the handlers, registers the commands, listeners and
 * plugin-message channels, and keeps each handler in a static field that other code reaches
 * through getters or getPlugin. The config handler comes first because later steps read it.
 * BackgroundTask comes after MysqlInterface because its constructor queries the database right
 * away. isPlayerJailed answers jail checks from the stored account data.
 */
package main.java.de.avankziar.punisher.main;

import java.util.logging.Logger;

import main.java.de.avankziar.punisher.cmd.CMDAkte;
import main.java.de.avankziar.punisher.cmd.CMDPunisher;
import main.java.de.avankziar.punisher.cmd.CMDPunisherTabCompleter;
import main.java.de.avankziar.punisher.cmd.CommandHandler;
import main.java.de.avankziar.punisher.cmd.manuelly.CMDBan;
import main.java.de.avankziar.punisher.cmd.manuelly.CMDJail;
import main.java.de.avankziar.punisher.cmd.manuelly.CMDTempban;
import main.java.de.avankziar.punisher.cmd.manuelly.CMDWarn;
import main.java.de.avankziar.punisher.cmd.redo.CMDDeleteEntry;
import main.java.de.avankziar.punisher.cmd.redo.CMDUnban;
import main.java.de.avankziar.punisher.cmd.redo.CMDUnjail;
import main.java.de.avankziar.punisher.database.MysqlInterface;
import main.java.de.avankziar.punisher.database.MysqlSetup;
import main.java.de.avankziar.punisher.database.YamlHandler;
import main.java.de.avankziar.punisher.listener.EVENTBlockBreak;
import main.java.de.avankziar.punisher.listener.EVENTBlockPlace;
import main.java.de.avankziar.punisher.listener.EVENTChat;
import main.java.de.avankziar.punisher.listener.EVENTInteract;
import main.java.de.avankziar.punisher.listener.EVENTJoining;
import main.java.de.avankziar.punisher.listener.EVENTLogin;
import main.java.de.avankziar.punisher.listener.EVENTPreCommand;
import main.java.de.avankziar.punisher.listener.PluginListener;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public class Punisher extends JavaPlugin
{
	/**
	 * Assigned in onEnable and static, so other classes log through Punisher.log. It is null
	 * before the plugin is enabled.
	 */
	public static Logger log;
	public static String pluginName = "Punisher";
	private static YamlHandler yamlHandler;
	private static MysqlSetup databaseHandler;
	private static MysqlInterface mysqlinterface;
	private static BackgroundTask backgroundtask;
	private static CommandHandler commandHandler;
	private static Utility utility;
	public static boolean isDisabling = false;
	/**
	 * Set at the start of onEnable and returned by getPlugin for code that has no instance at
	 * hand.
	 */
	private static Punisher plugin;

	public void onEnable()
	{
		plugin = this;
		
			log = getLogger();
			yamlHandler = new YamlHandler(this);
			
	        // Only the exact string "false" stops the startup. A missing key yields null, and
	        // "false".equals(null) is false, so startup continues.
	        if("false".equals(yamlHandler.get().getString("mysql.status")))
			{
	        	log.severe("MySQL is not set in the Plugin "+pluginName+"!");
				Bukkit.getPluginManager().getPlugin("Punisher").getPluginLoader().disablePlugin(this);
				// After this return the handlers and the background task stay null, which is why
				// onDisable checks the task.
				return;
			}
			commandHandler = new CommandHandler(this);
			utility = new Utility(this);
			mysqlinterface = new MysqlInterface(this);
			databaseHandler = new MysqlSetup(this);
			backgroundtask = new BackgroundTask(this);
	
			initCommands();
			initEvents();
			// Messages on "punisher:punisherout" go to PluginListener, and "punisher:punisherin"
			// is registered so this plugin may send on it.
			getServer().getMessenger().registerIncomingPluginChannel(this, "punisher:punisherout", new PluginListener(this));
			getServer().getMessenger().registerOutgoingPluginChannel(this, "punisher:punisherin");
			getServer().getConsoleSender().sendMessage(ChatColor.GOLD + "Punisher" + ChatColor.WHITE + " is " + ChatColor.DARK_GREEN + "running" + ChatColor.WHITE + "!");
			getServer().getConsoleSender().sendMessage(ChatColor.GOLD + "Punisher" + ChatColor.WHITE + " is " + ChatColor.DARK_GREEN + "development " + ChatColor.WHITE + "by " + ChatColor.GOLD + "Devmorlan" + ChatColor.WHITE + "!");
	}

	public void onDisable()
	{
		// The early disable of a start without MySQL leaves the task null.
		if(backgroundtask != null)
		{
			backgroundtask.onShutDownDataSave();
		}
	}
	
	public YamlHandler getYamlHandler()
	{
		return yamlHandler;
	}
	
	public MysqlInterface getMysqlInterface()
	{
		return mysqlinterface;
	}
	
	public MysqlSetup getDatabaseHandler()
	{
		return databaseHandler;
	}
	
	public BackgroundTask getBackgroundTask()
	{
		return backgroundtask;
	}
	
	public CommandHandler getCommandHandler()
	{
		return commandHandler;
	}
	
	public Utility getUtility()
	{
		return utility;
	}
	
	/**
	 * Each name must be declared in the plugin description, because Bukkit's getCommand returns
	 * null for unknown commands.
	 */
	private void initCommands()
	{
		getCommand("punisher").setExecutor(new CMDPunisher(this));
		getCommand("punisher").setTabCompleter(new CMDPunisherTabCompleter(this));
		getCommand("akte").setExecutor(new CMDAkte(this));
		getCommand("deleteentry").setExecutor(new CMDDeleteEntry(this));
		getCommand("unban").setExecutor(new CMDUnban(this));
		getCommand("unjail").setExecutor(new CMDUnjail(this));
		getCommand("warn").setExecutor(new CMDWarn(this));
		getCommand("jail").setExecutor(new CMDJail(this));
		getCommand("tempban").setExecutor(new CMDTempban(this));
		getCommand("ban").setExecutor(new CMDBan(this));
	}
	
	private void initEvents()
	{
		getServer().getPluginManager().registerEvents(new EVENTLogin(this), this);
		getServer().getPluginManager().registerEvents(new EVENTJoining(this), this);		
		getServer().getPluginManager().registerEvents(new EVENTBlockBreak(this), this);		
		getServer().getPluginManager().registerEvents(new EVENTBlockPlace(), this);
		getServer().getPluginManager().registerEvents(new EVENTInteract(), this);
		getServer().getPluginManager().registerEvents(new EVENTChat(this), this);
		getServer().getPluginManager().registerEvents(new EVENTPreCommand(this), this);
		
	}
	
	public static Punisher getPlugin()
	{
		return plugin;
	}
	
	/**
	 * Returns false for players with no account. Otherwise it casts the stored "isjailed" value to
	 * boolean, so that value must come back as a Boolean.
	 */
	public boolean isPlayerJailed(OfflinePlayer player)
	{
		if(!mysqlinterface.hasAccount(player))
		{
			return false;
		}
		return (boolean) mysqlinterface.getDataII(player, "isjailed");
	}
}
