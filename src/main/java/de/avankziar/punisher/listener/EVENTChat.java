/*
 * Silences chat from any player currently held in the utility's inJail collection by cancelling
 * their message.
 */
package main.java.de.avankziar.punisher.listener;

import main.java.de.avankziar.punisher.main.Punisher;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class EVENTChat implements Listener
{
	private Punisher plugin;
	
	public EVENTChat(Punisher plugin)
	{
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onAsyncChat(AsyncPlayerChatEvent event)
	{
		if(plugin.getUtility().inJail.contains(event.getPlayer())){
			event.setCancelled(true);
		}
	}
}
