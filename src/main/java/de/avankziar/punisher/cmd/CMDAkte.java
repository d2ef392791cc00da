/*
 * Handles the /akte command, which shows a punishment record page by page. Only players may use
 * it; any other sender gets false. Zero or one argument shows the sender's own record and needs
 * punisher.cmd.akte.self; two arguments show a named player's record and need
 * punisher.cmd.akte.other. The page must be digits only, and the listing itself is done by
 * CommandHandler.akte.
 */
package main.java.de.avankziar.punisher.cmd;

import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CMDAkte implements CommandExecutor
{
	private Punisher plugin;
	private String l;
	
	public CMDAkte(Punisher plugin)
	{
		this.plugin = plugin;
		// Language key prefix, e.g. "english." when the config says English, so message keys read
		// "english.msg04".
		l = plugin.getYamlHandler().get().getString("language").toLowerCase()+".";
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String lable, String[] args)
	{
		if(!(sender instanceof Player))
		{
			return false;
		}
		Player p = (Player) sender;
		if(args.length > 2)
		{
			plugin.getUtility().invalidArgs(p, "/akte <page>");
			return false;
		}
		if(args.length == 0)
		{
			if(!p.hasPermission("punisher.cmd.akte.self"))
			{
				plugin.getUtility().hasNoPerm(p);
				return false;
			}
			// Without an argument the first page, page 0, is shown.
			int page = 0;
			plugin.getCommandHandler().akte(p, p, l, page);
			return true;
		} else if(args.length == 1)
		{
			if(!p.hasPermission("punisher.cmd.akte.self"))
			{
				plugin.getUtility().hasNoPerm(p);
				return false;
			}
			// Only digits pass, so signs and negative pages are rejected.
			if(!args[0].matches("[0-9]+"))
			{
				plugin.getUtility().invalidArgs(p, "/akte <page>");
				return false;
			}
			int page = Integer.parseInt(args[0]);
			plugin.getCommandHandler().akte(p, p, l, page);
			return true;
		} else if(args.length == 2)
		{
			if(!p.hasPermission("punisher.cmd.akte.other"))
			{
				plugin.getUtility().hasNoPerm(p);
				return false;
			}
			// In the two-argument form the page comes first, then the player name.
			if(!args[0].matches("[0-9]+"))
			{
				plugin.getUtility().invalidArgs(p, "/akte <page> <Player>");
				return false;
			}
			int page = Integer.parseInt(args[0]);
			// Only players with a stored account have a record; anyone else gets msg04.
			if(plugin.getMysqlInterface().hasAccount(Bukkit.getOfflinePlayer(args[1])) == false)
			{
				p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"msg04")));
				return false;
			}
			OfflinePlayer op = Bukkit.getOfflinePlayer(args[1]);
			plugin.getCommandHandler().akte(p, op, l, page);
			return true;
		}
		return false;
	}
}
