/*
 * Handles the /punisher command for players: it shows help, manages prisons, maintains the list of
 * punishment reasons and applies a punishment to another player. The first argument picks the
 * branch, and any unrecognised first argument is treated as a reason key for a punishment. Prison
 * branches work through the Prison registry and persist changes through the plugin's MySQL
 * interface. The punishment branch reads the target's points and history from the database,
 * escalates the penalty by configured thresholds and repeat offences, writes the new state back
 * and then carries out the warn, jail, tempban or ban. Console senders are rejected before any of
 * this.
 */
package main.java.de.avankziar.punisher.cmd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import main.java.de.avankziar.punisher.enums.Penality;
import main.java.de.avankziar.punisher.interfaces.Prison;
import main.java.de.avankziar.punisher.interfaces.Punishment;
import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command executor that runs every subcommand inline in onCommand, returning true on success and
 * false on any rejected or failed input.
 */
public class CMDPunisher implements CommandExecutor
{
private Punisher plugin;
/**
 * Key prefix for the language file, built once in the constructor, so a language change in the
 * config takes effect only for a newly created executor.
 */
private String l = "";

public CMDPunisher(Punisher plugin)
	{
	this.plugin = plugin;
	// Lower-cases the configured language and appends a dot, e.g. "English" becomes "english.",
	// which is then prefixed to every message key such as "english.msg03".
	l = plugin.getYamlHandler().get().getString("language").toLowerCase()+".";
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String lable, String[] args) 
	{
		// Only players are handled, because most branches need the sender's location, name or
		// permissions as a Player.
		if (!(sender instanceof Player))
		{
			return false;
		}
		Player player = (Player) sender;
		if (args.length == 0)
		{
			// Help checks run from the widest permission down, so a player holding several help
			// permissions sees only the admin text, or the team text if admin is missing.
			if (player.hasPermission("punisher.cmd.adminhelp"))
			{
				ArrayList<String> cr = (ArrayList<String>) plugin.getYamlHandler().getL().getStringList(l+"CMDPunisher.adminhelp");
				
				for (String s : cr)
				{
					player.sendMessage(Utility.tl(s));	
				}
				return true;
			}
			if (player.hasPermission("punisher.cmd.teamhelp"))
			{
				ArrayList<String> cr = (ArrayList<String>) plugin.getYamlHandler().getL().getStringList(l+"CMDPunisher.teamhelp");
				
				for (String s : cr)
				{
					player.sendMessage(Utility.tl(s));	
				}
				return true;
			}
			if (player.hasPermission("punisher.cmd.userhelp"))
			{
				ArrayList<String> cr = (ArrayList<String>) plugin.getYamlHandler().getL().getStringList(l+"CMDPunisher.userhelp");
				
				for (String s : cr)
				{
					player.sendMessage(Utility.tl(s));	
				}
				return true;
			}
			// Reached only when none of the three help permissions is held.
			plugin.getUtility().hasNoPerm(player);
			return false;
		}
		else if (args[0].equalsIgnoreCase("mode"))
		{
			// Toggles the player's membership in the shared prisonmode set: a second call removes
			// what the first call added, and each state has its own message.
			if (!player.hasPermission("punisher.cmd.mode"))
			{
				plugin.getUtility().hasNoPerm(player);
				return false;
			}
			if (args.length !=1)
			{
				plugin.getUtility().invalidArgs(player, "/punisher mode");
				return false;
			}
			if (Utility.prisonmode.contains(player))
			{
				Utility.prisonmode.remove(player);
				player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.mode.msg01")));
				return true;
			}
			Utility.prisonmode.add(player);
			player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.mode.msg02")));
			return true;
		}
		else if (args[0].equalsIgnoreCase("info"))
		{
			if (!player.hasPermission("punisher.cmd.info"))
			{
				plugin.getUtility().hasNoPerm(player);
				return false;
			}
			// With no id the prison is looked up by the player's current location; with an id by
			// its number. Both paths send the msg03 language entry when nothing is found.
			if (args.length == 1)
			{
				Prison prison = Prison.getPrison(player.getLocation());
				if (prison == null)
				{
					player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"msg03")));
					return false;
				}
				plugin.getCommandHandler().info(player, prison, l);
				return true;
			}
			else if (args.length == 2)
			{
				if (!args[1].matches("[0-9]+"))
				{
					plugin.getUtility().invalidArgs(player, "/punisher info <id>");
					return false;
				}
				Prison prison = Prison.getPrison(Integer.valueOf(args[1]));
				if (prison == null)
				{
					player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"msg03")));
					return false;
				}
				plugin.getCommandHandler().info(player, prison, l);
				return true;
			}
			else
			{
				plugin.getUtility().invalidArgs(player, "/punisher info [id]");
				return false;
			}
		}
		else if (args[0].equalsIgnoreCase("setprison"))
		{
			if (!player.hasPermission("punisher.cmd.setprison"))
			{
				plugin.getUtility().hasNoPerm(player);
				return false;
			}
			// Both corner points must be stored for this player in Utility.point1 and point2
			// before the argument count is even checked; they are read later by the command
			// handler.
			if (!(Utility.point1.containsKey(player)))
			{
				player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.setprison.msg01")));
				return false;
			}
			if (!(Utility.point2.containsKey(player)))
			{
				player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.setprison.msg02")));
				return false;
			}
			if (args.length != 1)
			{
				plugin.getUtility().invalidArgs(player, "/punisher setprison");
				return false;
			}	
			// The prison is tagged with this server name, which the warp branch later uses as the
			// bungee target, so an empty value is refused.
			String server = plugin.getYamlHandler().get().getString("server");
			if (server == null || server.isEmpty() || server.equals(""))
			{
				player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.setprison.msg05")));
				return false;
			}
			plugin.getCommandHandler().setPrison(player, l, server);
			return true;
		}
		else if (args[0].equalsIgnoreCase("settpin"))
		{
			if (!player.hasPermission("punisher.cmd.settpin"))
			{
				plugin.getUtility().hasNoPerm(player);
				return false;
			}
			if (args.length !=2)
			{
				plugin.getUtility().invalidArgs(player, "/punisher settpin <id>");
				return false;
			}	
			if (!args[1].matches("[0-9]+"))
			{
				plugin.getUtility().invalidArgs(player, "/punisher settpin <id>");
				return false;
			}
			// The id has passed the digits-only check, so Integer.valueOf cannot see a sign or
			// letters.
			int id = Integer.valueOf(args[1]);
			Prison prison = Prison.getPrison(id);
			if (prison == null)
			{
				player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"msg03")));
				return false;
			}
			Location loc = player.getLocation();
			// The in-memory prison is changed first and then written to the database with
			// updateDataI, so both stay in step.
			prison.setTpIn(loc);
			plugin.getMysqlInterface().updateDataI(prison);
			player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.settpin.msg01").replaceAll("%id%", args[1])));
			return true;
		}
		else if (args[0].equalsIgnoreCase("settpout"))
		{
			if (!player.hasPermission("punisher.cmd.settpout"))
			{
				plugin.getUtility().hasNoPerm(player);
				return false;
			}
			if (args.length !=2)
			{
				plugin.getUtility().invalidArgs(player, "/punisher settpout <id>");
				return false;
			}	
			if (!args[1].matches("[0-9]+"))
			{
				plugin.getUtility().invalidArgs(player, "/punisher settpout <id>");
				return false;
			}
			int id = Integer.valueOf(args[1]);
			Prison prison = Prison.getPrison(id);
			if (prison == null)
			{
				player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"msg03")));
				return false;
			}
			Location loc = player.getLocation();
			// Same flow as settpin, but stores the exit location.
			prison.setTpOut(loc);
			plugin.getMysqlInterface().updateDataI(prison);
			player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.settpout.msg01").replaceAll("%id%", args[1])));
			return true;
		}
		else if (args[0].equalsIgnoreCase("warp"))
		{
			if (!player.hasPermission("punisher.cmd.warp"))
			{
				plugin.getUtility().hasNoPerm(player);
				return false;
			}
			if (args.length !=3)
			{
				plugin.getUtility().invalidArgs(player, "/punisher warp <in/out> <id>");
				return false;
			}	
			if (!args[2].matches("[0-9]+"))
			{
				plugin.getUtility().invalidArgs(player, "/punisher warp <in/out> <id>");
				return false;
			}
			int id = Integer.valueOf(args[2]);
			Prison prison = Prison.getPrison(id);
			if (prison == null)
			{
				player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"msg03")));
				return false;
			}
			// Bungee mode is on only when the config value is exactly "yes".
			boolean bungee = plugin.getYamlHandler().get().getString("bungee").equals("yes");
			// Only "in" is matched; any other word, not just "out", selects the exit location.
			if (args[1].equalsIgnoreCase("in"))
			{
				if (prison.getTpIn() == null)
				{
					player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"msg05")));
					return true;
				}
				// In bungee mode the teleport is sent as a message naming the prison's server and
				// the location as a string, instead of teleporting on this server.
				if (bungee)
				{
					plugin.getUtility().sendBungeeTeleportMessage(player,
							player.getUniqueId().toString(),
							prison.getServer(), 
							Utility.setLocationString(prison.getTpIn()),
							true);
				} else
				player.teleport(prison.getTpIn());
			}
			else
			{
				if (prison.getTpOut() == null)
				{
					player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"msg05")));
					return true;
				}
				if (bungee)
				{
					plugin.getUtility().sendBungeeTeleportMessage(player,
							player.getUniqueId().toString(),
							prison.getServer(), 
							Utility.setLocationString(prison.getTpOut()),
							true);
				} else
				player.teleport(prison.getTpOut());
			}
			return true;
		}
		else if (args[0].equalsIgnoreCase("delete"))
		{
			if (!player.hasPermission("punisher.cmd.delete"))
			{
				plugin.getUtility().hasNoPerm(player);
				return false;
			}
			if (args.length !=2)
			{
				plugin.getUtility().invalidArgs(player, "/punisher delete <id>");
				return false;
			}	
			if (!args[1].matches("[0-9]+"))
			{
				plugin.getUtility().invalidArgs(player, "/punisher delete <id>");
				return false;
			}
			
			
			int id = Integer.valueOf(args[1]);
			Prison prison = Prison.getPrison(id);
			if (prison == null)
			{
				player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"msg03")));
				return false;
			}
			// The database row is removed before the prison leaves the in-memory registry,
			// identified by its id column in the prison table.
			plugin.getMysqlInterface().deleteData(id, "id", plugin.getMysqlInterface().tableNameI);
			Prison.removePrison(prison);
			player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.delete.msg01").replaceAll("%id%", args[1])));
			return true;
		}
		else if (args[0].equalsIgnoreCase("add"))
		{
			if (!player.hasPermission("punisher.cmd.add"))
			{
				plugin.getUtility().hasNoPerm(player);
				return false;
			}
			if (args.length !=6)
			{
				plugin.getUtility().invalidArgs(player, "/punisher add <ReasonYMLPath> <ReasonIngame> <PunishPoints> <Tempban in days> <Jailpoints>");
				return false;
			}
			// All three numbers must be plain digits, so negative points or fractions are refused
			// here.
			if (!(args[3].matches("[0-9]+")) || !(args[4].matches("[0-9]+")) || !(args[5].matches("[0-9]+")))
			{
				plugin.getUtility().invalidArgs(player, "/punisher add <ReasonYMLPath> <ReasonIngame> <PunishPoints> <Tempban in days> <Jailpoints>");
				return false;
			}
			String reason = args[1];
			String Areason = args[2];
			int punishpoints = new Integer(args[3]);
			int temban = new Integer(args[4]);
			int jailpoints = new Integer(args[5]);
			
			// The new path is appended to the reason list used for tab completion and for listing;
			// adding the same path twice appends it again while the config values below are
			// overwritten.
			List<String> reasonlist = plugin.getYamlHandler().getL().getStringList(l+"reasontabcompleter");
			reasonlist.add(reason);
			// Values are written under both the german and english sections whatever the active
			// language is. The tempban is stored as "days,d", e.g. 3 becomes "3,d", which the
			// punishment branch splits on the comma.
			plugin.getYamlHandler().get().set("general.german.punishpoints."+reason, punishpoints);
			plugin.getYamlHandler().get().set("general.german.tempban."+reason, temban+",d");
			plugin.getYamlHandler().get().set("general.german.jailpoints."+reason, jailpoints);
			plugin.getYamlHandler().get().set("general.english.punishpoints."+reason, punishpoints);
			plugin.getYamlHandler().get().set("general.english.tempban."+reason, temban+",d");
			plugin.getYamlHandler().get().set("general.english.jailpoints."+reason, jailpoints);
			// The config is saved before the in-game text and reason list are written to the
			// language file and saved.
			plugin.getYamlHandler().saveConfig();
			plugin.getYamlHandler().getL().set(l+"reason."+reason, Areason);
			plugin.getYamlHandler().getL().set(l+"reasontabcompleter", reasonlist);
			plugin.getYamlHandler().saveLanguage();
			
			player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.add.msg01").replace("%punish%", Areason)));
			return true;
		}
		else if (args[0].equalsIgnoreCase("list"))
		{
			if (!player.hasPermission("punisher.cmd.list"))
			{
				plugin.getUtility().hasNoPerm(player);
				return false;
			}
			if (args.length > 2)
			{
				plugin.getUtility().invalidArgs(player, "/punisher list [number]");
				return false;
			}
			// Pages are zero-based: page 0 shows indexes 0 to 4, page 1 shows 5 to 9.
			List<String> reason = plugin.getYamlHandler().getL().getStringList(l+"reasontabcompleter");
			int page = 0;
			int start = 0;
			int stopp = 0;
			// size is the last valid index, and stopp is used inclusively by the loop below, so a
			// page shows five entries. With 8 reasons and page 2, start 10 and stopp 14 become
			// stopp 7 and start 3, so indexes 3 to 7 are shown.
			int size = reason.size() -1;
			
			// Without a page number the first entries from index 0 to at most 4 are listed.
			if (args.length == 1)
			{
				stopp = 4;
				if (stopp > size)
				{
					stopp = size;
				}
			}
			else if (args.length == 2)
			{
				if (!args[1].matches("[0-9]+"))
				{
					plugin.getUtility().invalidArgs(player, "/punisher list [number]");
					return false;
				}
				// The header shows the page number exactly as typed, even when the range below has
				// been shifted back.
				page = Integer.parseInt(args[1]);
				start = page*5;
				stopp = page*5+4;
				if (stopp > size)
				{
					stopp = size;
					if (start > stopp)
					{
						// When the requested page lies past the end, the last five entries are
						// shown; with 3 reasons start becomes -2 and is raised to 0.
						start = stopp-4;
						if (start<0)
						{
							start = 0;
						}
					}
				}
			}
			
			String language = plugin.getYamlHandler().get().getString("language");
			player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.list.msg01").replaceAll("%page%", String.valueOf(page))));
			// For each reason the in-game text comes from the language file and the points and
			// tempban come from the config section of the active language, with ",d" shown as "
			// Days".
			for (int i = start; i<=stopp; i++)
			{
				player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.list.msg02")
						.replace("%reason%", plugin.getYamlHandler().getL().getString(l+"reason."+reason.get(i)))
						.replaceAll("%pp%", String.valueOf(plugin.getYamlHandler().get().getInt("general."+language+".punishpoints."+reason.get(i))))
						.replaceAll("%jp%", String.valueOf(plugin.getYamlHandler().get().getInt("general."+language+".jailpoints."+reason.get(i))))
						.replaceAll("%tempban%", plugin.getYamlHandler().get().getString("general."+language+".tempban."+reason.get(i)).replaceAll(",d", " Days"))));
			}
			return true;
		}
		else if (player.hasPermission("punisher.cmd.punish"))
		{
			// Any first argument not matched above arrives here as a reason key, e.g. "/punisher
			// spam Steve".
			if (args.length !=2)
			{
				plugin.getUtility().invalidArgs(player, "/punisher <Reason> <Player>");
				return false;
			}	
			// The target must already have a database record, since points, jail state and history
			// are all read from it.
			if (!(plugin.getMysqlInterface().hasAccount(Bukkit.getOfflinePlayer(args[1]))))
			{
				player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg01")));
				return false;
			}
			OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
			String tname = args[1];
			String reason = args[0];
			// A reason counts as known only if the language file has an in-game text for it.
			if (plugin.getYamlHandler().getL().getString(l+"reason."+reason) == null)
			{
				player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg02")));
				return false;
			}
			
			//Cooldown
			long now = System.currentTimeMillis();
			// Only a target that was punished before during this run can be on cooldown; the map
			// is keyed by the resolved player name.
			if (Utility.cooldownstrafe.containsKey(target.getName()))
			{
				Long lastUsage = Utility.cooldownstrafe.get(target.getName());
				int sec = plugin.getYamlHandler().get().getInt("general.options.cooldowninsec");
				// The cooldown is measured in seconds from config; e.g. 60 blocks a second
				// punishment of the same player for 60,000 ms.
				if (lastUsage+1000*(sec) > now)
				{
					player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg03").replaceAll("%player", tname)));
					return false;
				}
			}
			
			//Initiere Grenzwerte
			int warnboarder = 0;
			// Thresholds are read from the config and compared against the target's new point
			// total; the warn threshold is fixed at 0.
			int jailboarder = plugin.getYamlHandler().get().getInt("general.jailborder");
			int tempbanboarder = plugin.getYamlHandler().get().getInt("general.tempbanborder");
			int banboarder =  plugin.getYamlHandler().get().getInt("general.banborder");
			
			//Initiere benötigte Variablen
			String Areason = plugin.getYamlHandler().getL().getString(l+"reason."+reason);
			// The jail flag is read before anything is written, so the jail branch below can tell
			// whether to set or add jail points.
			boolean isjailed = (boolean) plugin.getMysqlInterface().getDataII(target, "isjailed");
			String language = plugin.getYamlHandler().get().getString("language");
			int strafe = plugin.getYamlHandler().get().getInt("general."+language+".punishpoints."+reason);
			// The new total adds the reason's configured points, e.g. 8 stored points plus 5 for
			// the reason gives 13.
			int ppoints =  (int) plugin.getMysqlInterface().getDataII(target, "punisherpoints");
			int ergpp = ppoints+strafe;
			int multi = 1;
			ArrayList<Punishment> punishments = new ArrayList<Punishment>();
			try
			{
				// The stored history is a Base64 string decoded into Punishment objects.
				punishments = plugin.getUtility().punishmentFromBase64((String) plugin.getMysqlInterface().getDataII(target, "punishments"));
			}
			catch (ClassNotFoundException | IOException e2)
			{
				// Nothing is written yet, so an unreadable record stays as it is.
				e2.printStackTrace();
				return false;
			}
			
			//Multiplikator Errechner
			long daystoforget = plugin.getYamlHandler().get().getLong("general.options.daystoforget")*24*60*60*1000;
			for (Punishment pun : punishments)
			{
				if (pun.getDateOfPenality()+daystoforget>now)
				{
					// New records are stored with the in-game text, so matching either the key or
					// that text counts earlier offences; two recent matches raise multi from 1 to
					// 3.
					if (pun.getReason().equalsIgnoreCase(reason) || pun.getReason().equalsIgnoreCase(Areason))
					{
						multi++;
					}
				}
			}
			// The record starts as a Warn carrying the reason's points; the tier checks below may
			// change its penalty.
			Punishment punish = new Punishment(target, player.getName(), Penality.Warn, Areason, now, 0, strafe, 0, false);
			
			//Punktekalkulation
			long statuteOfLimitations = 0;
			String timeart = "";
			int value = 0;
			int jailp = 0;
			// The tiers are checked one after another, so if thresholds overlap in the config the
			// last matching tier wins. A total below zero matches none and stays an unpunished
			// Warn.
			if (ergpp >= warnboarder && ergpp < jailboarder)
			{
				// A repeat offence below the jail threshold still jails, with the reason's jail
				// points multiplied, e.g. 2 points times multi 3 gives 6.
				if (multi> 1)
				{
					jailp = plugin.getYamlHandler().get().getInt("general."+language+".jailpoints."+reason)*multi;
					punish.setJailPoints(jailp);
					punish.setPenality(Penality.Jail);
				}
				else
				{
					punish.setPunished(true);
				}
			}
			
			// Example with jail 10, tempban 20 and ban 30: a total of 13 lands here.
			if (ergpp >= jailboarder && ergpp < tempbanboarder)
			{
				jailp = plugin.getYamlHandler().get().getInt("general."+language+".jailpoints."+reason)*multi;
				punish.setJailPoints(jailp);
				punish.setPenality(Penality.Jail);
			}
			if (ergpp >= tempbanboarder && ergpp < banboarder)
			{
				// The stored value must contain a comma, e.g. "7,d" gives 7 and "d".
				String[] strafart = plugin.getYamlHandler().get().getString("general."+language+".tempban."+reason).split(",");
				/*
				 * SplitValue
				 * 0 = Zahl(insgesamt)
				 * 1 = Zeitbezug (d=Tage)
				 */
				value = new Integer(strafart[0]);
				timeart = strafart[1];
				//Bezugssystem
				if (timeart.equals("d"))
				{
					// Seven days give now plus 604,800,000 ms; with any unit other than "d" the
					// end time stays 0.
					statuteOfLimitations = System.currentTimeMillis()+value*24L*60*60*1000;
				}
				punish.setStatuteOfLimitations(statuteOfLimitations);
				punish.setPenality(Penality.TempBan);
				punish.setPunished(true);
			}
			// From the ban threshold upward the penalty is permanent, with no end time.
			if (ergpp >= banboarder)
			{
				punish.setPenality(Penality.Ban);
				punish.setPunished(true);
			}
			String jailpoints = String.valueOf(jailp);
			//Schreiben
			plugin.getMysqlInterface().updateDataII(target, ergpp, "punisherpoints");
			punishments.add(punish);
			// The whole list, including the new record, is encoded back to Base64 and replaces the
			// stored history.
			plugin.getMysqlInterface().updateDataII(target, plugin.getUtility().punishmentToBase64(punishments), "punishments");
			
			//Warn
			if (punish.getPenality() == Penality.Warn)
			{
				// The cooldown is keyed by the player's own name, however it was typed, and starts
				// only once a penalty has been applied.
				Utility.cooldownstrafe.put(target.getName(), now);
				// Each branch sets a different one of the first four counters to 1 and passes the
				// general points at a matching later position.
				plugin.getUtility().updateAnalytics(1,0,0,0,punish.getGeneralPoints(),0,0,0,0);
				plugin.getUtility().MassnahmeWarn(player, target, tname, Areason);
				return true;
			}
			
			//Jail
			else if (punish.getPenality() == Penality.Jail)
			{
				Utility.cooldownstrafe.put(target.getName(), now);
				// A player not yet in jail gets this punishment's jail points as the new total and
				// the jailed flag; an already jailed player has them added to the current total.
				if (isjailed == false)
				{
					plugin.getMysqlInterface().updateDataII(target, jailp, "jailpoints");
					plugin.getMysqlInterface().updateDataII(target, true, "isjailed");	
					plugin.getUtility().updateAnalytics(0,1,0,0,0,punish.getGeneralPoints(),0,0,jailp);
					try
					{
						// If carrying out the jail fails, the stack trace is printed but the
						// database writes above remain and true is still returned.
						plugin.getUtility().MassnahmeJail(player, target, Areason, tname, jailpoints);
					}
					catch (ClassNotFoundException | IOException e1)
					{
						e1.printStackTrace();
					}
					return true;
				}
				else
				{
					int ap = (int) plugin.getMysqlInterface().getDataII(target, "jailpoints");
					int gesamt = ap+jailp;
					plugin.getMysqlInterface().updateDataII(target, gesamt, "jailpoints");
					plugin.getUtility().updateAnalytics(0,1,0,0,0,punish.getGeneralPoints(),0,0,jailp);
					plugin.getUtility().MassnahmeisJail(player, target, tname, Areason, jailpoints);
					return true;
				}
			}
			//Tempban
			else if (punish.getPenality() == Penality.TempBan)
			{
				Utility.cooldownstrafe.put(target.getName(), now);
				// The ban record gets the computed end time, which also fills the date in the kick
				// message.
				plugin.getMysqlInterface().createBanish(target, punish.getStatuteOfLimitations());
				// An online target is kicked here; an offline one is kicked through bungee only
				// when bungee mode is "yes", since the player may be on another server.
				if(target.isOnline())
				{
					target.getPlayer().kickPlayer(Utility.tl(plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg6")
							.replace("%reason", Areason).replaceAll("%date", Utility.getDate(punish.getStatuteOfLimitations()))));
				}
				else
				{
					if (plugin.getYamlHandler().get().getString("bungee").equals("yes"))
					plugin.getUtility().sendBungeeKickMessage(player,
							target.getUniqueId().toString(),
							"none",
							plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg6")
							.replace("%reason", Areason)
							.replaceAll("%date", Utility.getDate(punish.getStatuteOfLimitations())));
				}
				plugin.getUtility().updateAnalytics(0,0,1,0,0,0,punish.getGeneralPoints(),0,0);
				plugin.getUtility().MassnahmeTempban(player, target, Areason, value, tname, timeart);
				return true;
			}
			//Ban
			else if (punish.getPenality() == Penality.Ban)
			{
				Utility.cooldownstrafe.put(target.getName(), now);
				// An end time of 0 is passed for a permanent ban.
				plugin.getMysqlInterface().createBanish(target, 0);
				if(target.isOnline())
				{
					target.getPlayer().kickPlayer(Utility.tl(plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg7")
							.replace("%reason", Areason)));
				}
				else
				{
					if (plugin.getYamlHandler().get().getString("bungee").equals("yes"))
					plugin.getUtility().sendBungeeKickMessage(player,
							target.getUniqueId().toString(),
							"none",
							plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg7")
							.replace("%reason", Areason)
							.replaceAll("%date", Utility.getDate(punish.getStatuteOfLimitations())));
				}
				plugin.getUtility().updateAnalytics(0,0,0,1,0,0,0,punish.getGeneralPoints(),0);
				plugin.getUtility().MassnahmeBan(player, target, Areason, tname);
				return true;
			}
		}
		else
		{
			plugin.getUtility().hasNoPerm(player);
			return false;
		}
		// Reached only when the penalty is none of the four handled values.
		return false;
		
	}

}
