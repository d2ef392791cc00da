/*
 * Handles the warn command. After the shared permission, argument, account, reason and cooldown
 * checks, it adds the reason's configured points to the stored total, appends a Warn entry to the
 * encoded punishment list and stamps the cooldown. It creates no ban record and makes no kick or
 * jail change, so the target stays on the server.
 */
package main.java.de.avankziar.punisher.cmd.manuelly;

import java.io.IOException;
import java.util.ArrayList;

import main.java.de.avankziar.punisher.enums.Penality;
import main.java.de.avankziar.punisher.interfaces.Punishment;
import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CMDWarn implements CommandExecutor
{
	private Punisher plugin;
	private String l;
	
	public CMDWarn(Punisher plugin)
	{
		this.plugin = plugin;
		l = plugin.getYamlHandler().get().getString("language").toLowerCase()+".";
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String lable, String[] args)
	{
		if(!(sender instanceof Player))
		{
			return false;
		}
		Player p = (Player) sender;
		if(!p.hasPermission("punisher.cmd.warn"))
		{
			plugin.getUtility().hasNoPerm(p);
			return false;
		}
		// Arguments are the reason key followed by the player name.
		if(args.length != 2)
		{
			plugin.getUtility().invalidArgs(p, "/warn <Reason> <Player>");
			return false;
		}
		// Unknown names stop here with msg01, before the reason is looked at.
		if(!plugin.getMysqlInterface().hasAccount(Bukkit.getOfflinePlayer(args[1])))
		{
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg01")));
			return false;
		}
		OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]); //Spieler
		String tname = args[1];
		String reason = args[0]; //Grund
		// The key must exist under the active language's reason section; with prefix "en." and
		// reason "spam", the path checked is "en.reason.spam".
		if(plugin.getYamlHandler().getL().getString(l+"reason."+reason) == null)
		{
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg02")));
			return false;
		}
		/*
		 * Cooldown log-Abfrage
		 */
		long now = System.currentTimeMillis();
		// Shares the static name-keyed cooldown with ban, tempban and jail.
		if(Utility.cooldownstrafe.containsKey(target.getName()))
		{
			Long lastUsage = Utility.cooldownstrafe.get(target.getName());
			int sec = plugin.getYamlHandler().get().getInt("general.options.cooldowninsec");
			if(lastUsage + (sec*1000) > now)
			{
				p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg03").replaceAll("%player", tname)));
				return false;
			}
		}
		
		
		String Areason = plugin.getYamlHandler().getL().getString(l+"reason."+reason);
		String language = plugin.getYamlHandler().get().getString("language");
		// Bukkit's getInt returns 0 for a missing path, so a reason without configured points adds
		// nothing.
		int strafe = plugin.getYamlHandler().get().getInt("general."+language+".punishpoints."+reason);
		int ppoints = (int) plugin.getMysqlInterface().getDataII(target, "punisherpoints");
		int ergpp = ppoints + strafe;
		
		
		ArrayList<Punishment> psm = new ArrayList<Punishment>();
		try 
		{
			// If decoding fails, the command stops before anything is written, so the stored
			// list is kept.
			psm = plugin.getUtility().punishmentFromBase64((String) plugin.getMysqlInterface().getDataII(target, "punishments"));
		} catch (ClassNotFoundException | IOException e)
		{
			e.printStackTrace();
			return false;
		}
		//Warn
		
		Punishment punish = new Punishment(target, p.getName(), Penality.Warn,
				Areason, now, 0, strafe, 0, true);
		
		// The new total is the stored points plus the reason's points, written before the updated
		// list.
		plugin.getMysqlInterface().updateDataII(target, ergpp, "punisherpoints");
		psm.add(punish);
		plugin.getMysqlInterface().updateDataII(target, plugin.getUtility().punishmentToBase64(psm), "punishments");
		Utility.cooldownstrafe.put(target.getName(), now);
		// The first counter slot gets 1, and general points go in the fifth.
		plugin.getUtility().updateAnalytics(1,0,0,0,punish.getGeneralPoints(),0,0,0,0);
		// The notification runs last, after all stored data and the cooldown are updated.
		plugin.getUtility().MassnahmeWarn(p, target, tname, Areason);
		return true;
	}
}
