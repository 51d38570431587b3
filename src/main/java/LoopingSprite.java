import javax.microedition.lcdui.Graphics;

/**
 * Sweeps x back and forth between origin and origin + range, and can repeat its image frameCount
 * times side by side.
 */
class LoopingSprite
  extends Sprite
{
  public int speed;
  public int startIndex;
  protected int period;
  protected int elapsed = 0;
  protected long lastTime;
  protected int frameCount;
  public int range;
  protected int origin;
  public int rate;
  public int frame2;
  
  public LoopingSprite(SpriteSheet paramSpriteSheet, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    super(paramSpriteSheet, paramInt1, paramInt2);
    // Width covers all copies; frameCount here is the copy count, not the sheet's frame count.
    this.sizeX *= paramInt6;
    reset(paramInt1);
    this.startIndex = paramInt7;
    this.frame2 = paramInt7;
    this.posY = paramInt2;
    this.rate = paramInt3;
    this.speed = paramInt3;
    this.frameCount = paramInt6;
    
    // Passed as drawFrame's flag: 1 while moving toward origin + range, 0 on the way back.
    this.frameOffset = (paramInt4 != 0 ? 1 : 0);
    this.range = paramInt4;
    this.period = paramInt5;
    this.lastTime = System.currentTimeMillis();
  }
  
  public int advance(int paramInt)
  {
    if ((this.speed > 0) && (this.posX >= this.origin + this.range))
    {
      this.speed = (-1 * this.rate);
      
      this.frameOffset = 0;
    }
    if ((this.speed < 0) && (this.posX <= this.origin))
    {
      this.speed = this.rate;
      
      this.frameOffset = 1;
    }
    // Integer step: rate 50000 and a step of 20 move posX by 1000.
    this.posX += paramInt * this.speed / 1000;
    if (this.posX > this.origin + this.range) {
      this.posX = (this.origin + this.range);
    }
    if (this.posX < this.origin) {
      this.posX = this.origin;
    }
    return 0;
  }
  
  public void draw(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    // A period of 0 or less freezes the frame index.
    if (this.period > 0)
    {
      this.elapsed = ((int)(this.elapsed + (System.currentTimeMillis() - this.lastTime)));
      this.lastTime = System.currentTimeMillis();
      if (this.elapsed >= this.period)
      {
        this.frameIndex += 1;
        if (this.frameIndex > this.frame.frameCount - 1) {
          this.frameIndex = 0;
        }
        this.elapsed %= this.period;
      }
    }
    if (this.frameCount > 1)
    {
      // Converts to screen pixels. With x -50, frame width 20 and screen width 128, copies 2 to 8
      // are drawn; indices are clamped to 0 and frameCount.
      int i = (this.posX - paramInt1) / 1000;
      int j = (this.posY - paramInt2) / 1000;
      int k = -i / this.frame.frameWidth;
      
      int m = (-i + GameScreen.width) / this.frame.frameWidth + 1;
      if (k < 0) {
        k = 0;
      }
      if (m > this.frameCount) {
        m = this.frameCount;
      }
      for (int n = k; n < m; n++) {
        this.frame.drawFrame(paramGraphics, i + n * this.frame.frameWidth, j, this.frameIndex, this.frameOffset);
      }
    }
    else
    {
      super.draw(paramGraphics, paramInt1, paramInt2);
    }
  }
  
  /**
   * Moves the sweep start too, so the band follows the new x.
   */
  public void reset(int paramInt)
  {
    this.origin = paramInt;
    this.posX = paramInt;
  }
}
