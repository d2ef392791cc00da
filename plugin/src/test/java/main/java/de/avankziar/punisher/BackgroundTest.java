/*
 * Drives the plugin's scheduled work by moving the server clock forward: the replacer that refills
 * a prison with iron ore, the reduction of punisher points at a configured hour and minute, and
 * the per-day analytics totals. Each test changes the world, the config or the database, ticks the
 * server, and then reads the result back through the inherited db handle.
 */
package main.java.de.avankziar.punisher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalTime;

import main.java.de.avankziar.punisher.interfaces.Prison;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class BackgroundTest extends PunisherTestBase
{
	/**
	 * Counts the prison's breakable locations that hold iron ore right now: 0 just after mineOut,
	 * and 1 after one replacer run.
	 */
	private long ironOre(Prison prison)
	{
		return prison.getToBreakingBlocks().stream().filter(l -> l.getBlock().getType() == Material.IRON_ORE).count();
	}

	/**
	 * Sets every breakable block to stone, so that a single later replacer run shows up as exactly
	 * one iron ore.
	 */
	private void mineOut(Prison prison)
	{
		for (Location l : prison.getToBreakingBlocks())
		{
			l.getBlock().setType(Material.STONE);
		}
	}

	@Test
	void replacerTurnsOneBlockToIronOreEverySecPerJail() throws Exception
	{
		// The bungee value is only read when the plugin starts, so the plugin is restarted after
		// it is written.
		configure("bungee", "yes");
		restart();
		Prison prison = buildPrison(op("Admin"));
		mineOut(prison);
		// Brings the clock to exactly tick 600 counted from server start, whatever ticks setup
		// used. No ore may appear yet, and one further tick must add exactly one.
		server.tick(600 - (int) server.getCurrentTick());
		assertEquals(0, ironOre(prison));
		server.tick(1);
		assertEquals(1, ironOre(prison));
		// Once the prison belongs to another server name, the replacer must leave it alone for a
		// full 600 more ticks.
		prison.setServer("other");
		mineOut(prison);
		server.tick(600);
		assertEquals(0, ironOre(prison));
	}

	@Test
	void pointReductionAtTheConfiguredTime()
	{
		Player admin = op("Admin");
		Player bob = join("Bob");
		// Three spam warns at 2 points each leave Bob with 6 points; the reduction below must
		// bring that to 5.
		for (int i = 0; i < 3; i++)
		{
			Utility.cooldownstrafe.clear();
			server.command(admin, "/warn spam Bob");
		}
		server.tick(1200 - (int) server.getCurrentTick());
		// Setting the expiration time to the current hour and minute makes the next tick fall on
		// the configured time.
		plugin.getYamlHandler().get().set("general.options.expirationhour", LocalTime.now().getHour());
		plugin.getYamlHandler().get().set("general.options.expirationminutes", LocalTime.now().getMinute());
		server.tick(1);
		assertEquals(5, db.getDataII(bob, "punisherpoints"));
		// Admin starts at 0 and must stay at 0, not go below it.
		assertEquals(0, db.getDataII(admin, "punisherpoints"));
		// With isMainServer set to no, another 1200 ticks leave Bob at 5.
		plugin.getYamlHandler().get().set("isMainServer", "no");
		server.tick(1200);
		assertEquals(5, db.getDataII(bob, "punisherpoints"));
	}

	@Test
	void punishmentsAddToTheDaysAnalytics()
	{
		Player admin = op("Admin");
		join("Bob");
		join("Carl");
		server.command(admin, "/warn spam Bob");
		server.command(admin, "/warn insult Carl");
		Utility.cooldownstrafe.clear();
		server.command(admin, "/ban hacking Bob");
		String today = Utility.getNowDate();
		// Two warns are counted, with points 2 for spam plus 5 for insult, giving 7.
		assertEquals(2, db.getDataIV(today, "warnplayers"));
		assertEquals(7, db.getDataIV(today, "punisherpointswarn"));
		assertEquals(1, db.getDataIV(today, "banplayers"));
		assertEquals(30, db.getDataIV(today, "punisherpointsban"));
	}
}
