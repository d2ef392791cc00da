/*
 * Carries out the work behind the punisher commands: listing a player's punishment record in
 * pages, showing a prison's data, and creating a prison from two marked points. Records come from
 * the MySQL layer as a Base64 string, which is decoded into Punishment objects. Messages come from
 * the language file under the prefix l, with placeholders such as %p% replaced. setPrison needs
 * both of the player's points to be set in Utility.point1 and point2 beforehand, and removes them
 * as it reads them.
 */
package main.java.de.avankziar.punisher.cmd;

import java.io.IOException;
import java.util.ArrayList;

import main.java.de.avankziar.punisher.interfaces.Prison;
import main.java.de.avankziar.punisher.interfaces.Punishment;
import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CommandHandler
{
	private Punisher plugin;
	
	public CommandHandler(Punisher plugin)
	{
		this.plugin = plugin;
	}
	
	public void akte(Player p, OfflinePlayer op, String l, int page)
	{
		// Page window width. The loop below is inclusive, so stopp is the fifth entry of a page.
		int mult = 5;
		// Starting from an empty list means a failed decode ends in the "no entries" message.
		ArrayList<Punishment> psm = new ArrayList<Punishment>();
		try
		{
			psm = plugin.getUtility().punishmentFromBase64(
					(String) plugin.getMysqlInterface().getDataII(op, "punishments"));
		} catch (ClassNotFoundException | IOException e)
		{
			e.printStackTrace();
		}
		if(psm.isEmpty())
		{
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDAkte.msg02")));
			return;
		}
		// With 12 entries, size is 11. Page 1 shows 5..9, and page 2 is clamped to 7..11. With 3
		// entries, start -2 is raised to 0 and all of them show.
		int size = psm.size()-1;
		int start = page*mult;
		int stopp = page*mult+4;
		if(stopp>size)
		{
			stopp = size;
			start = size-4;
			if(start < 0)
			{
				start = 0;
			}
		}
		// The header names the player (%p%) and their punisher points (%pp%), read as an int.
		p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDAkte.msg03").
				replaceAll("%p%", op.getName()).
				replaceAll("%pp%", String.valueOf((int) plugin.getMysqlInterface().getDataII(op, "punisherpoints")))));
		// Each entry is passed its list index, so numbering stays the same on every page.
		for(;start<=stopp;start++)
		{
			p.sendMessage(Utility.tl(plugin.getUtility().getWarnString(psm.get(start), start)));
		}
		return;
	}
	
	public void info(Player player, Prison prison, String l)
	{
		// Each line of the configured info template is sent with its placeholders filled from the
		// prison.
		ArrayList<String> cr = (ArrayList<String>) plugin.getYamlHandler().getL().getStringList(l+"CMDPunisher.info"); 
		for(String s : cr)
		{
			// Missing teleport points are shown as "None".
			String tpin = null;
			if(prison.getTpIn() != null)
			{
				tpin = Utility.setLocationString(prison.getTpIn());
			} else
			{
				tpin = "None";
			}
			
			String tpout = null;
			if(prison.getTpOut() != null)
			{
				tpout = Utility.setLocationString(prison.getTpOut());
			} else
			{
				tpout = "None";
			}
			player.sendMessage(Utility.tl(s).
					replaceAll("%id%", String.valueOf(prison.getId())).
					replaceAll("%one%", Utility.setLocationString(prison.getOne())).
					replaceAll("%two%", Utility.setLocationString(prison.getTwo())).
					replaceAll("%tpin%", tpin).
					replaceAll("%tpout%", tpout).
					replaceAll("%server%", prison.getServer()).
					replaceAll("%number%", String.valueOf(prison.getToBreakingBlocks().size())));
		}
		return;
	}
	
	public void setPrison(Player player, String l, String server)
	{
		// Both points are cleared at once, so even a rejected area must be marked again.
		Location one = Utility.point1.get(player);
		Utility.point1.remove(player);
		Location two = Utility.point2.get(player);
		Utility.point2.remove(player);
		int xMin = Math.min(one.getBlockX(), two.getBlockX());
        int xMax = Math.max(one.getBlockX(), two.getBlockX());

        int yMin = Math.min(one.getBlockY(), two.getBlockY());
        int yMax = Math.max(one.getBlockY(), two.getBlockY());

        int zMin = Math.min(one.getBlockZ(), two.getBlockZ());
        int zMax = Math.max(one.getBlockZ(), two.getBlockZ());
        // An area flat on any axis is rejected, e.g. two points at the same height.
        if(xMin == xMax || yMin == yMax || zMin == zMax)
        {
        	player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.setprison.msg03")));
        	return;
        }
        // The prison is stored first and then takes the id the database reports for its last
        // insert, so getLastDataI must follow createPrison directly; only then is it added with
        // Prison.addPrison.
        Prison prison = new Prison(0, one, two, null, null,
        		server, plugin.getUtility().getPrisonBlocksLocation(one, two));
        plugin.getMysqlInterface().createPrison(prison);
        prison.setId(plugin.getMysqlInterface().getLastDataI());
        Prison.addPrison(prison);
        player.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.setprison.msg04")));
	}
}
