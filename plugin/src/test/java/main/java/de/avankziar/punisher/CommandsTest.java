/*
 * Runs the chat commands akte, deleteentry, unban, jail, unjail, warn, tempban and ban as an
 * operator and as a plain player. After each command the tests check the player's stored record,
 * points, jail state and inventory, and the messages each player received. Error replies are read
 * from the second-to-last received line, because the last line is expected to come after them. The
 * static punishment cooldown is cleared between punishments of the same player, or the repeat
 * would be refused.
 */
package main.java.de.avankziar.punisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import main.java.de.avankziar.punisher.enums.Penality;
import main.java.de.avankziar.punisher.interfaces.Punishment;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandsTest extends PunisherTestBase
{
	/**
	 * Decodes the player's stored punishments column into Punishment entries, oldest first.
	 */
	private List<Punishment> record(Player p) throws Exception
	{
		return plugin.getUtility().punishmentFromBase64((String) db.getDataII(p, "punishments"));
	}

	/**
	 * Warns the player n times, the cooldown lifted between them.
	 */
	private void warn(Player admin, String name, int n)
	{
		for (int i = 0; i < n; i++)
		{
			// Static cooldown map; without clearing it, a second warn within the cooldown is
			// refused.
			Utility.cooldownstrafe.clear();
			server.command(admin, "/warn spam " + name);
		}
	}

	@Test
	void akteShowsTheRecordByPage()
	{
		Player admin = op("Admin");
		Player bob = join("Bob");
		bob.addPermission("punisher.cmd.akte.self");
		server.command(bob, "/akte");
		assertEquals("No entries.", last(bob));
		// Eight spam warns at 2 points each give the 16 points shown in the header.
		warn(admin, "Bob", 8);
		server.command(bob, "/akte");
		// On page 0 the header is expected six lines from the end, followed by five entries that
		// end with #4.
		assertEquals("Record of Bob (16 punisher points):", bob.getReceived().get(bob.getReceived().size() - 6));
		assertTrue(last(bob).startsWith("#4 "));
		server.command(admin, "/akte 1 Bob");
		// On page 1 the last five lines are expected to run from #3 to #7.
		assertTrue(admin.getReceived().get(admin.getReceived().size() - 5).startsWith("#3 "));
		assertTrue(last(admin).matches("#7 .* warned by Admin: Spam"));
		server.command(bob, "/akte 0 Admin");
		assertEquals("You have no permission for that.", bob.getReceived().get(bob.getReceived().size() - 2));
		server.command(bob, "/akte x");
		assertEquals("Invalid arguments! Use: /akte <page>", bob.getReceived().get(bob.getReceived().size() - 2));
	}

	@Test
	void deleteEntryWithinBounds() throws Exception
	{
		Player admin = op("Admin");
		Player bob = join("Bob");
		for (String reason : new String[] { "spam", "insult", "hacking" })
		{
			Utility.cooldownstrafe.clear();
			server.command(admin, "/warn " + reason + " Bob");
		}
		// Entries are numbered from 0, so three entries are 0 to 2 and 3 is refused.
		server.command(admin, "/deleteentry Bob 3");
		assertEquals("There is no such entry.", admin.getReceived().get(admin.getReceived().size() - 2));
		server.command(admin, "/deleteentry Bob 1");
		assertEquals("Entry 1 of Bob deleted.", last(admin));
		List<Punishment> record = record(bob);
		assertEquals(2, record.size());
		// Removing entry 1 (insult) moves hacking up from index 2 to index 1.
		assertEquals("Hacking", record.get(1).getReason());
	}

	@Test
	void unban()
	{
		Player admin = op("Admin");
		join("Bob");
		server.command(admin, "/unban Bob");
		assertEquals("That player is not banned.", admin.getReceived().get(admin.getReceived().size() - 2));
		server.command(admin, "/ban hacking Bob");
		// While the ban stands, a fresh join is refused.
		assertFalse(server.join("Bob").isOnline());
		server.command(admin, "/unban Bob");
		assertEquals("Ban lifted.", last(admin));
		assertTrue(server.join("Bob").isOnline());
	}

	@Test
	void jailKeepsTheInventoryAsideAndUnjailReleases() throws Exception
	{
		Player admin = op("Admin");
		buildPrison(admin);
		Player bob = join("Bob");
		bob.getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
		// Insult adds 5 punisher points, and the trailing 3 becomes the jail points. Bob is moved
		// to the prison's entry point at x 12 and given a wooden pickaxe.
		server.command(admin, "/jail insult Bob 3");
		assertEquals(12, bob.getLocation().getBlockX());
		assertEquals(Material.WOODEN_PICKAXE, bob.getInventory().getItem(0).getType());
		// The inventory Bob had before jail is stored base64-encoded and must still hold the 3
		// diamonds.
		Inventory kept = plugin.getUtility().invFromBase64((String) db.getDataII(bob, "playerinventory"), new Inventory());
		assertEquals(3, kept.getItem(0).getAmount());
		assertEquals(3, db.getDataII(bob, "jailpoints"));
		assertEquals(5, db.getDataII(bob, "punisherpoints"));
		assertEquals(Penality.Jail, record(bob).get(0).getPenality());

		Utility.cooldownstrafe.clear();
		// Jail points add up while Bob is jailed: 3 plus 4 gives 7.
		server.command(admin, "/jail spam Bob 4");
		assertEquals(7, db.getDataII(bob, "jailpoints"));

		// Unjail clears the jail state and jail points, marks every record entry served, gives the
		// diamonds back and moves Bob to the exit point at z 20.
		server.command(admin, "/unjail Bob");
		assertEquals("Player released.", last(admin));
		assertEquals(false, db.getDataII(bob, "isjailed"));
		assertEquals(0, db.getDataII(bob, "jailpoints"));
		assertTrue(record(bob).stream().allMatch(Punishment::isPunished));
		assertEquals(Material.DIAMOND, bob.getInventory().getItem(0).getType());
		assertEquals(20, bob.getLocation().getBlockZ());
		assertFalse(plugin.getUtility().inJail.contains(bob));
	}

	@Test
	void warnTempbanAndBan() throws Exception
	{
		Player admin = op("Admin");
		Player bob = join("Bob");
		Player carl = join("Carl");
		Player dan = join("Dan");
		server.command(admin, "/warn spam Bob");
		assertEquals(2, db.getDataII(bob, "punisherpoints"));
		assertEquals(Penality.Warn, record(bob).get(0).getPenality());
		assertEquals(bob.getUniqueId(), record(bob).get(0).getOfflinePlayer().getUniqueId());
		assertEquals("You were warned: Spam", bob.getReceived().get(0));

		server.command(admin, "/tempban insult Carl 3");
		assertFalse(carl.isOnline());
		assertEquals(5, db.getDataII(carl, "punisherpoints"));
		long until = (long) db.getDataIII("Carl", "expirationdate");
		// Three days is 259,200,000 ms; the stored expiration must fall within one minute of now
		// plus that.
		assertTrue(Math.abs(until - System.currentTimeMillis() - 3 * 24 * 3600 * 1000L) < 60000);
		// The tempban's expiration is also written as the record entry's statute of limitations.
		assertEquals(until, record(carl).get(0).getStatuteOfLimitations());

		server.command(admin, "/ban hacking Dan");
		assertFalse(dan.isOnline());
		assertEquals(30, db.getDataII(dan, "punisherpoints"));
		// An expiration of 0 marks a ban with no end, which login then always refuses.
		assertEquals(0L, db.getDataIII("Dan", "expirationdate"));
		assertEquals("Admin banned Dan for ever: Hacking", last(bob));

		server.command(bob, "/warn spam Carl");
		assertEquals("You have no permission for that.", bob.getReceived().get(bob.getReceived().size() - 2));
		// Together with the refused warns around it, a non-numeric day count adds nothing, so Bob
		// keeps his one entry.
		server.command(admin, "/tempban spam Bob x");
		server.command(admin, "/warn nothing Bob");
		assertEquals("There is no such reason.", admin.getReceived().get(admin.getReceived().size() - 2));
		assertEquals(1, record(bob).size());
	}

	@Test
	void unreadableRecordIsKept()
	{
		Player admin = op("Admin");
		buildPrison(admin);
		Player bob = join("Bob");
		// A stored value the record decoder cannot read.
		String unreadable = "Z2FyYmFnZQ==";
		db.updateDataII(bob, unreadable, "punishments");
		// Every punishing command, including the point-based /punisher form, is tried on the
		// unreadable record.
		for (String command : new String[] { "/warn spam Bob", "/jail spam Bob 2", "/tempban spam Bob 1", "/ban spam Bob", "/punisher spam Bob" })
		{
			server.command(admin, command);
		}
		// None of the commands may overwrite the record, add points or ban, so the unreadable data
		// survives.
		assertEquals(unreadable, db.getDataII(bob, "punishments"));
		assertEquals(0, db.getDataII(bob, "punisherpoints"));
		assertTrue(bob.isOnline());
	}

	@Test
	void messageModes()
	{
		Player admin = op("Admin");
		join("Bob");
		Player other = join("Other");
		server.command(admin, "/warn spam Bob");
		// In the default mode, uninvolved players get the announcement.
		assertEquals("Admin warned Bob: Spam", last(other));
		for (String mode : new String[] { "personal", "note" })
		{
			// The mode is changed in the loaded config without a restart, so it is read each time
			// tempban runs.
			plugin.getYamlHandler().get().set("general.options.messages.tempban", mode);
			Utility.cooldownstrafe.clear();
			other.getReceived().clear();
			server.command(admin, "/tempban spam Bob 2");
			assertTrue(other.getReceived().isEmpty());
			// In both modes only the acting player and the target are told, and never the
			// bystander.
			assertTrue(admin.getReceived().contains("Admin banned Bob for 2 Tage: Spam"));
		}
		// This fallback notice is the last line from the note pass.
		assertEquals("Unknown message mode in config.yml: only you and the player were told.", last(admin));
	}
}
