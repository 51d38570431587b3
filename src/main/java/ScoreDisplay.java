import com.nokia.mid.ui.DirectGraphics;

public class ScoreDisplay
{
  GlyphSheet digits;
  GlyphSheet label;
  
  public ScoreDisplay(GlyphSheet paramSpriteSheet1, GlyphSheet paramSpriteSheet2)
  {
    this.digits = paramSpriteSheet1;
    this.label = paramSpriteSheet2;
  }
  
  /**
   * Right-aligned: x is the right edge, and digits go leftward starting from the lowest. With
   * width 8, edge 100 and value 305: 5 at 92, 0 at 84, 3 at 76. Zero draws one 0; negatives draw
   * nothing.
   */
  public void drawDigits(DirectGraphics paramGraphics, int paramInt1, int paramInt2, int paramInt3)
  {
    int i = paramInt2 - this.digits.tileWidth;
    if (paramInt1 == 0) {
      this.digits.drawTile(paramGraphics, i, paramInt3, 0, 0);
    }
    while (paramInt1 > 0)
    {
      int j = paramInt1 % 10;
      paramInt1 /= 10;
      
      this.digits.drawTile(paramGraphics, i, paramInt3, j, 0);
      i -= this.digits.tileWidth;
    }
  }
  
  public void drawScore(DirectGraphics paramGraphics, int paramInt)
  {
    if (paramInt < 0) {
      paramInt = 0;
    }
    int i = 5;
    this.label.drawTile(paramGraphics, i, 5, 0, 0);
    i += this.label.tileWidth;
    
    // Frame 10 comes after the ten digit frames. The value is then drawn as a single frame index,
    // not split into digits.
    this.digits.drawTile(paramGraphics, i, 5, 10, 0);
    i += this.digits.tileWidth;
    
    this.digits.drawTile(paramGraphics, i, 5, paramInt, 0);
  }
}
