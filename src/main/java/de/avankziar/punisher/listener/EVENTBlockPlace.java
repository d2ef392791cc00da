/*
 * Refuses block placement inside any prison region unless the player holds "punisher.bypass";
 * placement outside prisons is left alone.
 */
package main.java.de.avankziar.punisher.listener;

import main.java.de.avankziar.punisher.interfaces.Prison;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

public class EVENTBlockPlace implements Listener
{
	@EventHandler (priority = EventPriority.LOWEST)
	public void onBlockPlace(BlockPlaceEvent event)
	{
		if(event.getBlockPlaced()==null)
		{
			return;
		}
		Location loc = event.getBlockPlaced().getLocation();
		Prison prn = Prison.getPrison(loc);
		if(prn==null)
		{
			return;
		}
		Player p = event.getPlayer();
		if(p.hasPermission("punisher.bypass"))
		{
			return;
		}
		// The placement is both cancelled and marked as not buildable, so the block is refused.
		event.setCancelled(true);
		event.setBuild(false);
	}
}
