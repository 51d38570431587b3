import com.nokia.mid.ui.DirectGraphics;

public class ScoreDisplay
{
  GlyphSheet digits;
  GlyphSheet label;
  
  public ScoreDisplay(GlyphSheet digits, GlyphSheet label)
  {
    this.digits = digits;
    this.label = label;
  }
  
  /**
   * Right-aligned: right is the right edge, and digits go leftward starting from the lowest. With
   * width 8, edge 100 and value 305: 5 at 92, 0 at 84, 3 at 76. Zero draws one 0; negatives draw
   * nothing.
   */
  public void drawDigits(DirectGraphics g, int value, int right, int y)
  {
    int x = right - this.digits.tileWidth;
    if (value == 0) {
      this.digits.drawTile(g, x, y, 0, 0);
    }
    while (value > 0)
    {
      int digit = value % 10;
      value /= 10;
      
      this.digits.drawTile(g, x, y, digit, 0);
      x -= this.digits.tileWidth;
    }
  }
  
  public void drawScore(DirectGraphics g, int value)
  {
    if (value < 0) {
      value = 0;
    }
    int x = 5;
    this.label.drawTile(g, x, 5, 0, 0);
    x += this.label.tileWidth;
    
    // Frame 10 comes after the ten digit frames. The value is then drawn as a single frame index,
    // not split into digits.
    this.digits.drawTile(g, x, 5, 10, 0);
    x += this.digits.tileWidth;
    
    this.digits.drawTile(g, x, 5, value, 0);
  }
}
