/**
 * A sprite that bounces vertically between bound and bound minus range. It rises at speed, falls
 * back, and lands five times; after the fifth landing it rests on bound until 2000 step units have
 * passed, then starts a new set of five bounces. y is clamped to the span on every step.
 */
class Swinger
  extends Sprite
{
  public int direction;
  
  public int range;
  
  protected int bound;
  
  public int speed;
  
  protected int bounces;
  
  protected int elapsed;
  
  public Swinger(GlyphSheet sheet)
  {
    super(sheet);
    this.speed = 130000;
    this.direction = this.speed;
    this.bounces = 5;
  }
  
  public Swinger(GlyphSheet sheet, int x, int bound, int speed, int range)
  {
    super(sheet);
    setBound(bound);
    this.x = x;
    this.speed = speed;
    this.direction = (-1 * speed);
    this.range = range;
    this.bounces = 5;
  }
  
  public int advance(int step)
  {
    // Each turn checks the current direction, so a y held at an end by the clamp flips only once.
    if ((this.direction < 0) && (this.y <= this.bound - this.range)) {
      this.direction = this.speed;
    }
    if ((this.direction > 0) && (this.y >= this.bound)) {
      // bounces counts down 5, 4, 3, 2 on the first four landings; only the landing with 1 left
      // comes to rest.
      if (this.bounces == 1)
      {
        this.y = this.bound;
        this.direction = 0;
        this.elapsed = 0;
      }
      else
      {
        this.direction = (-1 * this.speed);
        this.bounces -= 1;
      }
    }
    if (this.direction == 0)
    {
      this.elapsed += step;
      if (this.elapsed >= 2000)
      {
        this.bounces = 5;
        this.direction = (-1 * this.speed);
      }
    }
    // Integer step: speed 130000 and a step of 20 move y by 2600.
    this.y += step * this.direction / 1000;
    if (this.y < this.bound - this.range) {
      this.y = (this.bound - this.range);
    }
    if (this.y > this.bound) {
      this.y = this.bound;
    }
    return 0;
  }
  
  /**
   * Also puts y on the new bound, so the sprite restarts from its resting height.
   */
  public void setBound(int bound)
  {
    this.bound = bound;
    this.y = this.bound;
  }
}
