/*
 * Checks the plugin's lifecycle: the files, tables, commands, listeners and channels it sets up on
 * enable; that prisons stored in the database load on start; that it disables itself when MySQL is
 * switched off; and that it logs its save on shutdown. It also checks isPlayerJailed for unknown,
 * free and jailed players.
 */
package main.java.de.avankziar.punisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import main.java.de.avankziar.punisher.interfaces.Prison;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class StartStopTest extends PunisherTestBase
{
	@Test
	void enableWritesFilesMakesTablesRegistersAndLoadsPrisons() throws Exception
	{
		for (String file : new String[] { "config.yml", "language.yml", "Banned-Players.yml" })
		{
			assertTrue(new File(plugin.getDataFolder(), file).exists(), file);
		}
		assertEquals("english", plugin.getYamlHandler().get().getString("language"));
		List<String> tables = new ArrayList<String>();
		// Lists the tables in the punisher_test catalog whose names start with punisher.
		try (ResultSet rs = plugin.getDatabaseHandler().getConnection().getMetaData().getTables("punisher_test", null, "punisher%", null))
		{
			while (rs.next())
			{
				tables.add(rs.getString("TABLE_NAME"));
			}
		}
		assertEquals(4, tables.size(), tables.toString());
		for (String command : new String[] { "punisher", "akte", "deleteentry", "unban", "unjail", "warn", "jail", "tempban", "ban" })
		{
			assertNotNull(plugin.getCommand(command).getExecutor(), command);
		}
		assertNotNull(plugin.getCommand("punisher").getTabCompleter());
		// Seven listeners are registered on enable; the disabled case below has none.
		assertEquals(7, server.getPluginManager().getHandlerCount());
		assertTrue(server.getMessenger().isIncomingChannelRegistered("punisher:punisherout"));
		assertTrue(server.getMessenger().isOutgoingChannelRegistered("punisher:punisherin"));

		Location one = new Location(server.getWorld(), 1, 1, 1);
		// The id 0 passed here is replaced: after restart the prison loads as id 1, and its null
		// exit point is kept.
		db.createPrison(new Prison(0, one, new Location(server.getWorld(), 3, 3, 3), one, null, "lobby", new ArrayList<Location>()));
		restart();
		assertEquals(1, Prison.AllPrison.size());
		assertEquals(3, Prison.getPrison(1).getTwo().getBlockX());
		assertNull(Prison.getPrison(1).getTpOut());
	}

	@Test
	void mysqlStatusFalseDisables() throws Exception
	{
		// With mysql.status false, the plugin disables itself at start, before it registers
		// commands or listeners.
		configure("mysql.status", "false");
		restart();
		assertFalse(plugin.isEnabled());
		assertNull(plugin.getCommand("punisher").getExecutor());
		assertEquals(0, server.getPluginManager().getHandlerCount());
	}

	@Test
	void disableRunsTheShutdownSave()
	{
		List<String> lines = new ArrayList<String>();
		server.setOutput(lines::add);
		join("Alice");
		server.stop();
		// Only Alice joined, so the shutdown save covers one player.
		assertTrue(lines.contains("[Punisher] Data save complete for 1 players."), lines.toString());
	}

	@Test
	void isPlayerJailed()
	{
		Player admin = op("Admin");
		Player bob = join("Bob");
		// A player with no account counts as not jailed.
		assertFalse(plugin.isPlayerJailed(server.getOfflinePlayer("Nobody")));
		assertFalse(plugin.isPlayerJailed(bob));
		buildPrison(admin);
		server.command(admin, "/jail spam Bob 3");
		assertTrue(plugin.isPlayerJailed(bob));
	}
}
