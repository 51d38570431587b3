/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics): the members this game
 * calls. DirectUtils.getDirectGraphics gives the implementation.
 */
package com.nokia.mid.ui;

public interface DirectGraphics
{
	int FLIP_HORIZONTAL = 8192;
	int TYPE_USHORT_4444_ARGB = 4444;

	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
			int width, int height, int manipulation, int format);

	void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height,
			int format);
}
