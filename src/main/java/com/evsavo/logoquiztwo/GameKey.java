/*
 * Holds one letter key: its character, its TextView and its grid position. The constructor leaves
 * keyRow and keyCol unset.
 */
package com.evsavo.logoquiztwo;

import android.widget.TextView;

public class GameKey {
	public char character;
	public TextView view;
	public int row;
	public int column;
	public int keyRow;
	public int keyCol;
	
	public GameKey(int pRow, int pColumn, char pChar, TextView pView) { 
		row = pRow;
		character = pChar;
		column = pColumn;
		view = pView;
	}
}
