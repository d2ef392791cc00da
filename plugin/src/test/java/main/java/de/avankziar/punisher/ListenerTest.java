/*
 * Checks the plugin's event handling on the test server: login refusal for banned players, account
 * creation and jail restore on join, mining off jail points, protection of the prison area, and
 * muting of jailed players. Each test changes stored player data or world blocks directly and then
 * drives a join, a block break, a block place or a chat line. The helpers jail Bob into prison 1
 * and check that every record entry is marked served.
 */
package main.java.de.avankziar.punisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import main.java.de.avankziar.punisher.interfaces.Punishment;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ListenerTest extends PunisherTestBase
{
	/**
	 * True when every decoded punishment entry of the player is marked served.
	 */
	private boolean allServed(Player p) throws Exception
	{
		return plugin.getUtility().punishmentFromBase64((String) db.getDataII(p, "punishments")).stream().allMatch(Punishment::isPunished);
	}

	/**
	 * Bob jailed into prison 1 with 2 jail points.
	 */
	private Player jailedBob()
	{
		Player admin = op("Admin");
		buildPrison(admin);
		Player bob = join("Bob");
		server.command(admin, "/jail insult Bob 2");
		return bob;
	}

	@Test
	void loginOfBannedPlayers()
	{
		Player bob = join("Bob");
		server.quit(bob);
		// An expiration of 0 never lapses, so the login is refused.
		db.createBanish(bob, 0);
		assertFalse(server.join("Bob").isOnline());
		db.createBanish(bob, System.currentTimeMillis() + 3600000);
		assertFalse(server.join("Bob").isOnline());
		// An expiration in the past lets the player in, and the ban row is removed during that
		// login.
		db.createBanish(bob, System.currentTimeMillis() - 1000);
		assertTrue(server.join("Bob").isOnline());
		assertFalse(db.isbanished(bob));
	}

	@Test
	void joinMakesAnAccountSendsJailedInAndReleasesFreed() throws Exception
	{
		Player admin = op("Admin");
		buildPrison(admin);
		Player bob = server.join("Bob");
		// The account is not made at the moment of joining, only after some ticks.
		assertFalse(db.hasAccount(bob));
		server.tick(10);
		assertTrue(db.hasAccount(bob));
		server.quit(bob);
		// Jail state written while Bob is offline is applied at his next join: he is moved in,
		// given the pickaxe and told.
		db.updateDataII(bob, true, "isjailed");
		db.updateDataII(bob, 2, "jailpoints");
		bob.getInventory().addItem(new ItemStack(Material.DIAMOND));
		join("Bob");
		assertEquals(12, bob.getLocation().getBlockX());
		assertEquals(Material.WOODEN_PICKAXE, bob.getInventory().getItem(0).getType());
		assertEquals("Mine iron ore to work off your jail points.", last(bob));

		server.quit(bob);
		// A release written while Bob is offline takes effect at his next join, which moves him
		// out and restores his diamond.
		db.updateDataII(bob, false, "isjailed");
		join("Bob");
		assertEquals(20, bob.getLocation().getBlockZ());
		assertEquals(Material.DIAMOND, bob.getInventory().getItem(0).getType());
	}

	@Test
	void miningInPrison() throws Exception
	{
		Player bob = jailedBob();
		World w = server.getWorld();
		// Stone inside the prison cannot be broken by a jailed player.
		w.setType(10, 60, 10, Material.STONE);
		server.breakBlock(bob, w.getBlockAt(10, 60, 10));
		assertEquals(Material.STONE, w.getType(10, 60, 10));
		server.breakBlock(bob, w.getBlockAt(11, 61, 11));
		assertEquals(Material.AIR, w.getType(11, 61, 11));
		// Each iron ore broken costs one jail point: 2 becomes 1.
		assertEquals(1, db.getDataII(bob, "jailpoints"));
		assertEquals("Iron ore mined: 1 jail points left.", last(bob));
		// The last point releases Bob. Slot 0 comes back empty because he had nothing before jail.
		server.breakBlock(bob, w.getBlockAt(12, 61, 12));
		assertEquals(false, db.getDataII(bob, "isjailed"));
		assertTrue(allServed(bob));
		assertEquals(20, bob.getLocation().getBlockZ());
		assertEquals(null, bob.getInventory().getItem(0));
	}

	@Test
	void breakingWithoutJailPointsLeftReleases() throws Exception
	{
		Player bob = jailedBob();
		// With no jail points left, the break is cancelled so the ore stays, and Bob is released
		// instead.
		db.updateDataII(bob, 0, "jailpoints");
		server.breakBlock(bob, server.getWorld().getBlockAt(11, 61, 11));
		assertEquals(Material.IRON_ORE, server.getWorld().getType(11, 61, 11));
		assertEquals("You have served your punishment.", bob.getReceived().get(bob.getReceived().size() - 1));
		assertTrue(allServed(bob));
		assertEquals(false, db.getDataII(bob, "isjailed"));
		assertEquals(20, bob.getLocation().getBlockZ());
	}

	@Test
	void buildingInPrisonRefused()
	{
		Player admin = op("Admin");
		buildPrison(admin);
		Player bob = join("Bob");
		// Bob is not jailed here. A block at y 62 is refused as inside the prison, while y 63 is
		// outside it.
		server.placeBlock(bob, server.getWorld().getBlockAt(12, 62, 12), Material.DIRT);
		server.placeBlock(bob, server.getWorld().getBlockAt(12, 63, 12), Material.DIRT);
		assertEquals(Material.AIR, server.getWorld().getType(12, 62, 12));
		assertEquals(Material.DIRT, server.getWorld().getType(12, 63, 12));
	}

	@Test
	void jailedChatAndCommandsDropped()
	{
		Player admin = op("Admin");
		buildPrison(admin);
		Player bob = join("Bob");
		bob.addPermission("punisher.cmd.userhelp");
		server.command(admin, "/jail insult Bob 2");
		// Counts admin's lines so that a dropped chat line shows up as no change.
		int before = admin.getReceived().size();
		server.chat(bob, "let me out");
		// A command typed in chat is dropped like plain chat unless the player has
		// punisher.bypass.
		server.chat(bob, "/punisher");
		assertEquals(before, admin.getReceived().size());
		assertFalse(bob.getReceived().contains("=== Punisher ==="));
		bob.addPermission("punisher.bypass");
		server.chat(bob, "/punisher");
		assertTrue(bob.getReceived().contains("=== Punisher ==="));
		server.command(admin, "/unjail Bob");
		server.chat(bob, "thanks");
		assertEquals("<Bob> thanks", last(admin));
	}

	@Test
	void bypassMinesFreely()
	{
		Player admin = op("Admin");
		buildPrison(admin);
		// An operator standing inside the prison can break its stone.
		admin.setLocation(new Location(server.getWorld(), 12, 62, 12));
		server.breakBlock(admin, server.getWorld().getBlockAt(10, 60, 10));
		assertEquals(Material.AIR, server.getWorld().getType(10, 60, 10));
	}
}
