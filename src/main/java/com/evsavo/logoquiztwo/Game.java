/*
 * Keeps the quiz's shared state (sound flag, points, position, ad, like and rate flags, last
 * removed index) in the Application and mirrors it to the default SharedPreferences. onCreate must
 * run before init or any setter, because they all use mPreferences. init loads the stored values
 * on a background thread and reports through OnGameInitListener. Each setter changes the in-memory
 * field at once and commits on a new thread, so getters see the change before it is stored.
 * playSound builds a fresh MediaPlayer on a worker thread for each call.
 */
package com.evsavo.logoquiztwo;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

public class Game extends Application{
	/** Sound */
	boolean sound = true;

	MediaPlayer mp;
	/**
	 * Set only inside init's thread, and playSound relies on it being set by then.
	 */
	AudioManager audioManager;
	
	/** Points */
	int points;
	
	/** Preferences */
	SharedPreferences mPreferences;
	
	/**
	 * These keys are shared by init's reads and the setters' writes, so renaming one leaves values
	 * stored under the old key unread.
	 */
	public static String KEY_SOUND = "sound";
	public static String KEY_POINTS = "points";
	public static String KEY_NOADS = "no_ads";
	public static String KEY_LIKED = "liked";
	public static String KEY_RATED = "rated";
	public static String KEY_POS = "pos";
	public static String KEY_LAST_REMOVED = "last_removed";
	
	/**
	 * These defaults match the ones init passes to the getters. Points differ: the field starts at
	 * 0 but init defaults to 25.
	 */
	int pos = 0;
	int lastRemoved = -1;
	boolean noAds = false;
	boolean liked = false;
	boolean rated = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	/**
	 * Runs all reads on a new thread, and the listener is called from that thread rather than the
	 * caller's.
	 */
	public void init(final OnGameInitListener onGameInitListener) {

		new Thread(new Runnable() {
			
			public void run() {
				audioManager = (AudioManager) getSystemService(AUDIO_SERVICE); 

				sound = mPreferences.getBoolean(KEY_SOUND, true);
				points = mPreferences.getInt(KEY_POINTS, 25);
				pos = mPreferences.getInt(KEY_POS, 0);
				noAds = mPreferences.getBoolean(KEY_NOADS, false);
				rated = mPreferences.getBoolean(KEY_RATED, false);
				liked = mPreferences.getBoolean(KEY_LIKED, false);
				lastRemoved = mPreferences.getInt(KEY_LAST_REMOVED, -1);
				
				// Only points, noAds and pos are passed on. Sound, liked, rated and lastRemoved
				// are read through the getters.
				onGameInitListener.onGameinit(points, noAds, pos);
			}
		}).start();
		
	};

	public int getPos() {
		return pos;
	}

	public int getLastRemoved() {
		return lastRemoved;
	}
	
	public void setLastRemoved(int pLastRemoved) {
		this.lastRemoved = pLastRemoved;
		new Thread(new Runnable() {
			
			public void run() {
				SharedPreferences.Editor edit = mPreferences.edit();
				// Saves the field as read when the thread runs, as setPos does, where most other
				// setters save their argument.
				edit.putInt(KEY_LAST_REMOVED, lastRemoved);
				edit.commit();
			}
		}).start();
	}
	
	public void setPos(final int pPos) {
		this.pos = pPos;
		new Thread(new Runnable() {
			
			public void run() {
				// Saves the field under a lock, so the last commit holds the latest position.
				synchronized (Game.this) {
					SharedPreferences.Editor edit = mPreferences.edit();
					edit.putInt(KEY_POS, pos);
					edit.commit();
				}
			}
		}).start();
	}
	
	public boolean isSound() {
		return sound;
	}

	public void setSound(final boolean pSound) {
		this.sound = pSound;
		new Thread(new Runnable() {
			
			public void run() {
				SharedPreferences.Editor edit = mPreferences.edit();
				edit.putBoolean(KEY_SOUND, pSound);
				edit.commit();
			}
		}).start();
	}

	public boolean isNoAd() {
		return noAds;
	}

	public int getPoints() {
		return points;
	}
	
	public void setNoAd(final boolean pNoAd) {
		this.noAds = pNoAd;
		new Thread(new Runnable() {
			
			public void run() {
				SharedPreferences.Editor edit = mPreferences.edit();
				edit.putBoolean(KEY_NOADS, pNoAd);
				edit.commit();
			}
		}).start();
	}
	
	/**
	 * A negative amount subtracts: 25 plus -10 gives 15, and 15 is stored. A null listener means
	 * the value is only saved.
	 */
	public void addPoints(int _points, final OnGameInitListener onGameInitListener) {
		this.points += _points;
		new Thread(new Runnable() {
			
			public void run() {
				SharedPreferences.Editor edit = mPreferences.edit();
				edit.putInt(KEY_POINTS, points);
				edit.commit();
				// This report comes from the worker thread after the commit, carrying the total as
				// read at that moment.
				if(onGameInitListener != null) onGameInitListener.onGameinit(points, noAds, pos);
			}
		}).start();
	}
	
	public void setLiked(final boolean pValue) {
		liked = pValue;
		new Thread(new Runnable() {
			
			public void run() {
				SharedPreferences.Editor edit = mPreferences.edit();
				edit.putBoolean(KEY_LIKED, pValue);
				edit.commit();
			}
		}).start();
	}

	public void setRated(final boolean pValue) {
		rated = pValue;
		new Thread(new Runnable() {
			
			public void run() {
				SharedPreferences.Editor edit = mPreferences.edit();
				edit.putBoolean(KEY_RATED, pValue);
				edit.commit();
			}
		}).start();
	}
	
	public boolean isLiked() {
		return this.liked;
	}

	public boolean isRated() {
		return this.rated;
	}
	
	/**
	 * The id is a resource id passed to MediaPlayer.create. When sound is off, the method returns
	 * without starting a thread.
	 */
	public void playSound(final int id) {
		if(sound == false) return;
		
		new Thread(new Runnable() {
			
			public void run() {
				MediaPlayer mp = MediaPlayer.create(Game.this, id);
				
		        // The float cast makes the division fractional: a volume of 5 out of 15 gives
		        // about 0.33. Integer division would give 0 below the maximum.
		        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
		        		/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        
		        try {
					mp.setVolume(volume, volume);
			        
					// No reference to the player is kept, so releasing it when it completes is
					// what frees it.
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
			        mp.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
}
