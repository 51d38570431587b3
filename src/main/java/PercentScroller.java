import com.nokia.mid.ui.DirectGraphics;

class PercentScroller extends TiledSprite {
    /**
     * Creates a new PercentScroller at the given position.
     * @param sheet   the glyph sheet containing tile graphics
     * @param posX    initial X position (fixed-point map coords)
     * @param posY    initial Y position (fixed-point map coords)
     * @param cols    number of tile columns
     * @param rows    number of tile rows
     * @param percent offset applied per input unit, as a percentage
     */
    public PercentScroller(GlyphSheet sheet, int posX, int posY, int cols, int rows, int percent) {
        // Speed and margin are zero, so the inherited update adds a step of 0. The X position is
        // set only by computePosition.
        super(sheet, posX, posY, cols, rows, 0, 0, 0, false);
        this.speedPercent = percent;
        this.baseX = posX;
    }

    /**
     * Sets the X position to the base X plus the given percentage of the input value.
     * @param elapsedMs the value the percentage is taken of
     * @param dt        ignored for this type
     * @return 0 (no horizontal velocity contribution for this type)
     */
    public int computePosition(int elapsedMs, int dt) {
        // Multiplying before dividing keeps precision. For example, percent 50 with input 3000
        // gives baseX + 1500. The division truncates toward zero, and a large product can overflow
        // int.
        this.x = this.baseX + (this.speedPercent * elapsedMs / 100);
        return 0;
    }

    /**
     * Draws the percent-scroller sprite.  Delegates to TiledSprite.draw with no changes.
     * @param g  the graphics surface to draw on
     * @param px horizontal pixel offset of the level viewport
     * @param py vertical pixel offset of the level viewport
     */
    public void draw(DirectGraphics g, int px, int py) {
        super.draw(g, px, py);
    }

    /** Offset expressed as a percentage of the input value. */
    int speedPercent;

    /** X position at construction (map coordinates). */
    int baseX;
}
