import com.nokia.mid.ui.DirectGraphics;

/**
 * Static tiled sprite whose x follows a reference value by a percentage.
 */
class ProportionalSprite
  extends TiledSprite
{
  int percent;
  int base;
  
  public ProportionalSprite(GlyphSheet paramSpriteSheet, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    super(paramSpriteSheet, paramInt1, paramInt2, paramInt3, paramInt4, 0, 0, 0, false);
    this.percent = paramInt5;
    this.base = paramInt1;
  }
  
  public int setPercentPosition(int paramInt1, int paramInt2)
  {
    // With base 0 and percent 50, an input of 8000 gives x 4000.
    this.x = (this.base + this.percent * paramInt1 / 100);
    return 0;
  }
  
  public void draw(DirectGraphics paramGraphics, int paramInt1, int paramInt2)
  {
    super.draw(paramGraphics, paramInt1, paramInt2);
  }
}
