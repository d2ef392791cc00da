/*
 * Handles the temporary ban command. After the shared permission, argument, account, reason and
 * cooldown checks, it parses a day count and adds the reason's points to the stored total. It
 * appends a TempBan entry whose end time is that many days ahead, and records a ban with the same
 * end time. The target is kicked locally or via Bungee with the reason and end date, and analytics
 * are updated. Store order matches the ban command: points, then the list, then cooldown, then the
 * ban record.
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

public class CMDTempban implements CommandExecutor
{
	private Punisher plugin;
	private String l;
	
	public CMDTempban(Punisher plugin)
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
		if(!p.hasPermission("punisher.cmd.tempban"))
		{
			plugin.getUtility().hasNoPerm(p);
			return false;
		}
		// Arguments are the reason key, the player name and the number of days.
		if(args.length != 3)
		{
			plugin.getUtility().invalidArgs(p, "/tempban <Reason> <Player> <Days>");
			return false;
		}
		if(!plugin.getMysqlInterface().hasAccount(Bukkit.getOfflinePlayer(args[1])))
		{
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg01")));
			return false;
		}
		OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]); //Spieler
		String tname = args[1];
		String reason = args[0]; //Grund
		if(plugin.getYamlHandler().getL().getString(l+"reason."+reason) == null)
		{
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg02")));
			return false;
		}
		//Zahlendetektion
		if(!args[2].matches("[0-9]+"))
		{
			plugin.getUtility().invalidArgs(p, "/tempban <Reason> <Player> <Days>");
			return false;
		}
		int value = Integer.valueOf(args[2]);
		/*
		 * Cooldown log-Abfrage
		 */
		long now = System.currentTimeMillis();
		// Uses the same static name-keyed cooldown the other punishment commands write.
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
		// Built with the same constructor values as a permanent ban; the end time is set on the
		// next lines.
		Punishment punish = new Punishment(target, p.getName(), Penality.TempBan,
				Areason, now, 0, strafe, 0, true);
		// The 24L makes the product long, so large day counts don't wrap in int. For example, 3
		// days adds 259 200 000 ms. It reads the clock again rather than reusing now.
		long statuteOfLimitations = System.currentTimeMillis()+value*24L*60*60*1000;
		punish.setStatuteOfLimitations(statuteOfLimitations);
		plugin.getMysqlInterface().updateDataII(target, ergpp, "punisherpoints");
		psm.add(punish);
		plugin.getMysqlInterface().updateDataII(target, plugin.getUtility().punishmentToBase64(psm), "punishments");
		Utility.cooldownstrafe.put(target.getName(), now);
		// The ban record takes its end time back from the entry, so both hold the same value.
		plugin.getMysqlInterface().createBanish(target, punish.getStatuteOfLimitations());
		
		// Both the direct kick and the Bungee path fill %reason and %date in the same message.
		// Bungee is used only when the target is offline and config "bungee" is "yes".
		if(target.isOnline())
		{
			target.getPlayer().kickPlayer(
					Utility.tl(plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg6")
							.replace("%reason", Areason)
							.replaceAll("%date", Utility.getDate(punish.getStatuteOfLimitations()))));
		} else if(plugin.getYamlHandler().get().getString("bungee").equals("yes"))
		{
			plugin.getUtility().sendBungeeKickMessage(p, target.getUniqueId().toString(), "none",
					plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg6")
					.replace("%reason", Areason).replaceAll("%date", Utility.getDate(punish.getStatuteOfLimitations())));
		}
		// The third counter slot gets 1, and general points go in the seventh.
		plugin.getUtility().updateAnalytics(0,0,1,0,0,0,punish.getGeneralPoints(),0,0);
		// Passes the raw day count, not the millisecond end time.
		plugin.getUtility().MassnahmeTempban(p, target, Areason, value, tname, "d");
		return true;
	}
}
