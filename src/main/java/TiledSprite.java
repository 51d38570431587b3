import com.nokia.mid.ui.DirectGraphics;

/**
 * Grid of columns by rows copies of one sheet. It swings around anchor along x, or along y when
 * horizontal is set.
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
  public boolean finished = false;
  public boolean forward = true;
  public boolean horizontal;
  private int accumulator;
  private int period;
  
  public TiledSprite(GlyphSheet paramSpriteSheet)
  {
    super(paramSpriteSheet);
  }
  
  public TiledSprite(GlyphSheet paramSpriteSheet, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, boolean paramBoolean)
  {
    super(paramSpriteSheet, paramInt1, paramInt2);
    
    this.period = paramInt7;
    this.speed = paramInt5;
    this.offsetLimit = paramInt6;
    if (paramBoolean) {
      // anchor is the starting coordinate on the moving axis.
      this.anchor = paramInt2;
    } else {
      this.anchor = paramInt1;
    }
    this.horizontal = paramBoolean;
    this.columns = paramInt3;
    // Sizes use the same ×1000 units as positions, which draw divides by 1000.
    this.widthFixed = (paramInt3 * paramSpriteSheet.tileWidth * 1000);
    
    this.rows = paramInt4;
    this.heightFixed = (paramInt4 * paramSpriteSheet.tileHeight * 1000);
  }
  
  public int update(int paramInt)
  {
    if (this.sheet.scale > 1)
    {
      // Time accumulates per call; at most one frame advances per call, with the remainder kept.
      this.accumulator += paramInt;
      if (this.accumulator >= this.period)
      {
        this.frame += 1;
        this.accumulator %= this.period;
        if (this.frame >= this.sheet.scale) {
          this.frame = 0;
        }
      }
    }
    this.step = (paramInt * this.speed / 1000);
    int i;
    if (this.horizontal) {
      i = this.y;
    } else {
      i = this.x;
    }
    if (this.speed != 0) {
      if (this.forward)
      {
        // offsetLimit picks the side of anchor: positive swings from anchor to anchor + limit,
        // negative from anchor + limit to anchor.
        if (i + this.step > this.anchor + (this.offsetLimit < 0 ? 0 : this.offsetLimit))
        {
          this.forward = false;
          // Shorten the step to land exactly on the end. Anchor 10000, limit 5000, at 14000 with
          // step 2000: step becomes 1000 and direction flips.
          this.step = (this.anchor + (this.offsetLimit < 0 ? 0 : this.offsetLimit) - i);
        }
      }
      else
      {
        this.step *= -1;
        if (i + this.step < this.anchor + (this.offsetLimit < 0 ? this.offsetLimit : 0))
        {
          this.forward = true;
          this.step = (this.anchor + (this.offsetLimit < 0 ? this.offsetLimit : 0) - i);
        }
      }
    }
    if (this.horizontal) {
      this.y += this.step;
    } else {
      this.x += this.step;
    }
    // The distance actually moved this step; 0 when speed is 0.
    return this.step;
  }
  
  public void draw(DirectGraphics paramGraphics, int paramInt1, int paramInt2)
  {
    if ((this.rows > 1) || (this.columns > 1))
    {
      int i = this.sheet.tileWidth;
      int j = this.sheet.tileHeight;
      int k = (this.x - paramInt1) / 1000;
      int m = (this.y - paramInt2) / 1000;
      // Only columns and rows overlapping the screen are drawn; first indices are clamped to 0,
      // last ones to the grid size.
      int n = -k / i;
      
      int i1 = (-k + GameScreen.screenWidth) / i + 1;
      if (n < 0) {
        n = 0;
      }
      if (i1 > this.columns) {
        i1 = this.columns;
      }
      int i2 = -m / j;
      int i3 = (-m + GameScreen.screenHeight) / j + 1;
      if (i2 < 0) {
        i2 = 0;
      }
      if (i3 > this.rows) {
        i3 = this.rows;
      }
      // The grid is drawn only while visible is set.
      if (this.visible) {
        for (int i4 = i2; i4 < i3; i4++) {
          for (int i5 = n; i5 < i1; i5++) {
            this.sheet.drawTile(paramGraphics, k + i5 * i, m + i4 * j, this.frame, this.frameIndex);
          }
        }
      }
    }
    else
    {
      super.draw(paramGraphics, paramInt1, paramInt2);
    }
  }
}
