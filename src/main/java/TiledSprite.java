/*
 * Draws a grid of copies of one glyph sheet, culled to the screen, and can move it on each update.
 * update first cycles the animation frame by time when the sheet's scale is above 1. It then moves
 * x, or y when vertical, by speed and turns at the ends of a span set by anchor and offsetLimit.
 * It returns the step it took.
 */
import com.nokia.mid.ui.DirectGraphics;

/**
 * Grid of columns by rows copies of one sheet. It swings around anchor along x, or along y when
 * vertical is set.
 */
class TiledSprite
  extends Sprite
{
  int columns;
  int rows;
  public int offsetLimit;
  public int speed;
  public int anchor;
  public int step;
  public boolean carrying = false;
  public boolean forward = true;
  public boolean vertical;
  private int accumulator;
  private int period;
  
  public TiledSprite(GlyphSheet sheet)
  {
    super(sheet);
  }
  
  public TiledSprite(GlyphSheet sheet, int x, int y, int columns, int rows, int speed, int offsetLimit, int period, boolean vertical)
  {
    super(sheet, x, y);
    
    this.period = period;
    this.speed = speed;
    this.offsetLimit = offsetLimit;
    if (vertical) {
      this.anchor = y;
    } else {
      this.anchor = x;
    }
    this.vertical = vertical;
    this.columns = columns;
    // Sizes are in thousandths of a pixel, like positions: 3 columns of 16-pixel tiles give 48000.
    this.widthFixed = (columns * sheet.tileWidth * 1000);
    
    this.rows = rows;
    this.heightFixed = (rows * sheet.tileHeight * 1000);
  }
  
  public int update(int milliseconds)
  {
    // scale is used as the frame count here: frame cycles from 0 to scale - 1, and with one frame
    // no timing is done.
    if (this.sheet.scale > 1)
    {
      this.accumulator += milliseconds;
      if (this.accumulator >= this.period)
      {
        this.frame += 1;
        this.accumulator %= this.period;
        if (this.frame >= this.sheet.scale) {
          this.frame = 0;
        }
      }
    }
    // speed is per 1000 ms: speed 2000 over 50 ms gives step 100. With speed 0 the step is 0 and
    // the direction checks are skipped.
    this.step = (milliseconds * this.speed / 1000);
    int position;
    if (this.vertical) {
      position = this.y;
    } else {
      position = this.x;
    }
    if (this.speed != 0) {
      if (this.forward)
      {
        // The span runs from anchor to anchor plus offsetLimit, whatever the limit's sign: a limit
        // of -5000 gives anchor - 5000 up to anchor.
        if (position + this.step > this.anchor + (this.offsetLimit < 0 ? 0 : this.offsetLimit))
        {
          this.forward = false;
          // Shorten the step to land exactly on the end. Anchor 10000, limit 5000, at 14000 with
          // step 2000: step becomes 1000 and direction flips.
          this.step = (this.anchor + (this.offsetLimit < 0 ? 0 : this.offsetLimit) - position);
        }
      }
      else
      {
        // Moving back uses the negated step; overshooting the low end lands exactly on it and
        // turns forward.
        this.step *= -1;
        if (position + this.step < this.anchor + (this.offsetLimit < 0 ? this.offsetLimit : 0))
        {
          this.forward = true;
          this.step = (this.anchor + (this.offsetLimit < 0 ? this.offsetLimit : 0) - position);
        }
      }
    }
    if (this.vertical) {
      this.y += this.step;
    } else {
      this.x += this.step;
    }
    return this.step;
  }
  
  public void draw(DirectGraphics g, int gx, int gy)
  {
    if ((this.rows > 1) || (this.columns > 1))
    {
      int tileWidth = this.sheet.tileWidth;
      int tileHeight = this.sheet.tileHeight;
      int screenX = (this.x - gx) / 1000;
      int screenY = (this.y - gy) / 1000;
      // Only tiles overlapping the screen are drawn; start and end indices are clamped to the
      // grid.
      int startColumn = -screenX / tileWidth;
      
      int endColumn = (-screenX + GameScreen.screenWidth) / tileWidth + 1;
      if (startColumn < 0) {
        startColumn = 0;
      }
      if (endColumn > this.columns) {
        endColumn = this.columns;
      }
      int startRow = -screenY / tileHeight;
      int endRow = (-screenY + GameScreen.screenHeight) / tileHeight + 1;
      if (startRow < 0) {
        startRow = 0;
      }
      if (endRow > this.rows) {
        endRow = this.rows;
      }
      // An invisible grid still runs the culling math but draws no tiles.
      if (this.visible) {
        for (int row = startRow; row < endRow; row++) {
          for (int column = startColumn; column < endColumn; column++) {
            this.sheet.drawTile(g, screenX + column * tileWidth, screenY + row * tileHeight, this.frame, this.transform);
          }
        }
      }
    }
    else
    {
      // A single tile falls back to the plain sprite draw.
      super.draw(g, gx, gy);
    }
  }
}
