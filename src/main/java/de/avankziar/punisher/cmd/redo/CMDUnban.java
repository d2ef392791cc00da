/*
 * Handles /unban. After the player, permission, argument and account checks, it asks isbanished
 * about the target. If that returns true, it calls deleteData on tableNameIII with the target's
 * UUID string and the column name player_uuid, then confirms to the sender.
 */
package main.java.de.avankziar.punisher.cmd.redo;

import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CMDUnban implements CommandExecutor {
	
	private Punisher plugin;
	/**
	 * Language key prefix, for example "english." from a config value of English.
	 */
	private String l;
	public CMDUnban(Punisher plugin)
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
		if(!p.hasPermission("punisher.cmd.unban"))
		{
			plugin.getUtility().hasNoPerm(p);
			return false;
		}
		// Exactly one argument, the target's name, is accepted.
		if(args.length != 1)
		{
			plugin.getUtility().invalidArgs(p, "/unban <Player>");
			return false;
		}
		if(!plugin.getMysqlInterface().hasAccount(Bukkit.getOfflinePlayer(args[0])))
		{
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL()
					.getString(l+"CMDPunisher.punish.msg01")));
			return false;
		}
		OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
		String uuid = target.getUniqueId().toString();
		// A false answer sends msg01 and leaves the database untouched.
		if(!plugin.getMysqlInterface().isbanished(target))
		{
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL()
					.getString(l+"CMDUnban.msg01")));
			return false;
		}
		plugin.getMysqlInterface().deleteData(uuid, "player_uuid", plugin.getMysqlInterface().tableNameIII);
		p.sendMessage(Utility.tl(plugin.getYamlHandler().getL()
				.getString(l+"CMDUnban.msg02")));
		return true;
	}
}
