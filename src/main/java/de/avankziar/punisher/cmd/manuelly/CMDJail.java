/*
 * Handles the jail command. It makes the same permission, argument, account, reason and cooldown
 * checks as the other punishment commands, then parses a whole-number jail-point amount. That
 * amount is multiplied by one plus the count of recent entries with the same reason. It stores a
 * Jail entry and the reason's punishment points. An already-jailed target has the new jail points
 * added to the stored balance; otherwise the balance is replaced and the jailed flag set, and each
 * branch sends its own notification.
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

public class CMDJail implements CommandExecutor
{
	private Punisher plugin;
	private String l;
	
	public CMDJail(Punisher plugin)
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
		if(!p.hasPermission("punisher.cmd.jail"))
		{
			plugin.getUtility().hasNoPerm(p);
			return false;
		}
		// Arguments are the reason key, the player name and the base jail points.
		if(args.length != 3)
		{
			plugin.getUtility().invalidArgs(p, "/jail <Reason> <Player> <Points>");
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
			plugin.getUtility().invalidArgs(p, "/jail <Reason> <Player> <Points>");
			return false;
		}
		int jailp = Integer.valueOf(args[2]);
		long now = System.currentTimeMillis();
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
		// Read before any write, so it reflects the state before this command.
		boolean isjailed = (boolean) plugin.getMysqlInterface().getDataII(target, "isjailed");
		String language = plugin.getYamlHandler().get().getString("language");
		int strafe = plugin.getYamlHandler().get().getInt("general."+language+".punishpoints."+reason);
		int ppoints = (int) plugin.getMysqlInterface().getDataII(target, "punisherpoints");
		int ergpp = ppoints + strafe;
		
		
		int multi = 1;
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
		// Converts the configured days to milliseconds in long arithmetic; for example, 7 days
		// gives 604 800 000.
		long daystoforget = plugin.getYamlHandler().get().getLong("general.options.daystoforget")*24*60*60*1000;
		// Counts entries younger than that window whose stored reason matches either the key or
		// the localized text, ignoring case. Penalty type is not checked, so earlier warns or bans
		// with the same reason also count. Example: base 5 with two matching entries gives multi 3
		// and 15 jail points.
		for(Punishment pun : psm)
		{
			if(pun.getDateOfPenality() + daystoforget > now)
			{
				if(pun.getReason().equalsIgnoreCase(reason)
						|| pun.getReason().equalsIgnoreCase(Areason))
				{
					multi++;
				}
			}
		}
		// The multiplication happens before the entry is built, so the entry, the stored balance
		// and the messages all use the multiplied value.
		jailp = jailp*multi;
		Punishment punish = new Punishment(target, p.getName(), Penality.Jail,
				Areason, now, 0, strafe, jailp, false);
		String jailpoints = String.valueOf(jailp);
		plugin.getMysqlInterface().updateDataII(target, ergpp, "punisherpoints");
		psm.add(punish);
		plugin.getMysqlInterface().updateDataII(target, plugin.getUtility().punishmentToBase64(psm), "punishments");
		Utility.cooldownstrafe.put(target.getName(), now);
		// An already-jailed target gets the new points added to the existing balance and returns
		// here through MassnahmeisJail. The else branch instead overwrites the balance.
		if(isjailed)
		{
			int ap = (int) plugin.getMysqlInterface().getDataII(target, "jailpoints");
			int gesamt = ap + jailp;
			plugin.getMysqlInterface().updateDataII(target, gesamt, "jailpoints");
			// The second counter slot gets 1, general points go in the sixth, and jail points in
			// the ninth.
			plugin.getUtility().updateAnalytics(0,1,0,0,0,punish.getGeneralPoints(),0,0,jailp);
			plugin.getUtility().MassnahmeisJail(p, target, tname, Areason, jailpoints);
			return true;
		}
		else
		{
			plugin.getMysqlInterface().updateDataII(target, jailp, "jailpoints");
			plugin.getMysqlInterface().updateDataII(target, true, "isjailed");
		}
		// Only this notification path declares ClassNotFoundException or IOException. A failure is
		// printed and the command still returns true, since all data is already written.
		try
		{
			plugin.getUtility().updateAnalytics(0,1,0,0,0,punish.getGeneralPoints(),0,0,jailp);
			plugin.getUtility().MassnahmeJail(p, target, Areason, tname, jailpoints);
		} catch (ClassNotFoundException | IOException e)
		{
			e.printStackTrace();
		}
		return true;
	}
}
