/*
 * Holds one punishment record: the target, the issuer's name, the penalty kind, a reason, two long
 * values named for the penalty date and statute of limitations, general and jail points, and the
 * isPunished flag. It also keeps two static registries. PunisherList is the global list of
 * records. PunishmentPerPlayerList caches per-player sublists that collectPunishmentPerPlayer
 * builds from PunisherList. addPunishmentPerPlayer only extends a sublist that already exists, so
 * collect must run for a player first.
 */
package main.java.de.avankziar.punisher.interfaces;

import java.util.ArrayList;
import java.util.HashMap;

import main.java.de.avankziar.punisher.enums.Penality;

import org.bukkit.OfflinePlayer;

public class Punishment 
{
	private OfflinePlayer offlinePlayer;
	/**
	 * Stored as plain text, not as a player reference.
	 */
	private String punisher;
	private Penality penality;
	private String reason;
	private long dateOfPenality;
	private long statuteOfLimitations;
	private int generalPoints;
	private int jailPoints;
	private boolean isPunished;
	public static ArrayList<Punishment> PunisherList = new ArrayList<Punishment>();
	/**
	 * Keyed by the OfflinePlayer object, while the lists inside are filled by UUID comparison.
	 */
	public static HashMap<OfflinePlayer, ArrayList<Punishment>> PunishmentPerPlayerList = new HashMap<OfflinePlayer, ArrayList<Punishment>>();
	public Punishment(OfflinePlayer offlinePlayer, String punisher, Penality penality, String reason,
			long dateOfPenality, long statuteOfLimitations, int generalPoints, int jailPoints, boolean isPunished)
	{
		setOfflinePlayer(offlinePlayer);
		setPunisher(punisher);
		setPenality(penality);
		setReason(reason);
		setDateOfPenality(dateOfPenality);
		setStatuteOfLimitations(statuteOfLimitations);
		setGeneralPoints(generalPoints);
		setJailPoints(jailPoints);
		setPunished(isPunished);
	}

	public OfflinePlayer getOfflinePlayer() {
		return offlinePlayer;
	}

	public void setOfflinePlayer(OfflinePlayer offlinePlayer) {
		this.offlinePlayer = offlinePlayer;
	}

	public String getPunisher() {
		return punisher;
	}

	public void setPunisher(String punisher) {
		this.punisher = punisher;
	}

	public Penality getPenality() {
		return penality;
	}

	public void setPenality(Penality penality) {
		this.penality = penality;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getDateOfPenality() {
		return dateOfPenality;
	}

	public void setDateOfPenality(long dateOfPenality) {
		this.dateOfPenality = dateOfPenality;
	}

	public long getStatuteOfLimitations() {
		return statuteOfLimitations;
	}

	public void setStatuteOfLimitations(long statuteOfLimitations) {
		this.statuteOfLimitations = statuteOfLimitations;
	}

	public int getGeneralPoints() {
		return generalPoints;
	}

	public void setGeneralPoints(int generalPoints) {
		this.generalPoints = generalPoints;
	}

	public int getJailPoints() {
		return jailPoints;
	}

	public void setJailPoints(int jailPoints) {
		this.jailPoints = jailPoints;
	}

	public boolean isPunished() {
		return isPunished;
	}

	public void setPunished(boolean isPunished) {
		this.isPunished = isPunished;
	}
	
	/**
	 * Duplicates are allowed. removePunishment removes one occurrence by equals, which this class
	 * does not override, so only the same object matches.
	 */
	public static void addPunishment(Punishment psh)
	{
		PunisherList.add(psh);
	}
	
	public static void removePunishment(Punishment psh)
	{
		PunisherList.remove(psh);
	}
	
	/**
	 * Rebuilds the player's list from scratch and replaces any earlier entry. A player with no
	 * records gets an empty list rather than no entry.
	 */
	public static void collectPunishmentPerPlayer(OfflinePlayer p)
	{
		ArrayList<Punishment> push = new ArrayList<Punishment>();
		for(Punishment psh : PunisherList)
		{
			// Matching by UUID finds records held under any OfflinePlayer instance for the same
			// player.
			if(p.getUniqueId().equals(psh.getOfflinePlayer().getUniqueId()))
			{
				push.add(psh);
			}
		}
		PunishmentPerPlayerList.put(p, push);
	}

	/**
	 * If collect has not run for p, the record is dropped without notice. The record is also not
	 * added to PunisherList here, so a later collect for p includes it only if it was added there
	 * separately.
	 */
	public static void addPunishmentPerPlayer(OfflinePlayer p, Punishment psh)
	{
		if(!PunishmentPerPlayerList.containsKey(p))
		{
			return;
		}
		ArrayList<Punishment> push = PunishmentPerPlayerList.get(p);
		push.add(psh);
		PunishmentPerPlayerList.replace(p, push);
	}
}
