/*
 * Plays a sprite strip as a clock-driven animation. The constructor takes the frame count as the
 * loaded image's width divided by one frame's width. Both paint methods pick the frame from
 * System.currentTimeMillis and advance one frame every 200 ms without a per-instance timer, so
 * instances with the same frame count stay in step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Sprite {
   private byte frameCount = 1;

   public AnimatedSprite(int id) {
      super(id, 0);
      ImageSprite imageSprite;
      if ((imageSprite = ImageLoader.getImage(id)) == null) {
         return;
      }

      // Without an image the count stays 1, so painting always shows frame 0.
      this.frameCount = (byte)(imageSprite.image.getWidth() / this.getWidth());
   }

   // Draws the current animation frame into the four corners of the given area.
   public final void paintCorners(Graphics graphics, int x, int y, int width, int height) {
      int frame = (int)(System.currentTimeMillis() / 200L % (long)this.frameCount);
      int right = x + width - this.getWidth();
      int bottom = y + height - this.getHeight();
      this.paintFrame(graphics, x, y, frame, 0);
      this.paintFrame(graphics, right, y, frame, 2);
      this.paintFrame(graphics, x, bottom, frame, 1);
      this.paintFrame(graphics, right, bottom, frame, 3);
   }

   public final void paintAnimated(Graphics graphics, int x, int y) {
      this.paintFrame(graphics, x, y, (int)(System.currentTimeMillis() / 200L % (long)this.frameCount), 0);
   }
}
