/*
 * A tiled sprite that does not move by itself; its x is set to its starting x plus a percentage of
 * a reference x, so it follows another position at a fraction of its rate.
 */
import com.nokia.mid.ui.DirectGraphics;

class ProportionalSprite
  extends TiledSprite
{
  int percent;
  int base;
  
  public ProportionalSprite(GlyphSheet sheet, int x, int y, int columns, int rows, int percent)
  {
    super(sheet, x, y, columns, rows, 0, 0, 0, false);
    this.percent = percent;
    this.base = x;
  }
  
  public int setPercentPosition(int referenceX, int referenceY)
  {
    // With base 0 and percent 50, an input of 8000 gives x 4000.
    this.x = (this.base + this.percent * referenceX / 100);
    return 0;
  }
  
  public void draw(DirectGraphics g, int gx, int gy)
  {
    super.draw(g, gx, gy);
  }
}
