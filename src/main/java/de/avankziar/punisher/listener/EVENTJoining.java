/*
 * Checks a joining player's database record and restores their jail state. A repeating task does
 * the check, first after 10 ticks and then every 10. Each branch ends by cancelling the task, so
 * it normally acts once. A player with no account gets one created. A jailed player outside a
 * prison is sent back, and a jailed player already inside is shown each unserved punishment. A
 * player who is not jailed but stands in a prison is released.
 */
package main.java.de.avankziar.punisher.listener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import main.java.de.avankziar.punisher.interfaces.Prison;
import main.java.de.avankziar.punisher.interfaces.Punishment;
import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class EVENTJoining implements Listener
{
	private Punisher plugin;
	private String l;
	
	public EVENTJoining(Punisher plugin)
	{
		this.plugin = plugin;
		this.l = plugin.getYamlHandler().get().getString("language").toLowerCase()+".";
	}
	@EventHandler (priority = EventPriority.HIGHEST)
	public void onJoin(PlayerJoinEvent event) throws ClassNotFoundException, IOException
	{
		Player p = event.getPlayer();
		new BukkitRunnable()
		{
			@Override
			public void run() 
			{
				if(plugin.getMysqlInterface().hasAccount(p))
				{
					// The stored value is cast straight to boolean, so "isjailed" must hold a
					// boolean.
					boolean isJailed = (boolean) plugin.getMysqlInterface().getDataII(p, "isjailed");
					if(isJailed)
					{
						ArrayList<Punishment> pu = null;
						try {
							pu = plugin.getUtility().punishmentFromBase64((String) plugin.getMysqlInterface().getDataII(p, "punishments"));
						} catch (ClassNotFoundException | IOException e) {
							this.cancel();
							e.printStackTrace();
						}
						// A jailed player who is outside any prison region is sent back. The
						// player is passed in both positions, and the task stops.
						Prison prn = Prison.getPrison(p.getLocation());
						if(prn==null)
						{
							try {
								plugin.getUtility().sendToPrison(p,p,false);
							} catch (ClassNotFoundException | IOException e) {
								e.printStackTrace();
								cancel();
								return;
							}
							this.cancel();
							return;
						}
						// Only punishments not yet marked as served are listed. Each line fills in
						// the punisher, the reason, the penalty time and the jail points.
						for(Punishment pun : pu)
						{
							if(!pun.isPunished())
							{
								Date d = new Date(pun.getDateOfPenality());
								// The time comes first, then day-month-year, matching the "%date"
								// placeholder in msg4.
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
								p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg4")
										.replaceAll("%cp", pun.getPunisher())
										.replace("%reason", pun.getReason())
										.replaceAll("%date", sdf.format(d))
										.replaceAll("%points", String.valueOf(pun.getJailPoints()))));
							}
						}
						// After the list, one closing message is sent, and the task stops.
						p.sendMessage(Utility.tl(plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg5")));
						cancel();
						return;
					} else
					{
						// A player who is no longer jailed but still stands in a prison region is
						// released.
						Prison prn = Prison.getPrison(p.getLocation());
						if(prn != null)
						{
							try {
								plugin.getUtility().releaseFromPrison(p, false);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						this.cancel();
						return;
					}
				} else
				{
					// A first-time player gets an account. Nothing else happens on this join.
					plugin.getMysqlInterface().createAccount(p);
					this.cancel();
					return;
				}
			}
		}.runTaskTimer(plugin, 10L, 10L);
	}
}
