/*
 * A sprite animation that plays only after start. It advances one frame per duration of wall-clock
 * time, measured in draw, and stops drawing once the set number of passes through the sheet's
 * scale frames is done.
 */
import com.nokia.mid.ui.DirectGraphics;

class TimedAnimation
  extends Sprite
{
  protected int duration;
  protected int elapsed = 0;
  protected long lastTime;
  protected boolean running = false;
  protected int repeats;
  
  public TimedAnimation(GlyphSheet sheet, int x, int y, int duration)
  {
    super(sheet, x, y);
    this.duration = duration;
    this.lastTime = System.currentTimeMillis();
  }
  
  /**
   * Resets the frame only; elapsed and lastTime keep their values.
   */
  public void start(int repeats)
  {
    this.frame = 0;
    this.running = true;
    this.repeats = repeats;
  }
  
  public void draw(DirectGraphics g, int gx, int gy)
  {
    if (this.running)
    {
      this.elapsed = ((int)(this.elapsed + (System.currentTimeMillis() - this.lastTime)));
      this.lastTime = System.currentTimeMillis();
      if (this.elapsed >= this.duration)
      {
        this.frame += 1;
        this.elapsed %= this.duration;
        if (this.frame >= this.sheet.scale) {
          // repeats 1 ends the run. A larger count goes back to frame 0 and counts down, so
          // repeats 3 plays the frames three times. A count of zero or less never reaches 1, so it
          // loops without end.
          if (this.repeats == 1) {
            this.running = false;
          } else {
            this.frame = 0;
            this.repeats -= 1;
          }
        }
      }
      // Checked again so the draw that ends the last pass shows nothing.
      if (this.running) {
        super.draw(g, gx, gy);
      }
    }
  }
}
