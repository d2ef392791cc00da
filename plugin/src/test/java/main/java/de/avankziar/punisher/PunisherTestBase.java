package main.java.de.avankziar.punisher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import main.java.de.avankziar.punisher.database.MysqlInterface;
import main.java.de.avankziar.punisher.interfaces.Prison;
import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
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
		YamlConfiguration cfg = new YamlConfiguration();
		File file = new File(dir.toFile(), "plugins/Punisher/config.yml");
		file.getParentFile().mkdirs();
		Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath());
		cfg.load(file);
		String url = "jdbc:mysql://" + cfg.getString("mysql.host") + ":" + cfg.getString("mysql.port") + "/";
		try (Connection c = DriverManager.getConnection(url, cfg.getString("mysql.user"), cfg.getString("mysql.password"));
				Statement st = c.createStatement())
		{
			st.executeUpdate("CREATE DATABASE IF NOT EXISTS punisher_test");
			for (String table : new String[] { "punisherPrisons", "punisherAccounts", "punisherBanished", "punisherAnalytics" })
			{
				st.executeUpdate("DROP TABLE IF EXISTS punisher_test." + table);
			}
		}
		configure("mysql.database", "punisher_test");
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
		File file = new File(dir.toFile(), "plugins/Punisher/config.yml");
		YamlConfiguration cfg = new YamlConfiguration();
		cfg.load(file);
		cfg.set(path, value);
		cfg.save(file);
	}

	protected void start() throws Exception
	{
		server = new Server(dir.toFile());
		server.setOutput(line -> {});
		plugin = (Punisher) server.loadPlugin(getClass().getClassLoader());
		db = plugin.getMysqlInterface();
	}

	protected void restart() throws Exception
	{
		server.stop();
		start();
	}

	/**
	 * A player who joined and got an account.
	 */
	protected Player join(String name)
	{
		Player p = server.join(name);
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
		return p.getReceived().isEmpty() ? null : p.getReceived().get(p.getReceived().size() - 1);
	}

	/**
	 * Prison 1 from (10,60,10) to (14,62,14), its iron ore in the middle layer, the way in inside
	 * and the way out at (0,64,20).
	 */
	protected Prison buildPrison(Player admin)
	{
		for (int x = 11; x <= 13; x++)
			for (int z = 11; z <= 13; z++)
				server.getWorld().setType(x, 61, z, org.bukkit.Material.IRON_ORE);
		server.command(admin, "/punisher mode");
		server.click(admin, org.bukkit.event.block.Action.LEFT_CLICK_BLOCK, server.getWorld().getBlockAt(10, 60, 10));
		server.click(admin, org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK, server.getWorld().getBlockAt(14, 62, 14));
		server.command(admin, "/punisher setprison");
		Location back = admin.getLocation();
		admin.setLocation(new Location(server.getWorld(), 12.5, 62, 12.5));
		server.command(admin, "/punisher settpin 1");
		admin.setLocation(new Location(server.getWorld(), 0.5, 64, 20.5));
		server.command(admin, "/punisher settpout 1");
		admin.setLocation(back);
		return Prison.getPrison(1);
	}
}
