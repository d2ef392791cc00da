/*
 * Suggests completions: the first argument gets the reasons listed under the language's
 * reasontabcompleter key, and the second gets the display names of all online players. At any
 * other position it returns null, which Bukkit answers with its own default list of online player
 * names.
 */
package main.java.de.avankziar.punisher.cmd;

import java.util.ArrayList;
import java.util.List;

import main.java.de.avankziar.punisher.main.Punisher;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CMDPunisherTabCompleter implements TabCompleter
{
	private Punisher plugin;
	private String l;
	
	public CMDPunisherTabCompleter(Punisher plugin)
	{
		this.plugin = plugin;
		l = plugin.getYamlHandler().get().getString("language").toLowerCase()+".";
	}
	
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args)
	{
		List<String> player = new ArrayList<String>();
		if(args.length == 1)
		{
			List<String> reason = plugin.getYamlHandler().getL().getStringList(l+"reasontabcompleter");
			return reason;
		} else
		if(args.length == 2)
		{
			for(Player all : Bukkit.getOnlinePlayers())
			{
				player.add(all.getDisplayName());
			}
			return player;
		}
		return null;
	}
}
