package com.evsavo.logoquiztwo.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsavo.logoquiztwo.Game;
import com.evsavo.logoquiztwo.R;

/**
 * The home screen. Its buttons call the activity's handlers through android:onClick.
 */
public class HomeFragment extends Fragment {

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		// Read from preferences, as Game.init may still be loading the flag.
		v.findViewById(R.id.sound).setSelected(PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getBoolean(Game.KEY_SOUND, true));
		return v;
	}
}
