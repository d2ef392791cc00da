/*
 * Names the four kinds of penalty a punishment can carry.
 */
package main.java.de.avankziar.punisher.enums;

public enum Penality
{
	Warn,
	Jail,
	TempBan,
	Ban;
}
