/*
 * Holds an image laid out as a row of equal-width frames. It draws one frame by clipping to that
 * frame's cell and shifting the image left. When visible is set and flags is 1, the cell used is
 * 2*frameCount - frame - 1: with frameCount 4 and frame 1, that is cell 6.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SpriteSheet
{
  protected Image image;
  
  public boolean visible;
  
  public int frameWidth;
 
  public int frameHeight;
  
  public int frameCount;
  
  public SpriteSheet(Image image, int frameCount)
  {
    this.visible = false;
    
    this.frameCount = frameCount;
    this.image = image;
    // Integer division, so any leftover columns beyond frameCount times frameWidth are never
    // shown.
    this.frameWidth = (image.getWidth() / frameCount);
    this.frameHeight = image.getHeight();
  }
  
  public void drawFrame(Graphics g, int x, int y, int frame, int flags)
  {
    g.setClip(x, y, this.frameWidth, this.frameHeight);
    g.clipRect(x, y, this.frameWidth, this.frameHeight);
    if ((this.visible) && (flags == 1)) {
      g.drawImage(this.image, x - (2 * this.frameCount - frame - 1) * this.frameWidth, y, 20);
    } else {
      g.drawImage(this.image, x - frame * this.frameWidth, y, 20);
    }
    // Widens the clip again to a 1000 by 1000 area after each frame.
    g.setClip(0, 0, 1000, 1000);
    g.clipRect(0, 0, 1000, 1000);
  }
  
  public static SpriteSheet fromBytes(byte[] data, int frameCount)
  {
    return new SpriteSheet(Image.createImage(data, 0, data.length), frameCount);
  }
}
