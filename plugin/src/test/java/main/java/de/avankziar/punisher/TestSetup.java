package main.java.de.avankziar.punisher;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

/**
 * What the tests of both sides share: the plugin's config.yml on the test database with empty
 * tables, and a prison built through the commands.
 */
final class TestSetup
{
	private TestSetup()
	{
	}

	static void prepare(File root, InputStream config) throws Exception
	{
		File file = new File(root, "plugins/Punisher/config.yml");
		file.getParentFile().mkdirs();
		Files.copy(config, file.toPath());
		YamlConfiguration cfg = new YamlConfiguration();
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
		configure(root, "mysql.database", "punisher_test");
	}

	/**
	 * Sets a value in config.yml, for the next start.
	 */
	static void configure(File root, String path, Object value) throws Exception
	{
		File file = new File(root, "plugins/Punisher/config.yml");
		YamlConfiguration cfg = new YamlConfiguration();
		cfg.load(file);
		cfg.set(path, value);
		cfg.save(file);
	}

	/**
	 * Prison 1 from (10,60,10) to (14,62,14), its iron ore in the middle layer, the way in inside
	 * and the way out at (0,64,20).
	 */
	static void buildPrison(Server server, Player admin)
	{
		for (int x = 11; x <= 13; x++)
			for (int z = 11; z <= 13; z++)
				server.getWorld().setType(x, 61, z, Material.IRON_ORE);
		server.command(admin, "/punisher mode");
		server.click(admin, Action.LEFT_CLICK_BLOCK, server.getWorld().getBlockAt(10, 60, 10));
		server.click(admin, Action.RIGHT_CLICK_BLOCK, server.getWorld().getBlockAt(14, 62, 14));
		server.command(admin, "/punisher setprison");
		Location back = admin.getLocation();
		admin.setLocation(new Location(server.getWorld(), 12.5, 62, 12.5));
		server.command(admin, "/punisher settpin 1");
		admin.setLocation(new Location(server.getWorld(), 0.5, 64, 20.5));
		server.command(admin, "/punisher settpout 1");
		admin.setLocation(back);
	}
}
