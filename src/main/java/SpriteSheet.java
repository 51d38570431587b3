import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image strip of frameCount equal-width frames; frameWidth truncates, so any leftover pixels
 * on the right are never shown.
 */
class SpriteSheet
{
  protected Image image;
  
  public boolean visible;
  
  public int frameWidth;
 
  public int frameHeight;
  
  public int frameCount;
  
  public SpriteSheet(Image paramImage, int paramInt)
  {
    this.visible = false;
    
    this.frameCount = paramInt;
    this.image = paramImage;
    this.frameWidth = (paramImage.getWidth() / paramInt);
    this.frameHeight = paramImage.getHeight();
  }
  
  public void drawFrame(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Clip to one frame cell, then shift the strip left so the wanted frame lands at x. Anchor 20
    // is TOP | LEFT.
    paramGraphics.setClip(paramInt1, paramInt2, this.frameWidth, this.frameHeight);
    paramGraphics.clipRect(paramInt1, paramInt2, this.frameWidth, this.frameHeight);
    if ((this.visible) && (paramInt4 == 1)) {
      // Flag 1 on a visible sheet reverses the column: with 4 frames, index 1 gives column 6.
      paramGraphics.drawImage(this.image, paramInt1 - (2 * this.frameCount - paramInt3 - 1) * this.frameWidth, paramInt2, 20);
    } else {
      paramGraphics.drawImage(this.image, paramInt1 - paramInt3 * this.frameWidth, paramInt2, 20);
    }
    // Widen the clip again so later drawing is not cut to this cell.
    paramGraphics.setClip(0, 0, 1000, 1000);
    paramGraphics.clipRect(0, 0, 1000, 1000);
  }
  
  public static SpriteSheet fromBytes(byte[] paramArrayOfByte, int paramInt)
  {
    return new SpriteSheet(Image.createImage(paramArrayOfByte, 0, paramArrayOfByte.length), paramInt);
  }
}
