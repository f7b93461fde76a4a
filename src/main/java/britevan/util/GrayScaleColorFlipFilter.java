package britevan.util;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.RGBImageFilter;

/**
 * RGB-Image filter to convert grays to its inverse grays.
 */
public class GrayScaleColorFlipFilter extends RGBImageFilter
{
  private boolean flipLightColors;
  private boolean flipGray;
  private Rectangle area;

  public GrayScaleColorFlipFilter(Rectangle r, boolean gray, boolean colors)
  {
    flipLightColors = colors;
    flipGray = gray;
    area = r;
  }

  @Override
  public int filterRGB(int x, int y, int rgb)
  {
    // Pixels outside the area, or matching no branch, pass through unchanged.
    int nv = rgb;
    // we test on x, y only when the mask rectangle has been assigned
    if (area == null || area.contains(x, y))
    {
      int r = (rgb & 0xff0000) >> 16;
      int g = (rgb & 0xff00) >> 8;
      int b = (rgb & 0xff);
      // flip gray
      if (flipGray && r == g && r == b && b == g)
      {
        // Only pure grays (r == g == b) are inverted; alpha is kept and each channel becomes 255
        // minus itself, so 0x40 becomes 0xBF.
        nv = rgb & 0xFF000000 |
            (((0xff - r) << 16) & 0xff0000) |
            (((0xff - g) << 8) & 0xff00) |
            (((0xff - b)) & 0xff);
      }
      else
      // only "light" colors above the threshold are changed
      if (flipLightColors & r > 160 && g > 160 && b > 160)
      {
        // we darken using Colors darker method; its alpha is dropped, so the pixel keeps its own
        nv = rgb & 0xFF000000 | ((new Color(rgb)).darker().getRGB() & 0xFFFFFF);
      }
      else
      // yellow becomes 0xff00ff (magenta)
      if (flipLightColors && r == 255 && g == 255 && b == 0)
      {
        // Exact yellow is only reached if the light-color branch did not match, since b == 0 fails
        // the "all above 160" test.
        nv = rgb & 0xFF000000 | 0xff00ff;
      }
    }
    return nv;
  }
}
