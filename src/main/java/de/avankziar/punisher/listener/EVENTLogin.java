/*
 * Blocks banished players at login using the ban's stored expiration time in milliseconds. A value
 * of zero refuses the login with msg7, and a future time refuses it with msg6 showing when the ban
 * ends. A past time means the ban has run out, so its row is deleted from table III and the login
 * goes ahead.
 */
package main.java.de.avankziar.punisher.listener;

import java.text.SimpleDateFormat;
import java.util.Date;

import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class EVENTLogin implements Listener
{
	private Punisher plugin;
	private String l;
	
	public EVENTLogin(Punisher plugin)
	{
		this.plugin = plugin;
		this.l = plugin.getYamlHandler().get().getString("language").toLowerCase()+".";
	}
	@EventHandler
	public void checkBanned(PlayerLoginEvent event)
	{
		Player p = event.getPlayer();
		if(!plugin.getMysqlInterface().isbanished(p))
		{
			return;
		}
		// The expiration may be stored either as a number or as text. If the cast to long fails,
		// the value is read again and parsed as a string.
		long ms = 0;
		try {
			ms = (long) plugin.getMysqlInterface().getDataIII(p.getName(), "expirationdate");
		} catch (Exception e) {
			ms = Long.parseLong((String) plugin.getMysqlInterface().getDataIII(p.getName(), "expirationdate"));
		}
		if(ms == 0)
		{
			event.disallow(PlayerLoginEvent.Result.KICK_BANNED,
					Utility.tl(plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg7")));
		} else if(ms > System.currentTimeMillis() && ms != 0)
		{
			Date d = new Date(ms);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			event.disallow(PlayerLoginEvent.Result.KICK_BANNED,
					Utility.tl(plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg6").replaceAll("%date", sdf.format(d))));
		} else
		{
			// The expired ban is deleted by the "player_uuid" column, while the expiration was
			// read by player name.
			plugin.getMysqlInterface().deleteData(p.getUniqueId().toString(), "player_uuid", plugin.getMysqlInterface().tableNameIII);
		}
	}
}
