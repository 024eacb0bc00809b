/*
 * Player role categories used to group players and to tag captains and trades.
 */
package net.evlatra;

public enum Type {
    BAT,
    BOWL,
    FIELD
}
