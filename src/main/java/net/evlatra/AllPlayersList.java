/*
 * Exposes a flat player array through ITeam: the type argument is ignored, so every type sees the
 * same array, and there is no captain.
 */
package net.evlatra;

public class AllPlayersList implements ITeam {
    private Player[] mPlayers;

    public AllPlayersList(Player[] players) {
        mPlayers = players;
    }

    public void setData(Player[] players) {
        mPlayers = players;
    }

    @Override
    public Object getPlayer(Type type, int index) {
        return mPlayers[index];
    }

    @Override
    public int getCount(Type type) {
        return mPlayers.length;
    }

    @Override
    public Captain getCaptain() {
        return null;
    }
}
