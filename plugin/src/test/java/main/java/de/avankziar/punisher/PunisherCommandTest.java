/*
 * Covers the /punisher command: help by permission, prison mode with corner clicks, and setprison
 * with its refusals. It also covers prison info, warp and delete, adding and listing reasons,
 * point-based penalties, the cooldown, and tab completion. Results are read from the static
 * Utility maps, from Prison's registry, from both YAML files and from the database.
 */
package main.java.de.avankziar.punisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import main.java.de.avankziar.punisher.enums.Penality;
import main.java.de.avankziar.punisher.interfaces.Prison;
import main.java.de.avankziar.punisher.interfaces.Punishment;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.junit.jupiter.api.Test;

class PunisherCommandTest extends PunisherTestBase
{
	/**
	 * Decodes the stored record and returns its newest entry, the one the last command added.
	 */
	private Punishment lastPunishment(Player p) throws Exception
	{
		List<Punishment> list = plugin.getUtility().punishmentFromBase64((String) db.getDataII(p, "punishments"));
		return list.get(list.size() - 1);
	}

	@Test
	void helpByPermission()
	{
		Player admin = op("Admin");
		Player team = join("Team");
		Player user = join("User");
		Player none = join("None");
		team.addPermission("punisher.cmd.teamhelp");
		user.addPermission("punisher.cmd.userhelp");
		// Each player runs /punisher without arguments, and the first reply shows which help level
		// applies.
		for (Player p : new Player[] { admin, team, user, none })
		{
			server.command(p, "/punisher");
		}
		assertEquals("=== Punisher, admin help ===", admin.getReceived().get(0));
		assertEquals("=== Punisher, team help ===", team.getReceived().get(0));
		assertEquals("=== Punisher ===", user.getReceived().get(0));
		assertEquals("You have no permission for that.", none.getReceived().get(0));
	}

	@Test
	void modeTogglesAndClicksSetCorners()
	{
		Player admin = op("Admin");
		// Before prison mode is on, clicks set no corner.
		server.click(admin, Action.LEFT_CLICK_BLOCK, server.getWorld().getBlockAt(1, 2, 3));
		assertFalse(Utility.point1.containsKey(admin));
		server.command(admin, "/punisher mode");
		server.click(admin, Action.LEFT_CLICK_BLOCK, server.getWorld().getBlockAt(1, 2, 3));
		// A left click sets corner 1 and a right click sets corner 2.
		server.click(admin, Action.RIGHT_CLICK_BLOCK, server.getWorld().getBlockAt(4, 5, 6));
		assertEquals(3, Utility.point1.get(admin).getBlockZ());
		assertEquals(6, Utility.point2.get(admin).getBlockZ());
		server.command(admin, "/punisher mode");
		assertEquals("Prison mode off.", last(admin));
		assertFalse(Utility.prisonmode.contains(admin));
	}

	@Test
	void setPrisonAndItsRefusals() throws Exception
	{
		Player admin = op("Admin");
		server.command(admin, "/punisher setprison");
		assertTrue(admin.getReceived().contains("Set corner 1 first (left click)."));
		Utility.point1.put(admin, new Location(server.getWorld(), 0, 60, 0));
		Utility.point2.put(admin, new Location(server.getWorld(), 5, 60, 5));
		server.command(admin, "/punisher setprison");
		// Both corners at y 60 make a flat area, which is refused.
		assertTrue(admin.getReceived().contains("A prison must not be flat."));
		Utility.point1.put(admin, new Location(server.getWorld(), 0, 60, 0));
		Utility.point2.put(admin, new Location(server.getWorld(), 5, 61, 5));
		// An empty server name blocks setprison, and no prison may be registered.
		plugin.getYamlHandler().get().set("server", "");
		server.command(admin, "/punisher setprison");
		assertTrue(admin.getReceived().contains("Set the server name in config.yml first."));
		assertTrue(Prison.AllPrison.isEmpty());

		plugin.getYamlHandler().get().set("server", "lobby");
		Prison prison = buildPrison(admin);
		// The finished prison has 9 iron ore blocks, and the same 9 are stored base64-encoded
		// under prison id 1.
		assertEquals(9, prison.getToBreakingBlocks().size());
		assertEquals("lobby", db.getDataI(1, "servers"));
		assertEquals(9, plugin.getUtility().blockFromBase64((String) db.getDataI(1, "breakingblocks")).size());
	}

	@Test
	void infoSetTpWarpAndDelete()
	{
		Player admin = op("Admin");
		buildPrison(admin);
		// Teleport points are stored as world,x,y,z,yaw,pitch.
		assertEquals("world,12.5,62.0,12.5,0.0,0.0", db.getDataI(1, "tpin"));
		assertEquals("world,0.5,64.0,20.5,0.0,0.0", db.getDataI(1, "tpout"));

		server.command(admin, "/punisher warp in 1");
		assertEquals(12, admin.getLocation().getBlockX());
		server.command(admin, "/punisher info");
		assertTrue(admin.getReceived().contains("Prison 1 on lobby"));
		server.command(admin, "/punisher warp out 1");
		assertEquals(20, admin.getLocation().getBlockZ());
		server.command(admin, "/punisher info 1");
		assertEquals("Iron ore blocks: 9", last(admin));
		server.command(admin, "/punisher info 2");
		// The error for an unknown id is second to last.
		assertEquals("There is no such prison.", admin.getReceived().get(admin.getReceived().size() - 2));

		server.command(admin, "/punisher delete 1");
		assertFalse(db.existPrison(1));
		assertNull(Prison.getPrison(1));
	}

	@Test
	void addAndList()
	{
		Player admin = op("Admin");
		// Arguments in order are yaml path, shown name, punisher points, tempban days and jail
		// points.
		server.command(admin, "/punisher add griefing Griefing 4 2 6");
		server.command(admin, "/punisher add caps Caps 1 1 2");
		assertEquals(4, plugin.getYamlHandler().get().getInt("general.english.punishpoints.griefing"));
		// A tempban of 2 days is stored as "2,d".
		assertEquals("2,d", plugin.getYamlHandler().get().getString("general.english.tempban.griefing"));
		assertEquals(List.of("spam", "insult", "hacking", "griefing", "caps"),
				plugin.getYamlHandler().getL().getStringList("english.reasontabcompleter"));
		assertEquals("Caps", plugin.getYamlHandler().getL().getString("english.reason.caps"));

		server.command(admin, "/punisher list");
		assertTrue(admin.getReceived().contains("Griefing - 4 points, 6 jail points, tempban 2 Days"));
		server.command(admin, "/punisher list 1");
		assertEquals("Caps - 1 points, 2 jail points, tempban 1 Days", last(admin));
		// A non-numeric point value is refused with the usage line.
		server.command(admin, "/punisher add x X a 1 1");
		assertEquals("Invalid arguments! Use: /punisher add <ReasonYMLPath> <ReasonIngame> <PunishPoints> <Tempban in days> <Jailpoints>",
				admin.getReceived().get(admin.getReceived().size() - 2));

		Player bob = join("Bob");
		// The shown name keeps its semicolon as part of one reason.
		server.command(admin, "/punisher add flood Flood;Spam 1 1 1");
		server.command(admin, "/punisher flood Bob");
		assertEquals(1, db.getDataII(bob, "punisherpoints"));
		server.command(admin, "/akte 0 Bob");
		assertTrue(last(admin).endsWith("warned by Admin: Flood;Spam"));
	}

	@Test
	void pointBordersDecideThePenalty() throws Exception
	{
		Player admin = op("Admin");
		buildPrison(admin);
		// Player start points run 0, 8, 18 and 28: 0+8 gives 8, then 8+8+2 gives 18, then 18+8+2
		// gives 28.
		int points = 0;
		for (String name : new String[] { "Warned", "Jailed", "Tempbanned", "Banned" })
		{
			Player p = join(name);
			db.updateDataII(p, points, "punisherpoints");
			server.command(admin, "/punisher spam " + name);
			// Spam adds 2 at every border.
			assertEquals(points + 2, db.getDataII(p, "punisherpoints"));
			points += 8 + (points == 0 ? 0 : 2);
		}
		Player warned = server.getOfflinePlayer("Warned");
		assertEquals(Penality.Warn, lastPunishment(warned).getPenality());
		assertEquals(false, db.getDataII(warned, "isjailed"));
		Player jailed = server.getOfflinePlayer("Jailed");
		assertEquals(Penality.Jail, lastPunishment(jailed).getPenality());
		// Spam at 8 points gives jail with 5 jail points, and the player is moved to the prison's
		// entry at x 12.
		assertEquals(5, db.getDataII(jailed, "jailpoints"));
		assertEquals(12, jailed.getLocation().getBlockX());
		Player tempbanned = server.getOfflinePlayer("Tempbanned");
		assertEquals(Penality.TempBan, lastPunishment(tempbanned).getPenality());
		long until = (long) db.getDataIII("Tempbanned", "expirationdate");
		// The tempban at 18 points lasts one day, give or take one minute.
		assertTrue(Math.abs(until - System.currentTimeMillis() - 24 * 3600 * 1000L) < 60000);
		assertFalse(tempbanned.isOnline());
		assertEquals(Penality.Ban, lastPunishment(server.getOfflinePlayer("Banned")).getPenality());
		// At 28 points the ban has expiration 0, meaning it has no end.
		assertEquals(0L, db.getDataIII("Banned", "expirationdate"));
	}

	@Test
	void repeatMultipliesJailPointsAndCooldownRefuses() throws Exception
	{
		Player admin = op("Admin");
		buildPrison(admin);
		Player bob = join("Bob");
		server.command(admin, "/punisher spam Bob");
		server.command(admin, "/punisher spam Bob");
		// A second punishment straight after the first is refused by the cooldown, and the points
		// stay at 2.
		assertEquals("Bob was punished a moment ago.", admin.getReceived().get(admin.getReceived().size() - 2));
		assertEquals(2, db.getDataII(bob, "punisherpoints"));
		Utility.cooldownstrafe.clear();
		server.command(admin, "/punisher spam Bob");
		assertEquals(Penality.Jail, lastPunishment(bob).getPenality());
		// After the cooldown is cleared, a third spam punishment leads to jail with 10 jail
		// points, though the total is only 4 points.
		assertEquals(10, db.getDataII(bob, "jailpoints"));
		assertTrue(plugin.isPlayerJailed(bob));
	}

	@Test
	void tabCompletesReasonsThenPlayers()
	{
		Player admin = op("Admin");
		join("Bob");
		// The first argument completes to reasons, and the second completes to player names.
		assertEquals(List.of("spam", "insult", "hacking"), server.tabComplete(admin, "/punisher "));
		assertEquals(List.of("Admin", "Bob"), server.tabComplete(admin, "/punisher spam "));
	}
}
