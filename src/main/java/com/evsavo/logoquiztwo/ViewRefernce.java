package com.evsavo.logoquiztwo;

import android.widget.TextView;

/**
 * A keyboard key: its view, its letter and its column in the row.
 */
public class ViewRefernce {
	public TextView view;
	public char character;
	public int pos;
}
