import com.nokia.mid.ui.DirectGraphics;

/**
 * Base for tile sheets. drawTile draws nothing here, so a subclass must supply the drawing. The
 * transform flags are handed over unchanged.
 */
abstract class GlyphSheet {
    /** Number of animation frames in the sheet. */
    public int scale;

    /** Width of a single tile in pixels. */
    public int tileWidth;

    /** Height of a single tile in pixels. */
    public int tileHeight;

    /**
     * Draws a single tile from the glyph sheet at the specified position.
     * @param g         the graphics surface to draw on
     * @param x         screen X position in pixels
     * @param y         screen Y position in pixels
     * @param frame     the index of the tile to draw
     * @param transform the DirectGraphics transform flags (e.g. 8192 for a horizontal flip)
     */
    public void drawTile(DirectGraphics g, int x, int y, int frame, int transform) {
    }
}
