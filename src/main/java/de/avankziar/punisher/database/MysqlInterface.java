/*
 * All table access funnels into prepare, execute and query, which fetch the connection from the
 * database handler and bind the values as parameters, while table and column names go into the SQL
 * text inside backticks. Errors are logged and swallowed: writes then do nothing and reads return
 * null, so a null can mean no row, a NULL column or a failed query.
 */
package main.java.de.avankziar.punisher.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import main.java.de.avankziar.punisher.interfaces.Prison;
import main.java.de.avankziar.punisher.interfaces.Punishment;
import main.java.de.avankziar.punisher.main.Punisher;
import main.java.de.avankziar.punisher.main.Utility;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Reads and writes the four tables: I prisons, II player accounts, III bans, IV analytics by day.
 * Values go in as parameters; the column and table names come from the callers.
 */
public class MysqlInterface
{
	private Punisher plugin;
	/**
	 * Public so that MysqlSetup builds its CREATE TABLE statements from these same names; changing
	 * a name changes the schema and every query together.
	 */
	public String tableNameI = "punisherPrisons";
	public String tableNameII = "punisherAccounts";
	public String tableNameIII = "punisherBanished";
	public String tableNameIV = "punisherAnalytics";
	
	public MysqlInterface(Punisher plugin)
	{
		this.plugin = plugin;
	}
	
	/*
	 * Allgemein
	 */
	private PreparedStatement prepare(String sql, Object... values) throws SQLException
	{
		// Values bind by position, so they must follow the order of the ? marks; setObject lets
		// the driver choose the SQL type from each Java type.
		PreparedStatement ps = plugin.getDatabaseHandler().getConnection().prepareStatement(sql);
		for(int i = 0; i < values.length; i++)
		{
			ps.setObject(i+1, values[i]);
		}
		return ps;
	}
	
	private void execute(String sql, Object... values)
	{
		try (PreparedStatement ps = prepare(sql, values))
		{
			ps.executeUpdate();
		} catch (SQLException e)
		{
			// The row count is dropped, so callers cannot tell a failed or zero-row write from one
			// that changed rows.
			Punisher.log.severe("MySQL error: "+e.getMessage());
		}
	}
	
	/**
	 * The first value of the query's first row, or null when there is none.
	 */
	private Object query(String sql, Object... values)
	{
		try (PreparedStatement ps = prepare(sql, values); ResultSet rs = ps.executeQuery())
		{
			return rs.next() ? rs.getObject(1) : null;
		} catch (SQLException e)
		{
			Punisher.log.severe("MySQL error: "+e.getMessage());
			return null;
		}
	}
	
	private Object getData(String table, String keyColumn, Object key, String column)
	{
		// Only key is bound; table and column go into the text and must be real names.
		return query("SELECT `"+column+"` FROM `"+table+"` WHERE `"+keyColumn+"` = ? LIMIT 1", key);
	}
	
	private boolean exist(String table, String keyColumn, Object key)
	{
		return query("SELECT 1 FROM `"+table+"` WHERE `"+keyColumn+"` = ? LIMIT 1", key) != null;
	}
	
	private void updateData(String table, String keyColumn, Object key, Object value, String column)
	{
		execute("UPDATE `"+table+"` SET `"+column+"` = ? WHERE `"+keyColumn+"` = ?", value, key);
	}
	
	private Integer getId(String table, String function)
	{
		// function goes before (id) as given, e.g. MAX gives SELECT MAX(id); an empty table yields
		// NULL, so this returns null.
		Object id = query("SELECT "+function+"(id) FROM `"+table+"`");
		return id == null ? null : ((Number) id).intValue();
	}
	
	public void deleteData(Object value, String column, String table)
	{
		execute("DELETE FROM `"+table+"` WHERE `"+column+"` = ?", value);
	}
	
	/*
	 * Tabelle I, Gefängnisse
	 */
	public void createPrison(Prison prison)
	{
		execute("INSERT INTO `"+tableNameI+"` (pos_one, pos_two, tpin, tpout, servers, breakingblocks) VALUES (?, ?, ?, ?, ?, ?)",
				Utility.setLocationString(prison.getOne()), Utility.setLocationString(prison.getTwo()),
				Utility.setLocationString(prison.getTpIn()), Utility.setLocationString(prison.getTpOut()),
				prison.getServer(), plugin.getUtility().blockToBase64(prison.getToBreakingBlocks()));
	}
	
	public void updateDataI(Prison prison)
	{
		execute("UPDATE `"+tableNameI+"` SET pos_one = ?, pos_two = ?, tpin = ?, tpout = ?, servers = ?, breakingblocks = ? WHERE id = ?",
				Utility.setLocationString(prison.getOne()), Utility.setLocationString(prison.getTwo()),
				Utility.setLocationString(prison.getTpIn()), Utility.setLocationString(prison.getTpOut()),
				prison.getServer(), plugin.getUtility().blockToBase64(prison.getToBreakingBlocks()), prison.getId());
	}
	
	public boolean existPrison(int id)
	{
		return exist(tableNameI, "id", id);
	}
	
	public Object getDataI(int id, String column)
	{
		return getData(tableNameI, "id", id, column);
	}
	
	/**
	 * These are MIN and MAX of id, not counts: with ids 1, 2 and 5 left, first is 1 and last is 5,
	 * and ids 3 and 4 have no row.
	 */
	public Integer getFirstDataI()
	{
		return getId(tableNameI, "MIN");
	}
	
	public Integer getLastDataI()
	{
		return getId(tableNameI, "MAX");
	}
	
	/*
	 * Tabelle II, Spielerkonten
	 */
	public void createAccount(Player player)
	{
		// Counters start at 0 and the punishment list is empty; player_uuid is UNIQUE, so a second
		// insert for one player fails and is only logged.
		execute("INSERT INTO `"+tableNameII+"` (player_uuid, player_name, punisherpoints, jailpoints, isjailed, punishments, playerinventory)"
				+ " VALUES (?, ?, 0, 0, FALSE, ?, ?)",
				player.getUniqueId().toString(), player.getName(),
				plugin.getUtility().punishmentToBase64(new ArrayList<Punishment>()),
				plugin.getUtility().invToBase64(player.getInventory()));
	}
	
	public boolean hasAccount(OfflinePlayer player)
	{
		return exist(tableNameII, "player_uuid", player.getUniqueId().toString());
	}
	
	public boolean hasAccount(int id)
	{
		return exist(tableNameII, "id", id);
	}
	
	public Object getDataII(OfflinePlayer player, String column)
	{
		return getData(tableNameII, "player_uuid", player.getUniqueId().toString(), column);
	}
	
	public Object getDataII(int id, String column)
	{
		return getData(tableNameII, "id", id, column);
	}
	
	public Integer getLastDataII()
	{
		return getId(tableNameII, "MAX");
	}
	
	public void updateDataII(OfflinePlayer player, Object value, String column)
	{
		updateData(tableNameII, "player_uuid", player.getUniqueId().toString(), value, column);
	}
	
	/*
	 * Tabelle III, Verbannte
	 */
	/**
	 * An expiration date of 0 bans for ever; a new ban of a banished player replaces the old one.
	 */
	public void createBanish(OfflinePlayer player, long expirationdate)
	{
		// player_uuid is the ban table's primary key, so the old row must go first or the insert
		// would fail.
		deleteData(player.getUniqueId().toString(), "player_uuid", tableNameIII);
		execute("INSERT INTO `"+tableNameIII+"` (player_uuid, player_name, expirationdate) VALUES (?, ?, ?)",
				player.getUniqueId().toString(), player.getName(), expirationdate);
	}
	
	public boolean isbanished(OfflinePlayer player)
	{
		return exist(tableNameIII, "player_uuid", player.getUniqueId().toString());
	}
	
	public Object getDataIII(String playerName, String column)
	{
		// Looks up by name, which is not unique in the table, so with two rows of one name only
		// the first found is read.
		return getData(tableNameIII, "player_name", playerName, column);
	}
	
	/*
	 * Tabelle IV, Statistik je Tag
	 */
	public boolean existAnalytics(String date)
	{
		return exist(tableNameIV, "analyticsdate", date);
	}
	
	public void createAnalytic(String date)
	{
		// Only the date is written; every counter column starts at its default of 0, and
		// updateDataIV for a date without a row changes nothing.
		execute("INSERT INTO `"+tableNameIV+"` (analyticsdate) VALUES (?)", date);
	}
	
	public Object getDataIV(String date, String column)
	{
		return getData(tableNameIV, "analyticsdate", date, column);
	}
	
	public void updateDataIV(String date, Object value, String column)
	{
		// Sets the column to value rather than adding to it, so raising a counter needs a
		// getDataIV read first.
		updateData(tableNameIV, "analyticsdate", date, value, column);
	}
}
