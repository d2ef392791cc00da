/*
 * Manages three YAML files in the plugin data folder: config.yml, language.yml and
 * Banned-Players.yml. Each is paired with a File and an in-memory YamlConfiguration. The
 * constructor resolves the files, copies bundled defaults for any that are missing, then loads all
 * three. get, getL and getB hand out the loaded configurations, and the save methods write them
 * back to disk.
 */
package main.java.de.avankziar.punisher.database;

import java.io.File;
import java.io.IOException;

import main.java.de.avankziar.punisher.main.Punisher;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class YamlHandler
{
	private Punisher plugin;
	private File config = null;
	public YamlConfiguration cfg = new YamlConfiguration();
	public File language = null;
	public YamlConfiguration lgg = new YamlConfiguration();
	public File bannedplayers = null;
	public YamlConfiguration bap = new YamlConfiguration();
	public boolean debugginglog;
	
	public YamlHandler(Punisher plugin)
	{
		this.plugin = plugin;
		// mkdir must run before loadYamls, because it assigns the File fields that loading reads.
		mkdir();
		loadYamls();
	}
	
	public YamlConfiguration get(){return cfg;}
	public YamlConfiguration getL(){return lgg;}
	public YamlConfiguration getB(){return bap;}
	
	/**
	 * A file is copied from the plugin jar only when it is absent, so edits on disk survive
	 * restarts.
	 */
	private void mkdir()
	{
		this.config = new File(plugin.getDataFolder(), "config.yml");
		if (!config.exists())
		{
			Punisher.log.info("Create config.yml...");
			this.plugin.saveResource("config.yml", false);
		}
		this.language = new File(plugin.getDataFolder(), "language.yml");
		if (!language.exists())
		{
			Punisher.log.info("Create language.yml...");
			this.plugin.saveResource("language.yml", false);
		}
		this.bannedplayers = new File(plugin.getDataFolder(), "Banned-Players.yml");
		if (!bannedplayers.exists())
		{
			Punisher.log.info("Create Banned-Players.yml...");
			this.plugin.saveResource("Banned-Players.yml", false);
		}
	}
	
	/**
	 * A failed write is logged and swallowed here, unlike the other two save methods.
	 */
	public void saveConfig()
	{
		try
		{
			Punisher.log.info("Save config.yml...");
			cfg.save(this.config);
		} catch (IOException e) {
			Punisher.log.severe("Could not save the config.yml! Error: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void saveLanguage()
	{
		try
		{
			lgg.save(this.language);
		} catch (IOException e) {
			// The IOException is wrapped in an unchecked RuntimeException, so callers need no
			// throws clause but still see the failure.
			throw new RuntimeException(e);
		}
	}
	
	public void saveBannedPlayers()
	{
		try
		{
			bap.save(this.bannedplayers);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Each file loads in its own try, so a missing or malformed file is logged and the remaining
	 * files still load. The method is public and can be called again to reread the files.
	 */
	public void loadYamls()
	{
		try
		{
			Punisher.log.info("Load config.yml...");
			cfg.load(this.config);
		} catch (IOException | InvalidConfigurationException e) {
			Punisher.log.severe("Could not load the config file! You need to regenerate the config! Error: "+e.getMessage());
			e.printStackTrace();
		}
		try
		{
			Punisher.log.info("Load language.yml...");
			lgg.load(this.language);
		} catch (IOException | InvalidConfigurationException e) {
			Punisher.log.severe("Could not load the language file! You need to regenerate the language! Error: "+e.getMessage());
			e.printStackTrace();
		}
		try
		{
			Punisher.log.info("Load Banned-Players.yml...");
			bap.load(this.bannedplayers);
		} catch (IOException | InvalidConfigurationException e) {
			Punisher.log.severe("Could not load the banned-players file! You need to regenerate the banned-players! Error: "+e.getMessage());
			e.printStackTrace();
		}
	}
}
