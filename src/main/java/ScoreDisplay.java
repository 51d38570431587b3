import javax.microedition.lcdui.Graphics;

public class ScoreDisplay
{
  SpriteSheet digits;
  SpriteSheet label;
  
  public ScoreDisplay(SpriteSheet paramSpriteSheet1, SpriteSheet paramSpriteSheet2)
  {
    this.digits = paramSpriteSheet1;
    this.label = paramSpriteSheet2;
  }
  
  /**
   * Right-aligned: x is the right edge, and digits go leftward starting from the lowest. With
   * width 8, edge 100 and value 305: 5 at 92, 0 at 84, 3 at 76. Zero draws one 0; negatives draw
   * nothing.
   */
  public void drawNumber(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3)
  {
    int i = paramInt2 - this.digits.frameWidth;
    if (paramInt1 == 0) {
      this.digits.drawFrame(paramGraphics, i, paramInt3, 0, 0);
    }
    while (paramInt1 > 0)
    {
      int j = paramInt1 % 10;
      paramInt1 /= 10;
      
      this.digits.drawFrame(paramGraphics, i, paramInt3, j, 0);
      i -= this.digits.frameWidth;
    }
  }
  
  public void drawScore(Graphics paramGraphics, int paramInt)
  {
    if (paramInt < 0) {
      paramInt = 0;
    }
    int i = 5;
    this.label.drawFrame(paramGraphics, i, 5, 0, 0);
    i += this.label.frameWidth;
    
    // Frame 10 comes after the ten digit frames. The value is then drawn as a single frame index,
    // not split into digits.
    this.digits.drawFrame(paramGraphics, i, 5, 10, 0);
    i += this.digits.frameWidth;
    
    this.digits.drawFrame(paramGraphics, i, 5, paramInt, 0);
  }
}
