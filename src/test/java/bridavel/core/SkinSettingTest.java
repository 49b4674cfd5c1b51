/*
 * Covers both loaders through files in a TemporaryFolder. loadXml is run with all attributes and
 * with none, and loadEasySkin with corners traced from single marked pixels and with nothing
 * marked.
 */
package bridavel.core;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SkinSettingTest {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private SkinSetting loadXml(String timeAreaAttributes) throws Exception {
        File file = m_folder.newFile();
        // Four vertices, the last fractional, so checking the fourth tests both document order and
        // decimal parsing.
        Files.writeString(file.toPath(), "<skin imagePath='a.png'><timeArea " + timeAreaAttributes + "><vertex x='1' y='2'/>"
                + "<vertex x='9' y='3'/><vertex x='8' y='7'/><vertex x='2' y='6.5'/></timeArea></skin>");
        SkinSetting setting = new SkinSetting();
        setting.loadXml(file);
        return setting;
    }

    private SkinSetting loadEasySkin(BufferedImage image) throws Exception {
        File file = m_folder.newFile();
        ImageIO.write(image, "png", file);
        SkinSetting setting = new SkinSetting();
        setting.loadEasySkin(file);
        return setting;
    }

    @Test
    public void loadXmlReadsEveryAttribute() throws Exception {
        // Mixed-case hex checks that the colour decoder accepts lowercase digits.
        SkinSetting setting = loadXml("fontName='Serif' fontSize='24.5' color='#FF80a0' srcStringAreaWidth='200' srcStringAreaHeight='50'");
        SkinSetting.TimeAreaSetting timeArea = setting.getTimeAreaSetting();
        assertFalse(setting.isEasySkinMode());
        assertEquals("a.png", setting.getImagePath());
        assertEquals("Serif", timeArea.getFontName());
        assertEquals(24.5f, timeArea.getFontSize(), 0);
        assertEquals(new Color(0xFF80A0), timeArea.getColor());
        assertEquals(new Dimension(200, 50), timeArea.getSrcStringAreaSize());
        assertEquals(new Point2D.Double(2, 6.5), timeArea.getVertices()[3]);
    }

    @Test
    public void loadXmlLeavesOptionalAttributesUnsetAndRejectsABadColor() throws Exception {
        SkinSetting.TimeAreaSetting timeArea = loadXml("").getTimeAreaSetting();
        assertNull(timeArea.getFontName());
        assertEquals(0, timeArea.getFontSize(), 0);
        assertNull(timeArea.getColor());
        // Missing width and height both read as 0, which equals an empty Dimension.
        assertEquals(new Dimension(), timeArea.getSrcStringAreaSize());
        // Five hex digits fail the #RRGGBB pattern.
        assertThrows(IllegalArgumentException.class, () -> loadXml("color='#12345'"));
    }

    @Test
    public void loadEasySkinTakesTheOuterCornersOfTheMarkedPixels() throws Exception {
        // The right half starts at x = 20; the marked pixel at (5, 19) lies in the shown half.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        // TYPE_INT_RGB starts black, so the background read at (20, 0) is 0 and the white pixels
        // count as marked.
        int[][] marked = {{5, 19}, {23, 2}, {35, 4}, {36, 15}, {22, 13}};
        for (int[] pixel : marked) {
            image.setRGB(pixel[0], pixel[1], 0xFFFFFF);
        }
        SkinSetting setting = loadEasySkin(image);
        assertTrue(setting.isEasySkinMode());
        // Relative to x = 20: (23,2) gives top-left (3,2); (35,4) becomes (15,4) and, one column
        // right, top-right (16,4); (36,15) gives bottom-right (17,16); (22,13) gives bottom-left
        // (2,14).
        assertArrayEquals(new Point2D[] {
                new Point2D.Double(3, 2), new Point2D.Double(16, 4), new Point2D.Double(17, 16), new Point2D.Double(2, 14)},
                setting.getTimeAreaSetting().getVertices());
        // Only (5, 19) stays, and it is in the left half, so the right half matches its black
        // top-left pixel throughout.
        for (int i = 1; i < marked.length; i++) {
            image.setRGB(marked[i][0], marked[i][1], 0);
        }
        assertThrows(IOException.class, () -> loadEasySkin(image));
    }
}
