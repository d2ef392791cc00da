/*
 * Shared setup for the single-server tests: it prepares a temp data folder with the test
 * config.yml and clears the plugin's static state. It then starts a fresh server with the plugin
 * loaded from the test class path and exposes the server, plugin and database handles. restart
 * replaces all three, so tests must read the fields again afterwards.
 */
package main.java.de.avankziar.punisher;

import java.nio.file.Path;

import main.java.de.avankziar.punisher.database.MysqlInterface;
import main.java.de.avankziar.punisher.interfaces.Prison;
import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plugin on the stand-in server against the test database, with empty tables.
 */
public abstract class PunisherTestBase
{
	@TempDir
	protected Path dir;
	protected Server server;
	protected Punisher plugin;
	protected MysqlInterface db;

	@BeforeEach
	void setUp() throws Exception
	{
		TestSetup.prepare(dir.toFile(), getClass().getResourceAsStream("/config.yml"));
		// These collections are static and outlive a server stop, so leftovers from one test would
		// affect the next.
		Prison.AllPrison.clear();
		Utility.prisonmode.clear();
		Utility.point1.clear();
		Utility.point2.clear();
		Utility.cooldown.clear();
		Utility.cooldownstrafe.clear();
		start();
	}

	@AfterEach
	void tearDown()
	{
		server.stop();
	}

	/**
	 * Sets a value in config.yml, for the next start.
	 */
	protected void configure(String path, Object value) throws Exception
	{
		TestSetup.configure(dir.toFile(), path, value);
	}

	protected void start() throws Exception
	{
		server = new Server(dir.toFile());
		server.setOutput(line -> {});
		// Loads the plugin from the test class path, not from a jar.
		plugin = (Punisher) server.loadPlugin(getClass().getClassLoader());
		db = plugin.getMysqlInterface();
	}

	protected void restart() throws Exception
	{
		// Stopping first lets the plugin save and disable before a new server, plugin and db
		// replace the old ones.
		server.stop();
		start();
	}

	/**
	 * A player who joined and got an account.
	 */
	protected Player join(String name)
	{
		Player p = server.join(name);
		// The account appears only after some ticks, so callers may read player data right away.
		server.tick(10);
		return p;
	}

	protected Player op(String name)
	{
		Player p = join(name);
		p.setOp(true);
		return p;
	}

	protected String last(Player p)
	{
		// Returns null, rather than failing, when nothing was received.
		return p.getReceived().isEmpty() ? null : p.getReceived().get(p.getReceived().size() - 1);
	}

	protected Prison buildPrison(Player admin)
	{
		TestSetup.buildPrison(server, admin);
		// Prison id 1 relies on the prison tables starting empty.
		return Prison.getPrison(1);
	}
}
