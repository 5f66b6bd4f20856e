// Stand-in for Play Games Services (not served by Maven Central): see PlayGames.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unlocks and steps are only counted in this object and never sent to Play Games, and isUnlocked
 * and getSteps have no counterpart in that library.
 */
public class AchievementsClient {
	private final Set<String> unlocked = new HashSet<>();
	private final Map<String, Integer> steps = new HashMap<>();

	AchievementsClient() {
	}

	public Task<Intent> getAchievementsIntent() {
		return Task.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
	}

	public synchronized void unlock(String id) {
		unlocked.add(id);
	}

	public synchronized void increment(String id, int numSteps) {
		steps.merge(id, numSteps, Integer::sum);
	}

	public synchronized boolean isUnlocked(String id) {
		return unlocked.contains(id);
	}

	public synchronized int getSteps(String id) {
		return steps.getOrDefault(id, 0);
	}
}
