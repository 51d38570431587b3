/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.FullCanvas): a Canvas in full-screen mode
 * with the soft key codes, and the number keys mapped to game actions as on the phone.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas()
	{
		setFullScreenMode(true);
	}

	public int getGameAction(int keyCode)
	{
		switch(keyCode)
		{
			case KEY_NUM2: return UP;
			case KEY_NUM4: return LEFT;
			case KEY_NUM6: return RIGHT;
			case KEY_NUM8: return DOWN;
			case KEY_NUM5: return FIRE;
		}
		return super.getGameAction(keyCode);
	}
}
