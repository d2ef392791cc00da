/*
 * Opens one JDBC connection from the mysql.* settings and, when that succeeds, creates the four
 * tables. setupDatabase reads the table names from plugin.getMysqlInterface(), so that object must
 * exist before this one is constructed. getConnection reconnects when the connection is missing or
 * no longer valid.
 */
package main.java.de.avankziar.punisher.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import main.java.de.avankziar.punisher.main.Punisher;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Connects to MySQL with the mysql.* settings of config.yml and creates the four tables when
 * they are missing; the table names come from MysqlInterface, so that must exist first.
 */
public class MysqlSetup
{
	private Punisher plugin;
	/**
	 * Null until a connect succeeds; a failed connect keeps whatever was there before.
	 */
	private Connection conn = null;
	
	public MysqlSetup(Punisher plugin)
	{
		this.plugin = plugin;
		if(connect())
		{
			setupDatabase();
		}
	}
	
	public boolean connect()
	{
		YamlConfiguration cfg = plugin.getYamlHandler().get();
		String url = "jdbc:mysql://"+cfg.getString("mysql.host")+":"+cfg.getString("mysql.port")+"/"+cfg.getString("mysql.database");
		try
		{
			conn = DriverManager.getConnection(url, cfg.getString("mysql.user"), cfg.getString("mysql.password"));
			Punisher.log.info("MySQL connected to "+url);
			return true;
		} catch (SQLException e)
		{
			Punisher.log.severe("Could not connect to MySQL at "+url+"! Error: "+e.getMessage());
			return false;
		}
	}
	
	/**
	 * The open connection, made again when it was closed or lost.
	 */
	public Connection getConnection()
	{
		try
		{
			// isValid waits at most 2 seconds; a closed or dropped connection gives false.
			if(conn == null || !conn.isValid(2))
			{
				// If this reconnect fails, the old closed connection or null is returned.
				connect();
			}
		} catch (SQLException e)
		{
			connect();
		}
		return conn;
	}
	
	private void setupDatabase()
	{
		MysqlInterface mi = plugin.getMysqlInterface();
		String[] tables = {
				"CREATE TABLE IF NOT EXISTS `"+mi.tableNameI+"` (id INT AUTO_INCREMENT PRIMARY KEY,"
				+ " pos_one TEXT, pos_two TEXT, tpin TEXT, tpout TEXT, servers TEXT, breakingblocks LONGTEXT)",
				"CREATE TABLE IF NOT EXISTS `"+mi.tableNameII+"` (id INT AUTO_INCREMENT PRIMARY KEY,"
				+ " player_uuid CHAR(36) NOT NULL UNIQUE, player_name VARCHAR(16), punisherpoints INT NOT NULL DEFAULT 0,"
				+ " jailpoints INT NOT NULL DEFAULT 0, isjailed BOOLEAN NOT NULL DEFAULT FALSE, punishments LONGTEXT, playerinventory LONGTEXT)",
				"CREATE TABLE IF NOT EXISTS `"+mi.tableNameIII+"` (player_uuid CHAR(36) NOT NULL PRIMARY KEY,"
				+ " player_name VARCHAR(16), expirationdate BIGINT NOT NULL)",
				"CREATE TABLE IF NOT EXISTS `"+mi.tableNameIV+"` (analyticsdate CHAR(10) NOT NULL PRIMARY KEY,"
				+ " warnplayers INT NOT NULL DEFAULT 0, jailplayers INT NOT NULL DEFAULT 0, tempbanplayers INT NOT NULL DEFAULT 0,"
				+ " banplayers INT NOT NULL DEFAULT 0, punisherpointswarn INT NOT NULL DEFAULT 0, punisherpointsjail INT NOT NULL DEFAULT 0,"
				+ " punisherpointstempban INT NOT NULL DEFAULT 0, punisherpointsban INT NOT NULL DEFAULT 0, jailpoints INT NOT NULL DEFAULT 0)"};
		// IF NOT EXISTS keeps existing tables as they are, so column changes here never reach a
		// database that already has them.
		try (Statement st = getConnection().createStatement())
		{
			for(String table : tables)
			{
				st.executeUpdate(table);
			}
		} catch (SQLException e)
		{
			// The first failure ends the loop, so the tables after it are not created.
			Punisher.log.severe("Could not create the MySQL tables! Error: "+e.getMessage());
		}
	}
}
