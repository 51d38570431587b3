/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectUtils): mutable images made from
 * PNG bytes, and DirectGraphics that converts 4444 ARGB pixels and draws them with Graphics.drawRGB.
 */
package com.nokia.mid.ui;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;

public class DirectUtils
{
	// The emulator's mutable images are opaque, so the decoded PNG's alpha is kept here per image.
	private static final Map alphas = new WeakHashMap();

	public static Image createImage(byte[] data, int offset, int length)
	{
		Image decoded = Image.createImage(data, offset, length);
		int w = decoded.getWidth();
		int h = decoded.getHeight();
		int[] argb = new int[w * h];
		decoded.getRGB(argb, 0, w, 0, 0, w, h);
		Image image = Image.createImage(w, h);
		image.getGraphics().drawImage(decoded, 0, 0, Graphics.TOP | Graphics.LEFT);
		alphas.put(image, argb);
		return image;
	}

	public static DirectGraphics getDirectGraphics(Graphics g)
	{
		return new Direct(g);
	}

	private static class Direct implements DirectGraphics
	{
		private final Graphics g;

		Direct(Graphics g)
		{
			this.g = g;
		}

		public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x,
				int y, int width, int height, int manipulation, int format)
		{
			boolean flip = (manipulation & FLIP_HORIZONTAL) != 0;
			// Only the part inside the clip is handed on: the emulator's drawRGB does not clip.
			int left = Math.max(x, g.getClipX());
			int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
			int top = Math.max(y, g.getClipY());
			int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
			if(left >= right) return;
			int[] row = new int[right - left];
			for(int sy = top; sy < bottom; sy++)
			{
				for(int sx = left; sx < right; sx++)
				{
					int col = flip ? width - 1 - (sx - x) : sx - x;
					int p = pixels[offset + (sy - y) * scanlength + col] & 0xffff;
					int a = transparency ? (p >> 12) * 0x11 : 0xff;
					row[sx - left] = a << 24 | ((p >> 8) & 0xf) * 0x110000 | ((p >> 4) & 0xf) * 0x1100
							| (p & 0xf) * 0x11;
				}
				// Fully transparent pixels are left out, so what lies under them stays.
				for(int start = 0; start < row.length; )
				{
					int end = start;
					while(end < row.length && (row[end] >>> 24) != 0) end++;
					if(end > start) g.drawRGB(row, start, row.length, left + start, sy, end - start, 1, transparency);
					start = end + 1;
				}
			}
		}

		public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width,
				int height, int format)
		{
			Image image = ((DisplayGraphics)g).getImage();
			int[] argb = new int[width * height];
			image.getRGB(argb, 0, width, x, y, width, height);
			int[] alpha = (int[])alphas.get(image);
			int stride = image.getWidth();
			for(int j = 0; j < height; j++)
			{
				for(int i = 0; i < width; i++)
				{
					int p = argb[j * width + i];
					if(alpha != null) p = (p & 0xffffff) | (alpha[(y + j) * stride + x + i] & 0xff000000);
					pixels[offset + j * scanlength + i] = (short)((p >>> 28) << 12 | ((p >> 20) & 0xf) << 8
							| ((p >> 12) & 0xf) << 4 | ((p >> 4) & 0xf));
				}
			}
		}
	}
}
