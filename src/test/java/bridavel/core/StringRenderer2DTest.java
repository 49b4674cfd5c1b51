/*
 * Checks StringRenderer2D against a Polygon of the same corners on a black 100x100 image. Every
 * pixel whose centre lies outside must stay black, and enough pixels inside must show the pure
 * string colour.
 */
package bridavel.core;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class StringRenderer2DTest {
    /**
     * White text on black: the string colour shows inside the corners and nothing changes outside.
     */
    private static void assertDrawnInside(int... corners) {
        Polygon area = new Polygon();
        Point2D[] vertices = new Point2D[4];
        for (int i = 0; i < 4; i++) {
            area.addPoint(corners[2 * i], corners[2 * i + 1]);
            vertices[i] = new Point2D.Double(corners[2 * i], corners[2 * i + 1]);
        }
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        StringRenderer2D renderer = new StringRenderer2D();
        renderer.setDestStringAreaVertices(vertices);
        renderer.setStringColor(Color.WHITE);
        renderer.setSrcStringFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        renderer.setSrcStringAreaSize(new Dimension(60, 40));
        renderer.render("8888", image);

        int stringColorPixels = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                // The alpha byte is masked off, since getRGB on an RGB image reports it as opaque.
                int rgb = image.getRGB(x, y) & 0xFFFFFF;
                // Pixel centres are tested, as the renderer samples at u + 0.5, v + 0.5.
                if (!area.contains(x + 0.5, y + 0.5)) {
                    assertEquals(0, rgb);
                } else if (rgb == 0xFFFFFF) {
                    stringColorPixels++;
                }
            }
        }
        // Antialiased edge pixels are allowed inside but not counted; more than 50 fully white
        // ones show the text itself arrived.
        assertTrue(stringColorPixels > 50);
    }

    @Test
    public void rendersIntoAnAxisAlignedAndATiltedArea() {
        assertDrawnInside(20, 30, 80, 30, 80, 70, 20, 70);
        assertDrawnInside(10, 20, 90, 5, 80, 95, 15, 70);
    }
}
