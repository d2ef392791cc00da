package main.java.de.avankziar.punisher.listener;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.UUID;

import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Receives messages on punisher:punisherout as one UTF string split on "µ".
 */
public class PluginListener implements PluginMessageListener
{
	//BungeeArbeitsreihenfolge
	//Output: (Category | Player of Action | Server Destination | Data
	private Punisher plugin;
	
	public PluginListener(Punisher plugin)
	{
		this.plugin = plugin;
	}
	@Override
	public void onPluginMessageReceived(String channel, Player p, byte[] bytes)
	{
		if(!channel.equals("punisher:punisherout"))
		{
			return;
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
		DataInputStream in = new DataInputStream(stream);
		try
		{
			// Fields used: 0 category, 1 player UUID, 3 location string, 4 flag; index 2 is not
			// read here.
			final String[] s = in.readUTF().split("µ");
			final String Category = s[0]; // Kommt immer mit
			final String PlayerUUID = s[1]; // Kommt immer mit
			final String Delivery = s[3]; //Location as String
			switch(Category)
			{
			case "teleport":
				// The player may not be on this server yet, so the task retries every 5 ticks
				// until the player is online, then teleports once. It stops without a location,
				// and after a minute (240 tries) when the player does not come.
				new BukkitRunnable()
				{
					// Parsed once when the task is created, not on each retry.
					Location loc = Utility.getLocationString(Delivery);
					int tries = 0;
					@Override
					public void run() 
					{
						if(loc == null || ++tries > 240)
						{
							cancel();
							return;
						}
						//Check for onliness
						if(Bukkit.getPlayer(UUID.fromString(PlayerUUID)) != null)
						{
							Player p = Bukkit.getPlayer(UUID.fromString(PlayerUUID));
							if(p.isOnline() && loc != null)
							{
								p.teleport(loc);
								if(!Boolean.valueOf(s[4]))
								{
									try {
										plugin.getUtility().sentToPrisonPartII(p, Boolean.valueOf(s[4]));
									} catch (ClassNotFoundException | IOException e) {
										e.printStackTrace();
									}
								}
								cancel();
							}
						}
					}

				}.runTaskTimer(plugin, 0, 5);
				break;
				// Other categories are ignored.
				default:
					return;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
