/*
 * Handles /deleteentry, which removes one stored punishment from a player's record by its position
 * in the list. After the sender, permission, argument, account and id checks pass, it reads the
 * target's punishments column, decodes it into a list, removes the chosen entry, encodes the list
 * again and writes it back.
 */
package main.java.de.avankziar.punisher.cmd.redo;

import java.io.IOException;
import java.util.ArrayList;

import main.java.de.avankziar.punisher.interfaces.Punishment;
import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CMDDeleteEntry implements CommandExecutor 
{
	private Punisher plugin;
	/**
	 * Prefix for language.yml keys: the config's language value, lowercased, plus a dot. A value
	 * of English gives "english.", so lookups read "english.CMDDeleteentry.msg01".
	 */
	private String l;
	public CMDDeleteEntry(Punisher plugin)
	{
		this.plugin = plugin;
		this.l = plugin.getYamlHandler().get().getString("language").toLowerCase()+".";
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String lable, String[] args)
	{
		// Console and other non-player senders get false and no message.
		if(!(sender instanceof Player))
		{
			return false;
		}
		Player p = (Player) sender;
		if(!p.hasPermission("punisher.cmd.deleteentry"))
		{
			plugin.getUtility().hasNoPerm(p);
			return false;
		}
		if(args.length != 2)
		{
			plugin.getUtility().invalidArgs(p, "/deleteentry <Player> <id>");
			return false;
		}
		if(!plugin.getMysqlInterface().hasAccount(Bukkit.getOfflinePlayer(args[0])))
		{
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL()
					.getString(l+"CMDPunisher.punish.msg01")));
			return false;
		}
		OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
		if(!plugin.getMysqlInterface().hasAccount(target))
		{
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL()
					.getString(l+"CMDDeleteentry.msg01")));
			return false;
		}
		// Only plain digits pass, so signs and negative numbers are rejected before parsing.
		if(!args[1].matches("[0-9]+"))
		{
			plugin.getUtility().invalidArgs(p, "/deleteentry <Player> <id>");
			return false;
		}
		int id = Integer.valueOf(args[1]);
		ArrayList<Punishment> psm = new ArrayList<Punishment>();
		// If decoding throws, the trace is printed and psm stays the empty list. The size check
		// below then sends msg02.
		try {
			psm = plugin.getUtility().punishmentFromBase64((String) plugin.getMysqlInterface().getDataII(target, "punishments"));
		} catch (ClassNotFoundException | IOException e) {
			e.printStackTrace();
		}
		// The id is a zero-based index. With three stored punishments, ids 0 to 2 are valid and 3
		// sends msg02.
		if(psm.size() <= id)
		{
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL()
					.getString(l+"CMDDeleteentry.msg02")));
			return false;
		}
		// remove(int) drops by position, so every later entry shifts down one and its id changes.
		psm.remove(id);
		plugin.getMysqlInterface().updateDataII(target, plugin.getUtility().punishmentToBase64(psm), "punishments");
		p.sendMessage(Utility.tl(plugin.getYamlHandler().getL()
				.getString(l+"CMDDeleteentry.msg03").replaceAll("%p%",target.getName())
				.replaceAll("%id%", args[1])));
		return true;
	}
}
