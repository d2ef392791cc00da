/*
 * While a player with "punisher.event.interact" is in prison selection mode, block clicks mark
 * region corners. A left click stores point 1 and a right click stores point 2, both in static
 * Utility maps keyed by player. Other actions and players are ignored.
 */
package main.java.de.avankziar.punisher.listener;

import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class EVENTInteract implements Listener
{
	@EventHandler
	public void onInteract(PlayerInteractEvent e)
	{
		Player p  = e.getPlayer();
		if(!p.hasPermission("punisher.event.interact"))
		{
			return;
		}
		if(!Utility.prisonmode.contains(p))
		{
			return;
		}
		Action action = e.getAction();
		if(!(action == Action.RIGHT_CLICK_BLOCK || action == Action.LEFT_CLICK_BLOCK))
		{
			return;
		}
		// Cancelling keeps the click from breaking or using the block while corners are being
		// picked.
		e.setCancelled(true);
		if(action == Action.LEFT_CLICK_BLOCK)
		{ //Left Klick, Point1
			if(Utility.point1.containsKey(p))
			{
				Utility.point1.remove(p);
			}
			Utility.point1.put(p, e.getClickedBlock().getLocation());
			p.sendMessage(Utility.tl("&ePrison Point 1 set!"));
		} else if(action == Action.RIGHT_CLICK_BLOCK)
		{ //Right Klick, Point2
			// Right clicks within one second of the last accepted one are ignored. For example, if
			// the last click was at 10000 ms, a click at 10800 ms is dropped and one at 11000 ms
			// is taken. The cooldown is keyed by player name.
			Long time = System.currentTimeMillis();
			if(Utility.cooldown.containsKey(p.getName()))
			{
				Long lastUsage = Utility.cooldown.get(p.getName());
				if((lastUsage+1*1000)>time)
				{
					return;
				}
			}
			if(Utility.point2.containsKey(p))
			{
				Utility.point2.remove(p);
			}
			Utility.point2.put(p, e.getClickedBlock().getLocation());
			e.getPlayer().sendMessage(Utility.tl("&ePrison Point 2 set!"));
			Utility.cooldown.put(p.getName(), time);
		}
	}
}
