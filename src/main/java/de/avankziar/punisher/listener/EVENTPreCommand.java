/*
 * Cancels every command typed by a player in the utility's inJail collection unless they hold
 * "punisher.bypass". LOWEST priority lets it decide before other listeners.
 */
package main.java.de.avankziar.punisher.listener;

import main.java.de.avankziar.punisher.main.Punisher;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class EVENTPreCommand implements Listener
{
	private Punisher plugin;
	
	public EVENTPreCommand(Punisher plugin)
	{
		this.plugin = plugin;
	}
	@EventHandler (priority = EventPriority.LOWEST)
	public void onPreCommand(PlayerCommandPreprocessEvent event)
	{
		if(plugin.getUtility().inJail.contains(event.getPlayer()))
		{
			if(!event.getPlayer().hasPermission("punisher.bypass"))
			{
				event.setCancelled(true);
			}
		}
	}
}
