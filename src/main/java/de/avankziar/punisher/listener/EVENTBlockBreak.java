/*
 * Guards block breaking inside prison regions and counts jail work. Breaks outside a prison, on
 * air, or by players with "punisher.bypass" pass untouched. Each iron ore broken lowers the
 * player's stored "jailpoints" by one and reports the rest, while any other block is cancelled.
 * When the count reaches zero or less, all stored punishments are marked as served and the player
 * is released.
 */
package main.java.de.avankziar.punisher.listener;

import java.io.IOException;
import java.util.ArrayList;

import main.java.de.avankziar.punisher.interfaces.Prison;
import main.java.de.avankziar.punisher.interfaces.Punishment;
import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class EVENTBlockBreak implements Listener
{
	private Punisher plugin;
	private String l;
	
	public EVENTBlockBreak(Punisher plugin)
	{
		this.plugin = plugin;
		// The prefix is the configured language lowercased plus a dot, so "EN" gives "en." and
		// message keys become "en.EVENTListener.msg3".
		this.l = plugin.getYamlHandler().get().getString("language").toLowerCase()+".";
	}
	
	/**
	 * LOWEST priority makes this listener run first, so later listeners see the cancellation it
	 * sets.
	 */
	@EventHandler (priority = EventPriority.LOWEST)
	public void onInternJailBlock(BlockBreakEvent event) throws IOException, ClassNotFoundException
	{
		Location loc = event.getBlock().getLocation();
		Prison prn = Prison.getPrison(loc);
		if(prn==null)
		{
			return;
		}
		if(event.getBlock().getType() == Material.AIR)
		{
			return;
		}
		Player p = event.getPlayer();
		if(p.hasPermission("punisher.bypass"))
		{
			return;
		}
		int jp = (int) plugin.getMysqlInterface().getDataII(p, "jailpoints");
		// A player already at zero or below gets no block at all. The release path runs again
		// here, and this branch also clears "isjailed".
		if(jp <= 0)
		{
			event.setCancelled(true);
			p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg3")));
			// Punishments are kept as one Base64 string. Decoding it, flagging every entry and
			// encoding it again marks them all as served.
			ArrayList<Punishment> pun = plugin.getUtility().punishmentFromBase64((String) plugin.getMysqlInterface().getDataII(p, "punishments"));
			for(Punishment u : pun)
			{
				if(!u.isPunished())
				{
					u.setPunished(true);
				}
			}
			plugin.getMysqlInterface().updateDataII(p, plugin.getUtility().punishmentToBase64(pun), "punishments");
			plugin.getMysqlInterface().updateDataII(p, false, "isjailed");
			plugin.getUtility().releaseFromPrison(p, false);
		} else
		{
			Material mat = event.getBlock().getType();
			if(mat == Material.IRON_ORE)
			{
				// For example, 3 points becomes 2 and the message shows 2. The new value is stored
				// before the check, so breaking the last ore gives 0 and triggers the release
				// below.
				jp--;
				p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg2").replaceAll("%points", String.valueOf(jp))));
				plugin.getMysqlInterface().updateDataII(p, jp, "jailpoints");
				if(jp <= 0)
				{
					p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg3")));
					ArrayList<Punishment> pun = plugin.getUtility().punishmentFromBase64((String) plugin.getMysqlInterface().getDataII(p, "punishments"));
					for(Punishment u : pun)
					{
						if(!u.isPunished())
						{
							u.setPunished(true);
						}
					}
					plugin.getMysqlInterface().updateDataII(p, plugin.getUtility().punishmentToBase64(pun), "punishments");
					plugin.getUtility().releaseFromPrison(p, false);
				}
			} else
			{
				// Only iron ore counts as work; every other block inside a prison stays intact.
				event.setCancelled(true);
				return;
			}
		}
		
	}
	
}
