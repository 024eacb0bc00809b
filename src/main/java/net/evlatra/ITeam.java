/*
 * Lets views ask a team for its captain and its players grouped by Type.
 */
package net.evlatra;

public interface ITeam {
	
	Captain getCaptain();
	int getCount(Type position);
	Object getPlayer(Type position, int playerNumber);

}
