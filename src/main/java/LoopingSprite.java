/*
 * A sprite that moves back and forth along x between origin and origin plus range, and can draw as
 * a horizontal strip of copies. Positions are in thousandths of a pixel, since draw divides them
 * by 1000. advance moves it each step and turns it at the ends, switching frameOffset with the
 * direction. draw steps the animation frame by wall-clock time and draws only the copies that fall
 * on screen. reset changes where the path starts.
 */
import javax.microedition.lcdui.Graphics;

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
  
  public LoopingSprite(SpriteSheet sheet, int x, int y, int speed, int range, int period, int copies, int startIndex)
  {
    super(sheet, x, y);
    // Widens sizeX by the number of copies so the extent covers the whole strip.
    this.sizeX *= copies;
    reset(x);
    this.startIndex = startIndex;
    this.frame2 = startIndex;
    this.posY = y;
    this.rate = speed;
    this.speed = speed;
    this.frameCount = copies;
    
    // A moving sprite (nonzero range) starts with offset 1, the offset advance pairs with forward
    // motion.
    this.frameOffset = (range != 0 ? 1 : 0);
    this.range = range;
    this.period = period;
    this.lastTime = System.currentTimeMillis();
  }
  
  public int advance(int step)
  {
    // Reaching the far end while moving forward turns it back with offset 0; reaching origin while
    // moving back turns it forward with offset 1.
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
    // With speed 60 and step 50, posX grows by 3; the clamps below pull any overshoot back into
    // origin to origin plus range.
    this.posX += step * this.speed / 1000;
    if (this.posX > this.origin + this.range) {
      this.posX = (this.origin + this.range);
    }
    if (this.posX < this.origin) {
      this.posX = this.origin;
    }
    return 0;
  }
  
  public void draw(Graphics g, int gx, int gy)
  {
    if (this.period > 0)
    {
      // Time builds up across draws, and the remainder is kept after a frame change: with period
      // 100 and 130 ms elapsed, one frame forward and 30 carried over.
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
      int screenX = (this.posX - gx) / 1000;
      int screenY = (this.posY - gy) / 1000;
      // Culls copies: with frame width 16 and screenX -40, drawing starts at copy 40/16 = 2, and
      // the end is capped at frameCount.
      int startCopy = -screenX / this.frame.frameWidth;
      
      int endCopy = (-screenX + GameScreen.width) / this.frame.frameWidth + 1;
      if (startCopy < 0) {
        startCopy = 0;
      }
      if (endCopy > this.frameCount) {
        endCopy = this.frameCount;
      }
      for (int copy = startCopy; copy < endCopy; copy++) {
        this.frame.drawFrame(g, screenX + copy * this.frame.frameWidth, screenY, this.frameIndex, this.frameOffset);
      }
    }
    else
    {
      super.draw(g, gx, gy);
    }
  }
  
  public void reset(int originX)
  {
    this.origin = originX;
    this.posX = originX;
  }
}
