/*
 * Loads the stored prisons into Prison's shared AllPrison list and then starts two repeating
 * scheduler tasks. One runs on the main thread and refills prison mining spots with iron ore, and
 * the other runs asynchronously and lowers punisher points once a day. The prisons are loaded
 * first so that the refill task reads a filled list. onShutDownDataSave is run by the plugin's
 * onDisable and only writes log lines.
 */
package main.java.de.avankziar.punisher.main;

import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import main.java.de.avankziar.punisher.interfaces.Prison;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class BackgroundTask
{
	private Punisher plugin;
	public List<Player> isQuiting = new ArrayList<Player>();

	/**
	 * The steps run in order: loadPrison finishes before either timer is scheduled.
	 */
	public BackgroundTask(Punisher plugin)
	{
		this.plugin = plugin;
		loadPrison();
		PrisonBlockReplacer();
		PunisherPointReduce();
	}
	
	/**
	 * Copies the online players into a list first, so the count in the final log line matches the
	 * players that were iterated. A per-player line is written only when debugginglog is set.
	 */
	public void onShutDownDataSave() {
		Punisher.log.info("Saving online players data...");
		List<Player> onlinePlayers = new ArrayList<Player>(Bukkit.getOnlinePlayers());
		for (Player player : onlinePlayers) {
			if (player.isOnline()) {
				if(plugin.getYamlHandler().debugginglog) {
					Punisher.log.info("Data save task for player"+ player.getName()+" (BackGroundTask).");
				}
			}
		}
		Punisher.log.info("Data save complete for "+onlinePlayers.size()+" players.");
	}
	
	/**
	 * Walks prison ids downward from the last stored id to 1 and skips ids with no prison, so gaps
	 * are tolerated. For example, a last id of 5 with ids 2 and 4 missing loads 3 prisons.
	 */
	private void loadPrison() {
		Punisher.log.info("Loading Ingame Prisons!");
		int i = 0;
		// A null last id, such as from an empty table, leaves i at 0, so the loop is skipped and
		// the count stays 0.
		if(plugin.getMysqlInterface().getLastDataI() != null)i = plugin.getMysqlInterface().getLastDataI();
		int c = 0;
		if(i > 0){
			for(; i >= 1; i--){
				if(plugin.getMysqlInterface().existPrison(i)){
					try {
						Prison p = new Prison(i,
								Utility.getLocationString(
										(String) plugin.getMysqlInterface().getDataI(i, "pos_one")),
								Utility.getLocationString(
										(String) plugin.getMysqlInterface().getDataI(i, "pos_two")),
								Utility.getLocationString(
										(String) plugin.getMysqlInterface().getDataI(i, "tpin")),
								Utility.getLocationString(
										(String) plugin.getMysqlInterface().getDataI(i, "tpout")),
								(String) plugin.getMysqlInterface().getDataI(i, "servers"),
								plugin.getUtility().blockFromBase64(
										(String) plugin.getMysqlInterface().getDataI(i, "breakingblocks")));
						Prison.addPrison(p);
						c++;
					} catch (ClassNotFoundException | IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Punisher.log.info("%c% Prison loaded!".replaceAll("%c%", String.valueOf(c)));
	}
	
	// Checked every minute; at the configured time the main server lowers every player's punisher points by one.
	public void PunisherPointReduce() {
		new BukkitRunnable()
		{	
			public void run()
			{
				int ho = LocalTime.now().getHour();
				int m = LocalTime.now().getMinute();
				int hh = plugin.getYamlHandler().get().getInt("general.options.expirationhour");
				int mm = plugin.getYamlHandler().get().getInt("general.options.expirationminutes");
				// Both the hour and the minute must match the config. For example, 3 and 0 fire at
				// 03:00, and because the task checks every minute that minute is normally hit once
				// a day. Servers whose isMainServer value is not "yes" return here.
				if(ho != hh || m != mm || !plugin.getYamlHandler().get().getString("isMainServer").equals("yes")) return;
				int last = plugin.getMysqlInterface().getLastDataII();
				// Scans account ids from 0 to last inclusive and skips ids without an account.
				for(int id = 0; id <= last; id++) {
					if(plugin.getMysqlInterface().hasAccount(id)) {
						String uuid = (String) plugin.getMysqlInterface().getDataII(id, "player_uuid");
						int pp = (int) plugin.getMysqlInterface().getDataII(id, "punisherpoints");
						// Points stop at zero: 2 becomes 1, and 0 stays 0. The value is written
						// back either way.
						if(pp > 0) pp--;
						plugin.getMysqlInterface().updateDataII(Bukkit.getOfflinePlayer(UUID.fromString(uuid)), pp, "punisherpoints");
					}
				}
				Punisher.log.info("Punisherpoints from all Players reduce by -1");
			}
		}.runTaskTimerAsynchronously(plugin, 0, 1200);
	}
	
	// Periodically turns one random stone or air block of each prison into iron ore.
	private void PrisonBlockReplacer() {
		// These settings are read once when the task is scheduled, so the running task does not
		// pick up later config changes.
		int secperjail = plugin.getYamlHandler().get().getInt("general.options.secperjail");
		boolean bungee = plugin.getYamlHandler().get().getString("bungee").equalsIgnoreCase("yes");
		String server = plugin.getYamlHandler().get().getString("server");
		new BukkitRunnable()
		{	
			public void run()
			{
				for(Prison prn : Prison.AllPrison) {
					// Without bungee, every prison is refilled here. With bungee, only prisons
					// whose server matches this server's configured name (ignoring case) are
					// refilled.
					if(!bungee) {
						ArrayList<Location> locs = new ArrayList<Location>();
						for(Location l : prn.getToBreakingBlocks()) {
							Block b = l.getBlock();
							if(b != null) {
								// Only stone or air counts as a refillable spot. One random spot
								// becomes ore per run, so a prison gains at most one ore each
								// period.
								if(b.getType() == Material.STONE 
										||	b.getType() == Material.AIR ) {
									locs.add(l);
								}
							}
						}
						// The guard is needed because Random.nextInt(0) throws. With 3 candidates,
						// num is 0, 1 or 2.
						if(locs.size() > 0) {
							Random ra = new Random();
							int num = ra.nextInt(locs.size());
							Location l = locs.get(num);
							Block b = l.getBlock();
							if(b != null) b.setType(Material.IRON_ORE);
						}
					} else {
						// A missing or empty server name logs a severe message for each prison on
						// every run and skips that prison.
						if(server == null) {
							Punisher.log.severe("Please insert the server in the Config.yml");
							continue;
						}
						if(server.isEmpty()) {
							Punisher.log.severe("Please insert the server in the Config.yml");
							continue;
						}
						if(prn.getServer().equalsIgnoreCase(server)) {
							ArrayList<Location> locs = new ArrayList<Location>();
							for(Location l : prn.getToBreakingBlocks()) {
								Block b = l.getBlock();
								if(b != null) {
									if(b.getType() == Material.STONE 
											||	b.getType() == Material.AIR ) {
										locs.add(l);
									}
								}
							}
							if(locs.size() > 0) {
								Random ra = new Random();
								int num = ra.nextInt(locs.size());
								Location l = locs.get(num);
								Block b = l.getBlock();
								if(b != null) b.setType(Material.IRON_ORE);
							}
						}		
					}
				}
			}
		}.runTaskTimer(plugin, 0, 20*secperjail);
	}
}
