import com.nokia.mid.ui.DirectGraphics;

class OscillatingSprite extends Sprite {
    protected int elapsed = 0;
    protected int period;

    /** Hits still needed to break it. */
    public int hitsLeft;

    /** Number of copies drawn side by side horizontally. */
    protected int copies;

    /** Current horizontal velocity in fixed-point units/second. */
    public int velocity;

    /** Speed in fixed-point units/second applied while moving. */
    public int speed;

    /** Origin X position (fixed-point), the lower bound of the movement. */
    protected int origin;

    /** Hits it takes to break it. */
    public int hits;

    /** Total oscillation range in fixed-point units from origin to max. */
    public int range;

    /**
     * Creates a new OscillatingSprite.
     * @param sheet  the glyph sheet containing tile graphics
     * @param x      initial X position (fixed-point)
     * @param y      initial Y position (fixed-point)
     * @param speed  horizontal speed in fixed-point units/second
     * @param range  oscillation range in fixed-point units
     * @param period animation frame duration in milliseconds
     * @param copies number of horizontal tile copies to draw
     * @param hits   hits it takes to break it
     */
    public OscillatingSprite(GlyphSheet sheet, int x, int y, int speed, int range, int period, int copies, int hits) {
        super(sheet, x, y);
        // Widens the bounds to cover all copies side by side.
        this.widthFixed *= copies;
        // setOrigin also sets x, so the sprite starts at the lower bound.
        this.setOrigin(x);
        this.hitsLeft = hits;
        this.hits = hits;
        this.y = y;
        this.velocity = this.speed = speed;
        this.copies = copies;
        // It starts moving in the positive direction, drawn flipped.
        this.transform = DirectGraphics.FLIP_HORIZONTAL;
        this.range = range;
        this.period = period;
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * Updates horizontal position by bouncing between origin and origin+range.
     * Also flips the draw transform at the boundaries.
     * @param dtMs elapsed time in milliseconds
     * @return 0 (no pixel delta accumulated)
     */
    public int update(int dtMs) {
        // Reverses only when moving toward the bound it has reached. A sprite clamped at a bound
        // therefore flips once, not on every update.
        if (this.velocity > 0 && this.x >= this.origin + this.range) {
            this.velocity = -1 * this.speed;
            this.transform = 0;
        }
        if (this.velocity < 0 && this.x <= this.origin) {
            this.velocity = this.speed;
            this.transform = DirectGraphics.FLIP_HORIZONTAL;
        }
        // Velocity is per second, so for example 2000 with dtMs 50 adds 100. When velocity times
        // dtMs is below 1000 in magnitude, the move truncates to 0.
        this.x += this.velocity * dtMs / 1000;
        // Clamps any overshoot so x stays within origin to origin + range. The direction flips on
        // the next update.
        if (this.x > this.origin + this.range) {
            this.x = this.origin + this.range;
        }
        if (this.x < this.origin) {
            this.x = this.origin;
        }
        return 0;
    }

    /**
     * Draws the oscillating sprite, advancing animation and optionally rendering
     * a horizontal row of copies.
     * @param g  the graphics surface to draw on
     * @param px horizontal pixel offset of the level viewport
     * @param py vertical pixel offset of the level viewport
     */
    public void draw(DirectGraphics g, int px, int py) {
        // A period of 0 or less turns off frame animation, which also avoids a modulo by zero.
        if (this.period > 0) {
            this.elapsed += (int)(System.currentTimeMillis() - this.lastTime);
            this.lastTime = System.currentTimeMillis();
            if (this.elapsed >= this.period) {
                this.frame++;
                if (this.frame > this.sheet.scale - 1) {
                    this.frame = 0;
                }
                this.elapsed %= this.period;
            }
        }
        if (this.copies > 1) {
            // Converts fixed-point to pixels. For example, x 25000 and px 5000 give 20.
            int screenX = (this.x - px) / 1000;
            int screenY = (this.y - py) / 1000;
            // Draws only the copies overlapping the visible strip. The column range is clamped to
            // 0 through copies.
            int startCol = -screenX / this.sheet.tileWidth;
            int endCol = (-screenX + GameScreen.screenWidth) / this.sheet.tileWidth + 1;
            if (startCol < 0) {
                startCol = 0;
            }
            if (endCol > this.copies) {
                endCol = this.copies;
            }
            for (int c = startCol; c < endCol; c++) {
                this.sheet.drawTile(g, screenX + c * this.sheet.tileWidth, screenY, this.frame, this.transform);
            }
        } else {
            super.draw(g, px, py);
        }
    }

    /**
     * Sets a new oscillation origin and repositions x to it.
     * @param ox new origin X in fixed-point map coordinates
     */
    public void setOrigin(int ox) {
        this.origin = ox;
        this.x = this.origin;
    }

    /** Timestamp of the previous draw call. */
    protected long lastTime;
}
