/*
 * Keeps one shared, lazily created instance that maps round numbers to their matchup lists, filled
 * by setMatchupsForRound and read by getMatchupsForRound.
 */
package net.evlatra.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchupsCache {
	
	private static MatchupsCache sCache;
	
	private Map<Integer, List<Matchup>> mMatchups;
	
	public static MatchupsCache get() {
		if (sCache == null) {
			sCache = new MatchupsCache();
		}
		return sCache;
	}

	private MatchupsCache() {
		mMatchups = new HashMap<Integer, List<Matchup>>();
	}
	
	public void setMatchupsForRound(int round, List<Matchup> matchups) {
		mMatchups.put(round, matchups);
	}
	
	public List<Matchup> getMatchupsForRound(int round) {
		// An unknown round returns a new empty list that is not stored, so adding to it changes
		// nothing in the cache.
		if (!mMatchups.containsKey(round)) {
			return new ArrayList<Matchup>();
		}
		return mMatchups.get(round);
	}
}
