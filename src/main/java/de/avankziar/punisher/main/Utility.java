/*
 * Provides the helpers behind the punishment commands: language-keyed chat messages, text
 * encodings of locations, punishment records, block lists and inventories for database storage,
 * prison transfer and release, daily statistics, and the warn, jail, tempban and ban
 * announcements. Messages are looked up under the language prefix read once in the constructor,
 * passed through tl for '&' colour codes, and sent to players; when the config key bungee is "yes"
 * they are instead forwarded as µ-separated strings on the plugin channel punisher:punisherin.
 * MassnahmeJail announces first and then calls sendToPrison, which picks a prison and either
 * teleports the target and runs sentToPrisonPartII or sends a teleport message. releaseFromPrison
 * restores the inventory that sentToPrisonPartII saved to the database, so that save has to run
 * before a release for the same player.
 */
package main.java.de.avankziar.punisher.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import main.java.de.avankziar.punisher.enums.Penality;
import main.java.de.avankziar.punisher.interfaces.Prison;
import main.java.de.avankziar.punisher.interfaces.Punishment;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

public class Utility
{
	private Punisher plugin;
	private String l;
	/**
	 * These collections are static, so every Utility instance shares them and they can be reached
	 * without an instance; the maps are keyed by Player objects, not by UUIDs or names.
	 */
	public static ArrayList<Player> prisonmode = new ArrayList<Player>();
	public static HashMap<Player, Location> point1 = new HashMap<Player, Location>();
	public static HashMap<Player, Location> point2 = new HashMap<Player, Location>();
	public static HashMap<String, Long> cooldown = new HashMap<String, Long>();
	public static HashMap<String, Long> cooldownstrafe = new HashMap<String, Long>();
	/**
	 * Per-instance list of jailed players: sentToPrisonPartII adds a player only if absent, and
	 * releaseFromPrison removes them, so each player appears at most once.
	 */
	public ArrayList<Player> inJail = new ArrayList<Player>();
	public Utility(Punisher plugin)
	{
		this.plugin = plugin;
		// Language prefix, e.g. "EN" in the config becomes "en.". Every message key below is this
		// prefix plus a path, such as l+"msg01". It is read once here, so a later change to the
		// language setting does not reach this field.
		this.l = plugin.getYamlHandler().get().getString("language").toLowerCase()+".";
	}
	/*
	 * Translate
	 */
	public static String tl(String text)
	{
		// Turns '&' color codes into section-sign codes.
		return ChatColor.translateAlternateColorCodes('&', text);
	}
	/*
	 * TextComponent Message
	 */
	public static TextComponent tc(String s)
	{
		return  new TextComponent(s);
	}
	/*
	 * Fehlermeldungen
	 */
	public void hasNoPerm(Player p)
	{
		// Message text comes from the language file (getL), not from the main config (get), under
		// the prefix built in the constructor.
		p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"msg01")));
	}
	public void invalidArgs(Player p, String cmd)
	{
		// The template's %cmd% placeholder is replaced with the command text before colour codes
		// are translated.
		p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"msg02").replaceAll("%cmd%", cmd)));
	}
	/*
	 * Long wird zum String umgeschrieben
	 */
	public static String getNowDate()
	{
		Date now = new Date(System.currentTimeMillis());
		// Date only, with no time. updateAnalytics builds its daily key with the same pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		return sdf.format(now);
	}
	public static String getDate(Long l)
	{
		// Formats epoch milliseconds in the JVM's default time zone, e.g. 0 in UTC gives
		// "01-01-1970 00:00:00".
		Date now = new Date(l.longValue());
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return sdf.format(now);
	}
	/*
	 * String in Location
	 *  & Location to String
	 */
	public static Location getLocationString(String data)
	{
		// "none" is what setLocationString writes for a null location, so this pair round-trips
		// null.
		if(data.equals("none"))
		{
			return null;
		}
		// Expects "world,x,y,z,yaw,pitch", e.g. "world,10.5,64.0,-3.0,90.0,0.0" gives world
		// "world", x 10.5, y 64, z -3, yaw 90, pitch 0.
		String[] dataArray = data.split(",");
		String worldName = dataArray[0];
		double x = Double.parseDouble(dataArray[1]);
		double y = Double.parseDouble(dataArray[2]);
		double z = Double.parseDouble(dataArray[3]);
		float yaw = Float.parseFloat(dataArray[4]);
		float pitch = Float.parseFloat(dataArray[5]);
		
		// Bukkit.getWorld returns null when no world of that name is loaded, and the Location is
		// then built with a null world.
		return new Location(Bukkit.getWorld(worldName), x, y, z, yaw, pitch);
	}
	public static String setLocationString(Location loc)
	{
		if(loc == null)
		{
			return "none";
		}
		// Writes the six fields in the order getLocationString reads them. Doubles print with a
		// decimal part, so y 64 is stored as "64.0".
		String worldname = loc.getWorld().getName();
		double X = loc.getX();
		double Y = loc.getY();
		double Z = loc.getZ();
		float Yaw = loc.getYaw();
		float Pitch = loc.getPitch();

		return new StringBuilder().append(worldname).append(",").append(X).append(",").append(Y)
				.append(",").append(Z).append(",").append(Yaw).append(",").append(Pitch).toString();
	}
	/*
	 *  Punish to String and String to Punish
	 *
	 */
	public String punishmentToBase64(ArrayList<Punishment> b) 
	{
		// Each punishment is first flattened into one string. The list is then written as a count
		// followed by those strings, the layout punishmentFromBase64 reads back.
		ArrayList<String> ar = punishmentToStringArrayList(b);
		try 
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
			// The count goes through writeObject, so it is stored as a boxed Integer; the readers
			// cast it back with (int), not readInt.
			dataOutput.writeObject(ar.size());
			for(int i = 0; i < ar.size(); i++) 
			{
				dataOutput.writeObject(ar.get(i));
			}
			dataOutput.close();
			// encodeLines splits the Base64 text into lines, which decodeLines on the reading side
			// accepts.
			return Base64Coder.encodeLines(outputStream.toByteArray());
		} catch(Exception e) 
		{
			// On any failure the trace is printed and null is returned instead of an encoded
			// string.
			e.printStackTrace();
			return null;
		}
	}
	
	public ArrayList<Punishment> punishmentFromBase64(String data) throws IOException, ClassNotFoundException 
	{
		// Only ClassNotFoundException is caught. An IOException from a malformed or truncated
		// stream reaches the caller unchanged.
		try 
		{
			ArrayList<String> ar = new ArrayList<String>();
			
			ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(data));
			BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);
			// Reads the Integer count written by punishmentToBase64, then exactly that many String
			// objects.
			int size = (int) dataInput.readObject();
			for(int i = 0; i < size; i++) 
			{
				String s = (String) dataInput.readObject();
				ar.add(s);
			}
			dataInput.close();
			return StringArrayListToPunishment(ar);
		} catch(ClassNotFoundException e) 
		{
			throw new ClassNotFoundException();
		}
	}
	
	public ArrayList<String> punishmentToStringArrayList(ArrayList<Punishment> p)
	{
		ArrayList<String> ar = new ArrayList<String>();
		for(Punishment pu : p)
		{
			// Nine fields joined by ';' in a fixed order that StringArrayListToPunishment reads
			// back: the first three and the last five by position, the reason as what stands
			// between them, so a reason may hold ';'. The player is stored by name, which is how
			// it is looked up again. Any new field has to be added at the same place on both sides.
			String s = pu.getOfflinePlayer().getName()+";"+pu.getPunisher().toString()+";"+pu.getPenality()+";"+pu.getReason()+";"+pu.getDateOfPenality()+";"
			+pu.getStatuteOfLimitations()+";"+pu.getGeneralPoints()+";"+pu.getJailPoints()+";"+pu.isPunished();
			ar.add(s);
		}
		return ar;
	}
	public ArrayList<Punishment> StringArrayListToPunishment(ArrayList<String> ar)
	{
		ArrayList<Punishment> p = new ArrayList<Punishment>();
		for(String s :ar)
		{
			String[] ss = s.split(";");
			int n = ss.length;
			// Example: "Steve;Admin;Jail;spam;again;1000;2000;3;5;false" splits into 10 parts, so
			// n = 10 and the reason is parts 3 to 4 joined back to "spam;again". The date is 1000,
			// the limitation 2000, the general points 3 and the jail points 5, and punished is
			// false. Penality.valueOf needs the exact enum name and throws
			// IllegalArgumentException for any other text.
			Punishment pu = new Punishment(Bukkit.getOfflinePlayer(ss[0]), ss[1], Penality.valueOf(ss[2]), String.join(";", Arrays.copyOfRange(ss, 3, n-5)),Long.valueOf(ss[n-5]),
					Long.valueOf(ss[n-4]), Integer.valueOf(ss[n-3]), Integer.valueOf(ss[n-2]), Boolean.valueOf(ss[n-1]));
			p.add(pu);
		}
		return p;
	}
	/*
	 * Block to String and String to Block
	 */
	public String blockToBase64(ArrayList<Location> b) 
	{
		try 
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
			// Same layout as punishmentToBase64: an Integer count, then one string per entry.
			dataOutput.writeObject(b.size());
			for(int i = 0; i < b.size(); i++) 
			{
				// Each location is stored as its setLocationString text, so a null entry is
				// written as "none" and comes back as null.
				dataOutput.writeObject(setLocationString(b.get(i)));
			}
			dataOutput.close();
			return Base64Coder.encodeLines(outputStream.toByteArray());
		} catch(Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public ArrayList<Location> blockFromBase64(String data) throws IOException, ClassNotFoundException 
	{
		try 
		{
			ArrayList<Location> b = new ArrayList<Location>();
			
			ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(data));
			BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);
			// Reads the count and strings written by blockToBase64; each string goes through
			// getLocationString.
			int size = (int) dataInput.readObject();
			for(int i = 0; i < size; i++) 
			{
				String s = (String) dataInput.readObject();
				
				b.add(getLocationString(s));
			}
			dataInput.close();
			return b;
		} catch(ClassNotFoundException e) 
		{
			throw new ClassNotFoundException();
		}
	}
	/*
	 * Iron Ore Blocks innerhalb von Prisons werden gespeichert 
	 */
	public ArrayList<Location> getPrisonBlocksLocation(Location one, Location two)	
	{
		ArrayList<Location> b = new ArrayList<Location>();
		int x1 = one.getBlockX();
		int x2 = two.getBlockX();
		int y1 = one.getBlockY();
		int y2 = two.getBlockY();
		int z1 = one.getBlockZ();
		int z2 = two.getBlockZ();
		// Taking min and max lets the two corners be given in any order. The box includes both
		// corners.
		int xMin = Math.min(x1,x2);
		int xMax = Math.max(x1,x2);
		int yMin = Math.min(y1,y2);
		int yMax = Math.max(y1,y2);
		int zMin = Math.min(z1,z2);
		int zMax = Math.max(z1,z2);
		// One mutable Location is moved through the box to avoid creating an object per block
		// checked; it always uses the first corner's world.
		Location loc = new Location(one.getWorld(), xMin, yMin, zMin);
		for(int y = yMin; y <= yMax; y++)
		{
			loc.setY(y);
			// Scans y, then x, then z, so the result lists matches layer by layer. Example:
			// corners (0,60,0) and (2,61,-1) check 3 x 2 x 2 = 12 blocks.
			for(int x = xMin; x <= xMax; x++)
			{
				loc.setX(x);
				for(int z = zMin; z <= zMax; z++)
				{
					  loc.setZ(z);
					  if(loc.getBlock() != null && loc.getBlock().getType() == Material.IRON_ORE)
					  {
						  // Each match is stored as a new Location because loc keeps moving;
						  // storing loc itself would leave every entry pointing at the last block
						  // scanned.
						  b.add(new Location(one.getWorld(), x, y, z));
					  }
				}
			}
		}
		return b;
	}
	/*
	 * BungeeAPI Methoden
	 */
	public void sendBungeeTeleportMessage(Player p, String tuuid, String server, String location, boolean iswarp)
	{
		// All four proxy messages join their fields with the µ character (U+00B5), so no field may
		// contain it or the receiver would split in the wrong places.
		String separator = "\u00b5";
		String Category = "teleport";
		// Layout: teleport µ target uuid µ server µ location text µ iswarp. The iswarp boolean is
		// written as "true" or "false".
		String message = Category+separator+tuuid+separator+server+separator+location+separator+iswarp;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		try
		{
			// writeUTF puts a two-byte length before modified UTF-8, so the receiver has to read
			// the payload with readUTF. Text longer than 65535 encoded bytes makes it throw before
			// writing, and an empty payload is then sent.
			out.writeUTF(message);
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		// The message travels through player p's connection, not the target's, so p has to be
		// online for it to leave the server.
		p.sendPluginMessage(this.plugin, "punisher:punisherin", stream.toByteArray());
	}
	
	public void sendBungeeKickMessage(final Player p, String tuuid, String server, String msg)
	{
		String separator = "\u00b5";
		String Category = "kick";
		// Layout: kick µ target uuid µ server µ message.
		String message = Category+separator+tuuid+separator+server+separator+msg;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		try
		{
			out.writeUTF(message);
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		p.sendPluginMessage(this.plugin, "punisher:punisherin", stream.toByteArray());
	}
	
	public void sendBungeeAnnounceMessage(Player p, String server, String msg)
	{
		String separator = "\u00b5";
		String Category = "announce";
		// Unlike teleport and kick, the uuid field here is the sending player's own.
		String PlayerUUID = p.getUniqueId().toString();
		String message = Category+separator+PlayerUUID+separator+server+separator+msg;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		try 
		{
			out.writeUTF(message);
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		p.sendPluginMessage(this.plugin, "punisher:punisherin", stream.toByteArray());
	}
	
	public void sendBungeeInJail(Player p, String server, String msg, boolean iswarp)
	{
		String separator = "\u00b5";
		String Category = "injail";
		String PlayerUUID = p.getUniqueId().toString();
		// Layout: injail µ player uuid µ server µ "true" or "false" µ iswarp. The callers pass an
		// empty server, jail state as text, and the warp flag.
		String message = Category+separator+PlayerUUID+separator+server+separator+msg+separator+iswarp;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		try 
		{
			out.writeUTF(message);
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		p.sendPluginMessage(this.plugin, "punisher:punisherin", stream.toByteArray());
	}
	/*
	 * inv to Base64 and Base64 to inv
	 */
	public String invToBase64(Inventory inventory) 
	{
	    try 
	    {
	        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	        BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
	        // The slot count is a primitive writeInt, unlike the boxed Integer in the other
	        // encoders, so inventory data can only be read by invFromBase64.
	        dataOutput.writeInt(inventory.getSize());
	        for(int i = 0; i < inventory.getSize(); i++) 
			{
	            // Every slot is written, including empty ones as null, so positions are kept
	            // exactly.
	            dataOutput.writeObject(inventory.getItem(i));
	        }
	        dataOutput.close();
	        return Base64Coder.encodeLines(outputStream.toByteArray());
	    } catch(Exception e) 
		{
	        throw new IllegalStateException("Unable to save itemstacks.", e);
	    }
	}
	public Inventory invFromBase64(String data, Inventory inventory) throws IOException 
	{
	    try
	    {
	        ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(data));
	        BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);
	        // Expects the given inventory to have at least as many slots as were saved, because
	        // slot i is set directly.
	        int size = dataInput.readInt();
	        for(int i = 0; i < size; i++)
	        {
	            ItemStack is = (ItemStack) dataInput.readObject();
	            // A null entry clears that slot, so saved empty slots overwrite whatever the
	            // target inventory held there.
	            inventory.setItem(i, is);
	        }
	        dataInput.close();
	        return inventory;
	    } catch (ClassNotFoundException e) 
	    {
	        e.printStackTrace();
	        // On ClassNotFoundException null is returned, and the inventory may already be partly
	        // filled.
	        return null;
	    }
	}
	/*
	 * Spieler wird Innerhalb der PrisonListe eingesperrt
	 */
	public void sendToPrison(Player p, OfflinePlayer t, boolean iswarp) throws ClassNotFoundException, IOException
	{
		Prison prn = null;
		// With no server name configured, the prison from getFirstDataI is used and the distance
		// search is skipped.
		if(this.plugin.getYamlHandler().get().getString("server") == null) //Wenn gar kein Serverwert vorhanden ist
		{
			int id = plugin.getMysqlInterface().getFirstDataI();
			prn = Prison.getPrison(id);
		} else if(this.plugin.getYamlHandler().get().getString("server").isEmpty()) // Wenn er leer ist, das erste Gefängnis verwenden
		{
			int id = plugin.getMysqlInterface().getFirstDataI();
			prn = Prison.getPrison(id);
		} else //Wenn ein Servername vorhanden ist, wird das nächstgelegene Gefängnis auf diesem Server gesucht
		{
			// The nearest-prison search runs only for a non-null target who is online here.
			// Otherwise prn stays null and the fallback below applies.
			if(t != null)
			{
				if(t.isOnline())
				{
					String server = this.plugin.getYamlHandler().get().getString("server");
					// The nearest prison is chosen by the sum of the X and Z differences between
					// the target and each prison's tpIn; Y is ignored.
					// Only prisons whose server equals the configured name, ignoring case, are
					// compared, and on equal distance the prison found first is kept because the
					// comparison is strict.
					int px = t.getPlayer().getLocation().getBlockX();
					int pz = t.getPlayer().getLocation().getBlockZ();
					// -1 marks that no matching prison has been seen yet, so the first match is
					// taken unconditionally and continue skips the comparison for it.
					int abstand = -1;
					for(Prison prison : Prison.AllPrison)
					{
						if(server.equalsIgnoreCase(prison.getServer()))
						{
							if(prison.getTpIn() == null)
							{
								// A matching prison without a tpIn aborts the whole transfer, even
								// if another matching prison would have been usable.
								Punisher.log.severe(tl(plugin.getYamlHandler().getL().getString(l+"msg05")));
								return;
							}
							int x = prison.getTpIn().getBlockX();
							int z = prison.getTpIn().getBlockZ();
							int xg = 0;
							int zg = 0;
							// Absolute difference on each axis, computed without Math.abs.
							if(x >= px)
							{
								xg = x-px;
							} else
							{
								xg = px-x;
							}
							if(z >= pz)
							{
								zg = z-pz;
							} else
							{
								zg = pz-z;
							}
							// Example: target at x 100, z 200; prison A at (90, 230) gives 10 + 30
							// = 40, prison B at (150, 190) gives 50 + 10 = 60, so A is chosen.
							int ges = xg+zg;
							if(abstand == -1)
							{
								abstand = ges;
								prn = prison;
								continue;
							} else
							{
								if(abstand > ges)
								{
									abstand = ges;
									prn = prison;
								}
							}
						}
					}
				}
			}
			// No matching prison on this server, or an offline target: fall back to the first
			// prison from the database.
			if(prn == null)
			{
				//Wenn der prison null ist, dann den ersten gefängnis borgen
				int id = plugin.getMysqlInterface().getFirstDataI();
				prn = Prison.getPrison(id);
			}
		}
		// Checked again because the first-prison fallback paths skip the check inside the loop.
		if(prn.getTpIn() == null)
		{
			Punisher.log.severe(tl(plugin.getYamlHandler().getL().getString(l+"msg05")));
			return;
		}
		// Only the exact text "yes" turns on proxy mode; any other value uses local teleporting.
		boolean bungee = this.plugin.getYamlHandler().get().getString("bungee").equals("yes");
		if(bungee)
		{
			String prns = prn.getServer();
			// In proxy mode the raw tpin text stored in the database is sent, not the Location
			// object, and t must be non-null for its UUID.
			String prnt = (String) plugin.getMysqlInterface().getDataI(prn.getId(), "tpin");
			sendBungeeTeleportMessage(p, t.getUniqueId().toString(), prns, prnt, iswarp);
		} else
		{
			// Without the proxy an offline target is neither moved nor stripped, because part II
			// needs a live Player.
			if(t.isOnline())
			{
				t.getPlayer().teleport(prn.getTpIn());
				sentToPrisonPartII(t.getPlayer(), iswarp);
			}
		}
	}
	//zweiter Part
	public void sentToPrisonPartII(Player p, boolean iswarp) throws ClassNotFoundException, IOException
	{
		// Forces survival mode on every call, including warp calls, before anything else.
		if(p.getGameMode() != GameMode.SURVIVAL)
		{
			p.setGameMode(GameMode.SURVIVAL);
		}
		if(this.plugin.getYamlHandler().get().getString("bungee").equals("yes"))
		{
			// Reports jail state "true" to the proxy with an empty server field.
			sendBungeeInJail(p, "", "true", iswarp);
		}
		// A warp call only moves the player. Deop, inventory swap and messages happen only for a
		// real jailing.
		if(!iswarp)
		{
			if(p.isOp())
			{
				p.setOp(false);
			}
			if(!this.inJail.contains(p))
			{
				inJail.add(p);
			}
			// The inventory is saved to the database before it is cleared; reversing the order
			// would store an empty inventory and lose the player's items.
			this.plugin.getMysqlInterface().updateDataII(p,invToBase64(p.getInventory()), "playerinventory");
			p.getInventory().clear();
			
			ItemStack is = new ItemStack(Material.WOODEN_PICKAXE);
			ItemStack isII = new ItemStack(Material.COOKED_BEEF, 64);
			
			// Enchantment.DURABILITY is Unbreaking; level 10 is above the normal maximum, which is
			// why addUnsafeEnchantment is needed.
			is.addUnsafeEnchantment(Enchantment.DURABILITY, 10);
			
			p.getInventory().addItem(is);
			p.getInventory().addItem(isII);
			// Loads the player's stored punishment list, so a missing or malformed "punishments"
			// value makes this call fail with an exception.
			ArrayList<Punishment> punish = punishmentFromBase64((String) this.plugin.getMysqlInterface().getDataII(p, "punishments"));
			for(Punishment pun : punish)
			{
				// Only punishments not yet marked as served are listed to the prisoner, each with
				// its punisher, reason, date and jail points.
				if(!pun.isPunished())
				{
					Date d = new Date(pun.getDateOfPenality());
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
					// The reason is inserted with replace, which takes it literally, while the
					// other placeholders use replaceAll, which treats its arguments as a regex and
					// a replacement pattern.
					p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg4")
							.replaceAll("%cp", pun.getPunisher()).replace("%reason", pun.getReason())
							.replaceAll("%date", sdf.format(d)).replaceAll("%points", String.valueOf(pun.getJailPoints()))));
				}
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"EVENTListener.msg5")));
		}
	}
	/*
	 * Spieler wird aus dem Gefängnis befreit
	 */
	public void releaseFromPrison(Player p, boolean iswarp) throws IOException
	{
		// The prison is found from where the player stands now, so the player must be inside a
		// prison for this to find one.
		Prison prn = Prison.getPrison(p.getLocation());
		// Without an exit point nothing is done at all, not even the proxy update or the inventory
		// restore.
		if(prn.getTpOut() == null)
		{
			return;
		}
		if(this.plugin.getYamlHandler().get().getString("bungee").equals("yes"))
		{
			// Reports jail state "false" to the proxy, mirroring the "true" sent in
			// sentToPrisonPartII.
			sendBungeeInJail(p, "", "false",iswarp);
		}
		// As in part II, a warp call only teleports; the jail state, database flag and inventory
		// are left alone.
		if(!iswarp)
		{
			if(this.inJail.contains(p))
			{
				this.inJail.remove(p);
			}
			this.plugin.getMysqlInterface().updateDataII(p, false, "isjailed");
			// The inventory is cleared before the restore so the prison items are gone even in
			// slots the saved data does not cover.
			p.getInventory().clear();			
			invFromBase64((String) this.plugin.getMysqlInterface().getDataII(p, "playerinventory"),
					p.getInventory());
		}
		// The exit teleport happens for both warp and non-warp calls.
		p.teleport(prn.getTpOut());
	}
	/*
	 * Statistik aktualisieren
	 */
	public void updateAnalytics(int wpl, int jpl, int tbpl, int bpl,
			int ppw, int ppj, int pptb, int ppb, int jpo)
	{
		Date d = new Date(System.currentTimeMillis());
		// Statistics are kept per calendar day, keyed by the "dd-MM-yyyy" text, and the row is
		// created on first use that day.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String date = sdf.format(d);
		if(!plugin.getMysqlInterface().existAnalytics(date))
		{
			plugin.getMysqlInterface().createAnalytic(date);
		}
        
		// Each counter is read, increased by its argument and written back, e.g. 4 stored
		// warnplayers plus wpl 1 gives 5. A zero argument rewrites the same value.
		wpl =wpl+ (int) plugin.getMysqlInterface().getDataIV(date, "warnplayers");
		plugin.getMysqlInterface().updateDataIV(date, wpl, "warnplayers");

        jpl =jpl+ (int) plugin.getMysqlInterface().getDataIV(date, "jailplayers");
        plugin.getMysqlInterface().updateDataIV(date, jpl, "jailplayers");

        tbpl =tbpl+ (int) plugin.getMysqlInterface().getDataIV(date, "tempbanplayers");
        plugin.getMysqlInterface().updateDataIV(date, tbpl, "tempbanplayers");

        bpl =bpl+ (int) plugin.getMysqlInterface().getDataIV(date, "banplayers");
        plugin.getMysqlInterface().updateDataIV(date, bpl, "banplayers");

        ppw =ppw+ (int) plugin.getMysqlInterface().getDataIV(date, "punisherpointswarn");
        plugin.getMysqlInterface().updateDataIV(date, ppw, "punisherpointswarn");

        ppj =ppj+ (int) plugin.getMysqlInterface().getDataIV(date, "punisherpointsjail");
        plugin.getMysqlInterface().updateDataIV(date, ppj, "punisherpointsjail");

        pptb =pptb+ (int) plugin.getMysqlInterface().getDataIV(date, "punisherpointstempban");
        plugin.getMysqlInterface().updateDataIV(date, pptb, "punisherpointstempban");

        ppb =ppb+ (int) plugin.getMysqlInterface().getDataIV(date, "punisherpointsban");
        plugin.getMysqlInterface().updateDataIV(date, ppb, "punisherpointsban");

        jpo =jpo+ (int) plugin.getMysqlInterface().getDataIV(date, "jailpoints");
        plugin.getMysqlInterface().updateDataIV(date, jpo, "jailpoints");
	}
	public String getWarnString(final Punishment psm, int i)
	{
		// Rebuilds the language prefix from the current config on each call instead of using the
		// field set in the constructor.
		final String l = plugin.getYamlHandler().get().getString("language").toLowerCase()+".";
		Penality massnahme = psm.getPenality();
		String reason = psm.getReason();
		String playername = psm.getPunisher();
		// Both timestamps are formatted, though the limitation date is used only by the tempban
		// template.
		String date = getDate(psm.getDateOfPenality());
		String date2 = getDate(psm.getStatuteOfLimitations());
		String jailpoints = String.valueOf(psm.getJailPoints());
		// Chooses the template by penalty type; i fills %number. The text is returned without tl,
		// so '&' codes are still in it.
		if(massnahme == Penality.Warn)
		{
			return plugin.getYamlHandler().getL().getString(l+"CMDAkte.warn")
					.replaceAll("%number", String.valueOf(i))
					.replaceAll("%date", date).replace("%reason", reason)
					.replaceAll("%p%", playername);
		} else if(massnahme == Penality.Jail)
		{
			return plugin.getYamlHandler().getL().getString(l+"CMDAkte.jail")
					.replaceAll("%number", String.valueOf(i))
					.replaceAll("%date", date).replace("%reason", reason)
					.replaceAll("%jailpoints%", jailpoints)
					.replaceAll("%p%",playername);
		} else if(massnahme == Penality.TempBan)
		{
			return plugin.getYamlHandler().getL().getString(l+"CMDAkte.tempban")
					.replaceAll("%number", String.valueOf(i))
					.replaceAll("%date", date).replace("%reason", reason)
					.replaceAll("%datum", date2)
					.replaceAll("%p%",playername);
		} else if(massnahme == Penality.Ban)
		{
			return plugin.getYamlHandler().getL().getString(l+"CMDAkte.ban")
					.replaceAll("%number", String.valueOf(i))
					.replaceAll("%date", date).replace("%reason", reason)
					.replaceAll("%p%", playername);
		}
		// A penalty other than the four handled yields an empty string.
		return "";
	}
	
	public void MassnahmeBan(Player p, OfflinePlayer target, String Areason, String tname)
	{
		boolean bungee = this.plugin.getYamlHandler().get().getString("bungee").equals("yes");
		// The messages.ban option picks the audience: "global" announces to everyone, "personal"
		// tells only the target and the punisher, and any other value does the same as "personal"
		// plus msg05 to the punisher.
		if(this.plugin.getYamlHandler().get().getString("general.options.messages.ban").equals("global"))
		{
			if(target.isOnline())
			{
				target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.ban.msg1")
						.replace("%reason", Areason).replaceAll("%player", tname)));
			}
			if(!bungee)
			{
				for(Player all : Bukkit.getOnlinePlayers())
				{
					// The target is skipped here by name because it has already received msg1.
					if(!all.getName().equals(target.getName()))
					{
						all.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.ban.msg2")
								.replaceAll("%p", p.getName())
								.replace("%reason", Areason).replaceAll("%tp", tname)));
					}
				}
			} else
			{
				// In proxy mode the broadcast text goes to the proxy without tl, so its '&' codes
				// are still in it.
				String msg = plugin.getYamlHandler().getL().getString(l+"CMDPunisher.ban.msg2")
						.replaceAll("%p", p.getName())
						.replace("%reason", Areason).replaceAll("%tp", tname);
				sendBungeeAnnounceMessage(p, "", msg);
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
		} else if(this.plugin.getYamlHandler().get().getString("general.options.messages.ban").equals("personal"))
		{
			if(target.isOnline())
			{
				target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.ban.msg1")
						.replace("%reason", Areason).replaceAll("%player", tname)));
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.ban.msg2")
					.replaceAll("%p", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)));
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
		} else
		{
			if(target.isOnline())
			{
				target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.ban.msg1")
						.replace("%reason", Areason).replaceAll("%player", tname)));
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.ban.msg2")
					.replaceAll("%p", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)));
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
			// Only this fallback branch adds msg05.
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg05")));
		}
    } 
	
	public void MassnahmeTempban(Player p ,OfflinePlayer target, String Areason, int value, String tname, String timeart)
	{
		boolean bungee = this.plugin.getYamlHandler().get().getString("bungee").equals("yes");
		// Same three audience modes as MassnahmeBan, read from messages.tempban.
		if(this.plugin.getYamlHandler().get().getString("general.options.messages.tempban").equals("global"))
		{
			if(target.isOnline())
			{
				// Messages naming the duration are sent only when timeart is "d", with " Tage"
				// appended to the value; for any other unit the target and others get nothing and
				// only the punisher's confirmation follows.
				if(timeart.equals("d"))
				{
					target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.tempban.msg1")
							.replaceAll("%value", String.valueOf(value)+" Tage")
							.replace("%reason", Areason).replaceAll("%tp", tname)));
				}
			}
			if(timeart.equals("d"))
			{
				if(!bungee)
				{
					// Unlike the ban broadcast, this loop does not skip the target, who receives
					// msg2 as well as msg1.
					for(final Player all : Bukkit.getOnlinePlayers())
					{
						all.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.tempban.msg2")
								.replaceAll("%value", String.valueOf(value)+" Tage")
								.replaceAll("%p", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)));
					}
				} else 
				{
					String msg = plugin.getYamlHandler().getL().getString(l+"CMDPunisher.tempban.msg2")
							.replaceAll("%value", String.valueOf(value)+" Tage")
							.replaceAll("%p", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname);
					sendBungeeAnnounceMessage(p, "", msg);
				}
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
		} else if(this.plugin.getYamlHandler().get().getString("general.options.messages.tempban").equals("personal"))
		{
			if(target.isOnline())
			{
				if(timeart.equals("d"))
				{
					target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.tempban.msg1")
							.replaceAll("%value", String.valueOf(value)+" Tage")
							.replace("%reason", Areason).replaceAll("%tp", tname)));
				}
			}
			if(timeart.equals("d"))
			{
				p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.tempban.msg2")
						.replaceAll("%value", String.valueOf(value)+" Tage")
						.replaceAll("%p", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)));
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
		} else
		{
			if(target.isOnline())
			{
				if(timeart.equals("d"))
				{
					target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.tempban.msg1")
							.replaceAll("%value", String.valueOf(value)+" Tage").replace("%reason", Areason).replaceAll("%tp", tname)));
				}
			}
			if(timeart.equals("d"))
			{
				p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.tempban.msg2")
						.replaceAll("%value", String.valueOf(value)+" Tage")
						.replaceAll("%p", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)));
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg05")));
		}
    }
	
	public void MassnahmeJail(Player p, OfflinePlayer target, String Areason, String tname, String jailpoints) throws ClassNotFoundException, IOException
	{
		boolean bungee = this.plugin.getYamlHandler().get().getString("bungee").equals("yes");
		// Same audience modes as the other announcements, read from messages.jail, with %points
		// filled from jailpoints.
		if(this.plugin.getYamlHandler().get().getString("general.options.messages.jail").equals("global"))
		{
			if(target.isOnline())
			{
				target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg1")
						.replace("%reason", Areason).replaceAll("%tp", tname)
						.replaceAll("%points", jailpoints)));
			}
			if(!bungee)
			{
				for(final Player all : Bukkit.getOnlinePlayers())
				{
					all.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg2")
							.replaceAll("%cp", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)
							.replaceAll("%points", jailpoints)));
				}
			} else 
			{
				String msg = plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg2")
						.replaceAll("%cp", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)
						.replaceAll("%points", jailpoints);
				sendBungeeAnnounceMessage(p, "", msg);
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
		} else if(this.plugin.getYamlHandler().get().getString("general.options.messages.jail").equals("personal"))
		{
			if(target.isOnline())
			{
				target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg1")
						.replace("%reason", Areason).replaceAll("%tp", tname)
						.replaceAll("%points", jailpoints)));
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg2")
					.replaceAll("%cp", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)
					.replaceAll("%points", jailpoints)));
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
		} else
		{
			if(target.isOnline())
			{
				target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg1")
						.replace("%reason", Areason).replaceAll("%tp", tname)
						.replaceAll("%points", jailpoints)));
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg2")
					.replaceAll("%cp", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)
					.replaceAll("%points", jailpoints)));
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
		}
		// Runs after the announcements on every branch, so the player is always sent to prison
		// once the messages are out.
		sendToPrison(p, target, false);
    }
	
	/**
	 * Sends the same jail announcements as MassnahmeJail but never calls sendToPrison.
	 */
	public void MassnahmeisJail(Player p, OfflinePlayer target, String tname, String Areason, String jailpoints)
	{
		boolean bungee = this.plugin.getYamlHandler().get().getString("bungee").equals("yes");
		if(this.plugin.getYamlHandler().get().getString("general.options.messages.jail").equals("global"))
		{
			if(target.isOnline())
			{
				// Only the global branch forces the online target into survival mode here.
				target.getPlayer().setGameMode(GameMode.SURVIVAL);
			}
			if(target.isOnline())
			{
				target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg1")
						.replace("%reason", Areason).replaceAll("%tp", tname)
						.replaceAll("%points", jailpoints)));
			}
			if(!bungee)
			{
				for(final Player all : Bukkit.getOnlinePlayers())
				{
					all.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg2")
							.replaceAll("%cp", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)
							.replaceAll("%points", jailpoints)));
				}
			} else 
			{
				String msg = plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg2")
						.replaceAll("%cp", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)
						.replaceAll("%points", jailpoints);
				sendBungeeAnnounceMessage(p, "", msg);
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
			return;
		} else if(this.plugin.getYamlHandler().get().getString("general.options.messages.jail").equals("personal"))
		{
			if(target.isOnline())
			{
				target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg1")
						.replace("%reason", Areason).replaceAll("%tp", tname)
						.replaceAll("%points", jailpoints)));
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg2")
					.replaceAll("%cp", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)
					.replaceAll("%points", jailpoints)));
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
			return;
		} else
		{
			if(target.isOnline())
			{
				target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg1")
						.replace("%reason", Areason).replaceAll("%tp", tname)
						.replaceAll("%points", jailpoints)));
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.jail.msg2")
					.replaceAll("%cp", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)
					.replaceAll("%points", jailpoints)));
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
			return;
		}
    }
	
	public void MassnahmeWarn(Player p, OfflinePlayer target, String tname, String Areason)
	{
		boolean bungee = this.plugin.getYamlHandler().get().getString("bungee").equals("yes");
		// Same audience modes as MassnahmeBan, read from messages.warn.
		if(this.plugin.getYamlHandler().get().getString("general.options.messages.warn").equals("global"))
		{
			if(target.isOnline())
			{
				target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.warn.msg1")
						.replace("%reason", Areason).replaceAll("%player", tname)));
			}
			if(!bungee)
			{
				// The global broadcast reaches every online player, including the target, who also
				// got msg1.
				for(Player all : Bukkit.getOnlinePlayers())
				{
					all.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.warn.msg2")
							.replaceAll("%p", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)));
				}
			} else 
			{
				String msg = plugin.getYamlHandler().getL().getString(l+"CMDPunisher.warn.msg2")
						.replaceAll("%p", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname);
				sendBungeeAnnounceMessage(p, "", msg);
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));	
		} else if(this.plugin.getYamlHandler().get().getString("general.options.messages.warn").equals("personal"))
		{
			if(target.isOnline())
			{
				target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.warn.msg1")
						.replace("%reason", Areason).replaceAll("%player", tname)));
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.warn.msg2")
					.replaceAll("%p", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)));
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
		} else
		{
			if(target.isOnline())
			{
				target.getPlayer().sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.warn.msg1")
						.replace("%reason", Areason).replaceAll("%player", tname)));
			}
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.warn.msg2")
					.replaceAll("%p", p.getName()).replace("%reason", Areason).replaceAll("%tp", tname)));
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg04")));
			// As in the other announcements, msg05 goes to the punisher only when the messages
			// option is neither "global" nor "personal".
			p.sendMessage(tl(plugin.getYamlHandler().getL().getString(l+"CMDPunisher.punish.msg05")));
		}
    }
}
