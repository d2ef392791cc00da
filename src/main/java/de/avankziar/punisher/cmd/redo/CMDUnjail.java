/*
 * Handles /unjail. It needs a player sender with permission, one name argument, an existing
 * account and an isjailed value of true. It then clears the jail state in the database and marks
 * every stored punishment of the target as punished. If the target is online, it also calls
 * releaseFromPrison; an offline target only gets the database changes.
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

public class CMDUnjail implements CommandExecutor {
	
	private Punisher plugin;
	private String l;
	public CMDUnjail(Punisher plugin)
	{
		this.plugin = plugin;
		this.l = plugin.getYamlHandler().get().getString("language").toLowerCase()+".";
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String lable, String[] args)
	{
		if(!(sender instanceof Player))
		{
			return false;
		}
		Player p = (Player) sender;
		if(!p.hasPermission("punisher.cmd.unjail"))
		{
			plugin.getUtility().hasNoPerm(p);
			return false;
		}
		if(args.length != 1)
		{
			plugin.getUtility().invalidArgs(p, "/unjail <Player>");
			return false;
		}
		if(!plugin.getMysqlInterface().hasAccount(Bukkit.getOfflinePlayer(args[0])))
		{
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL()
					.getString(l+"CMDPunisher.punish.msg01")));
			return false;
		}
		OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
		// The stored value is cast to boolean. A false reading sends msg01 and stops before
		// anything is written.
		if(!(boolean) plugin.getMysqlInterface().getDataII(target, "isjailed"))
		{
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL()
					.getString(l+"CMDUnjail.msg01")));
			return false;
		}
		// Clears the jail flag and resets jail points to 0.
		plugin.getMysqlInterface().updateDataII(target, false, "isjailed");
		plugin.getMysqlInterface().updateDataII(target, 0, "jailpoints");
		// If anything in this block throws, only the trace is printed. The isjailed and jailpoints
		// updates above stay in effect.
		try {
			ArrayList<Punishment> psm = plugin.getUtility().punishmentFromBase64((String) plugin.getMysqlInterface().getDataII(target, "punishments"));
			// Only entries whose isPunished is false are changed; the whole list is then
			// re-encoded and written back.
			for(Punishment pun : psm)
			{
				if(!pun.isPunished())
				{
					pun.setPunished(true);
				}
			}
			plugin.getMysqlInterface().updateDataII(target, plugin.getUtility().punishmentToBase64(psm), "punishments");
		} catch (ClassNotFoundException | IOException e1) {
			e1.printStackTrace();
		}
		// getPlayer gives the live Player only while the target is online, which is why release is
		// limited to that case.
		if(target.isOnline())
		{
			try {
				plugin.getUtility().releaseFromPrison(target.getPlayer(), false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		p.sendMessage(Utility.tl(plugin.getYamlHandler().getL()
				.getString(l+"CMDUnjail.msg02")));
		return true;
	}
}
