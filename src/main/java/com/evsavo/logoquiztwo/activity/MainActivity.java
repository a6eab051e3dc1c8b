/*
 * Hosts the home and game screens, loads the question list, and runs a three-stage reminder chain
 * built on alarms. On a fresh start it adds the home fragment under the tag "home" and creates a
 * game fragment without adding it; after a recreation it finds both fragments by tag. Loader 1
 * delivers a DataLoader result into mQuestions and tells the game fragment. The reminder stage is
 * kept under "push" in the default SharedPreferences. Each creation reads the stage from the
 * launching intent, advances the stored stage and cancels pending reminders, and each destroy
 * schedules the next reminder for the stored stage. Layout click handlers play a sound and log a
 * Flurry event.
 */
package com.evsavo.logoquiztwo.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.evsavo.logoquiztwo.DataLoader;
import com.evsavo.logoquiztwo.Question;
import com.evsavo.logoquiztwo.R;
import com.evsavo.logoquiztwo.RemotePromotionDialog;
import com.evsavo.logoquiztwo.fragment.GameFragment;
import com.evsavo.logoquiztwo.fragment.HomeFragment;
import com.evsavo.logoquiztwo.receiver.FreePointsNotifier;
import com.evsavo.logoquiztwo.receiver.JoinFriendsFirst;
import com.evsavo.logoquiztwo.receiver.JoinFriendsWeekly;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

import java.util.List;

public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<Question>>{
	
	HomeFragment mHomeFragment;
	GameFragment mGameFragment;
	public List<Question> mQuestions;
	MoPubView mAdView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initLoader reuses an existing loader with id 1 across recreation, so onLoadFinished can
		// deliver the already loaded list without loading it again.
		getSupportLoaderManager().initLoader(1, null, this);
		
		// The game fragment is only created here; handlePlay adds it later. Adding home only on a
		// fresh start avoids a second copy, because the fragment manager restores its own
		// fragments.
		if(savedInstanceState == null){
			mHomeFragment = HomeFragment.newInstance();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, mHomeFragment,"home");
			ft.commit();
			mGameFragment = GameFragment.newInstance(getLayoutInflater());
		}else{
			// After recreation the restored fragments are looked up by the tags used in add and
			// replace, so the fields point at the live instances rather than new, unattached ones.
			Fragment game = getSupportFragmentManager().findFragmentByTag("game");
			if(game != null){
				mGameFragment = (GameFragment) game;
			}else{
				mGameFragment = GameFragment.newInstance(getLayoutInflater());
			}
			
			Fragment home = getSupportFragmentManager().findFragmentByTag("home");
			if(home != null){
				mHomeFragment = (HomeFragment) home;
			}else{
				mHomeFragment = HomeFragment.newInstance();
			}

		}
		// This must run on every creation. It reads the push stage from the launching intent and
		// clears the alarms that setAlarm scheduled. A recreation drops the stage first, as the
		// first creation has already acted on it.
		if(savedInstanceState != null) getIntent().removeExtra("push");
		cancelAllPendingAlarms();
		RemotePromotionDialog.init(this);
	}
	
	public void handlePlay(View v){
		getGame().playSound(R.raw.changing_screens);
		
		// On a fresh start this field was already set in onCreate, so a new instance is created
		// here only when it is null.
		if(mGameFragment == null)
			mGameFragment = GameFragment.newInstance(getLayoutInflater());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.animation_enter, R.anim.animation_leave, R.anim.animation_pop_enter, R.anim.animation_pop_exit);
		// Replacing the content puts the game screen in place of home, and the back-stack entry
		// makes Back return to the home fragment.
		ft.replace(android.R.id.content, mGameFragment,"game");
		ft.addToBackStack(null);
		ft.commit();
		FlurryAgent.logEvent("Home/Play");
	}

	@Override
	public void onGameinit(final int points,final boolean noAds,final int pos) {
		
		// The points update is posted to the UI thread, so callers on other threads can still
		// update the game fragment's views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGameFragment.onPointsUpdate(points, noAds, pos);
			}
		});
	}

	@Override
	public Loader<List<Question>> onCreateLoader(int id, Bundle args) {
		return new DataLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<List<Question>> loader, List<Question> data) {
		// The list is stored even when no game fragment exists, and the public field keeps it for
		// later readers.
		mQuestions = data;
		if(mGameFragment != null)
			mGameFragment.onLoadedFinish();
	}

	@Override
	public void onLoaderReset(Loader<List<Question>> loader) {
	}

	public void onShare(View v){
		getGame().playSound(R.raw.changing_screens);
		startActivity(createShareIntent());
		FlurryAgent.logEvent("Home/Share");
	}
	
	private Intent createShareIntent() {
		// The share text is the localized home message followed by the store link built from this
		// package name.
		String message = getString(R.string.share_message_home) + " https://play.google.com/store/apps/details?id=" + getPackageName();
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		// EXTRA_TEXT serves ordinary share targets, sms_body fills the message for SMS apps, and
		// the "name" and "link" extras reach only apps that read those keys.
		shareIntent.putExtra("name", message);
		shareIntent.putExtra("link", "https://play.google.com/store/apps/details?id=" + getPackageName());
		shareIntent.putExtra("sms_body", message);
		return shareIntent;
	}
	
	public void toggleSoundSettings(View v){
		FlurryAgent.logEvent("Home/Sound");
		// The view's selected state follows the sound setting. The sound is played only after
		// sound is turned back on, so the click is heard only when sound ends up enabled.
		if(getGame().isSound()){
			getGame().setSound(false);

			v.setSelected(false);
		}else{
			getGame().setSound(true);
			getGame().playSound(R.raw.changing_screens);
			v.setSelected(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		// This runs on every destroy, including one caused by a configuration change. The next
		// onCreate cancels these alarms again.
		setAlarm();
		super.onDestroy();
	}
	
	/**
	 * Schedules one reminder on a background thread for the stored stage. With no stored stage the
	 * default of 1 applies, so the first exit schedules the first reminder. Stages 1 and 2 fire
	 * after 86,400,000 ms, which is one day. Stage 3 fires after 604,800,000 ms, which is seven
	 * days and still fits in an int. Any other value schedules nothing.
	 */
	private void setAlarm(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				
				int pushCount = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt("push", 1);
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				if(pushCount == 1){
					Intent intent = new Intent(MainActivity.this, JoinFriendsFirst.class);
					// Request code 0 and the explicit receiver class must match the PendingIntents
					// built in cancelAllPendingAlarms, or those cancel calls would not find this
					// alarm.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, 0);
					long d = System.currentTimeMillis() + 24*60*60*1000;
					// RTC_WAKEUP fires at wall-clock time even if the device is asleep, and set
					// replaces any earlier alarm for an equal PendingIntent.
					am.set(AlarmManager.RTC_WAKEUP, d, pendingIntent);
				}else if(pushCount == 2){
					Intent intent = new Intent(MainActivity.this, FreePointsNotifier.class);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, 0);
					long d = System.currentTimeMillis() + 24*60*60*1000;
					am.set(AlarmManager.RTC_WAKEUP, d, pendingIntent);					
				}else if(pushCount == 3){
					Intent intent = new Intent(MainActivity.this, JoinFriendsWeekly.class);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, 0);
					long d = System.currentTimeMillis() + 7*24*60*60*1000;
					am.set(AlarmManager.RTC_WAKEUP, d, pendingIntent);						
				}
				
				return null;
			}
		}.execute();


		
	}
	
	private void cancelAllPendingAlarms(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				
				// The extra is absent on a normal launch or a recreation and gives 0, which leaves the
				// stage unchanged. A stage 1 click advances to 2. A stage 2 click grants 30 points and
				// advances to 3. Stage 3 is never advanced, so the weekly reminder repeats.
				int pushCount = getIntent().getIntExtra("push", 0);
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
				if(pushCount == 1){
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("push", 2);
					editor.commit();
					FlurryAgent.logEvent("Push 1 - Clicked - Join Friends");
				}else if(pushCount == 2){
					// The stored stage moves to 3 only after the points are added, so the reward
					// is tied to a click on the stage 2 notification.
					getGame().addPoints(30,MainActivity.this);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("push", 3);
					editor.commit();
					FlurryAgent.logEvent("Push 2 - Clicked - 30 Coins Gained");
				}else if(pushCount==3){
					FlurryAgent.logEvent("Push 3 - Clicked - Join Friends");
				}

				// All three receivers are cancelled whatever the stage, because the stage may have
				// changed since setAlarm ran and any one of them could be pending.
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(MainActivity.this, JoinFriendsFirst.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, 0);
				am.cancel(pendingIntent);
				Intent intent1 = new Intent(MainActivity.this, FreePointsNotifier.class);
				pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent1, 0);
				am.cancel(pendingIntent);
				Intent intent2 = new Intent(MainActivity.this, JoinFriendsWeekly.class);
				pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent2, 0);
				am.cancel(pendingIntent);
				return null;
			}
		}.execute();


		
	}
	
	public void handleMoreApps(View v){
		getGame().playSound(R.raw.changing_screens);
		FlurryAgent.logEvent("Home/More Apps");
		// Opens the more-apps link in an external viewer after the click sound and event.
		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://trxmob.com/trx/click.php?c=545&key=YOUR_TRACKING_KEY&c1=more_apps_LOGOQUIZ")));
	}
}
