/*
 * Fills one TimeAreaSetting, kept for the object's lifetime, from either a skin XML file or a
 * marked image. loadXml overwrites every field. loadEasySkin replaces only the vertices and the
 * mode flag, so font, colour and size keep what an earlier load left, or null and 0 on a new
 * object. The object getTimeAreaSetting returns is refilled in place, so its holders see every
 * later load.
 */
package bridavel.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SkinSetting {
    private final TimeAreaSetting m_timeAreaSetting = new TimeAreaSetting();
    private boolean m_easySkinMode;
    private String m_imagePath;

    public boolean isEasySkinMode() {
        return m_easySkinMode;
    }

    public String getImagePath() {
        return m_imagePath;
    }

    public TimeAreaSetting getTimeAreaSetting() {
        return m_timeAreaSetting;
    }

    public void loadXml(File file) throws Exception {
        Element skin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        // Only the first timeArea element is read, at any depth under the root; with none, item(0)
        // is null and the next attribute lookup throws NullPointerException.
        Element timeArea = (Element)skin.getElementsByTagName("timeArea").item(0);
        // Cleared because the same object may earlier have loaded an easy skin.
        m_easySkinMode = false;
        m_imagePath = skin.getAttribute("imagePath");
        m_timeAreaSetting.m_fontName = timeArea.hasAttribute("fontName") ? timeArea.getAttribute("fontName") : null;
        m_timeAreaSetting.m_fontSize = timeArea.hasAttribute("fontSize") ? Float.parseFloat(timeArea.getAttribute("fontSize")) : 0;
        // A value not of the form #RRGGBB, such as #12345, throws IllegalArgumentException part
        // way through, after the path and font fields are already replaced.
        m_timeAreaSetting.m_color = timeArea.hasAttribute("color") ? HtmlColorDecoder.decode(timeArea.getAttribute("color")) : null;
        // A side left out is 0, for which MainFrame takes the default.
        m_timeAreaSetting.m_srcStringAreaSize = new Dimension(intAttribute(timeArea, "srcStringAreaWidth"), intAttribute(timeArea, "srcStringAreaHeight"));

        // Every vertex element below timeArea counts, in document order, so the array length
        // follows the file and may be zero.
        NodeList vertexList = timeArea.getElementsByTagName("vertex");
        m_timeAreaSetting.m_vertices = new Point2D[vertexList.getLength()];
        for (int i = 0; i < m_timeAreaSetting.m_vertices.length; i++) {
            Element vertex = (Element)vertexList.item(i);
            m_timeAreaSetting.m_vertices[i] = new Point2D.Double(
                    Double.parseDouble(vertex.getAttribute("x")), Double.parseDouble(vertex.getAttribute("y")));
        }
    }

    /**
     * The right half marks the time area with the pixels that differ from its top-left pixel.
     */
    public void loadEasySkin(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        // For an odd width the middle column goes to the left half: a 41-pixel-wide image gives
        // width 20 and left 21.
        int width = image.getWidth() / 2;
        int left = image.getWidth() - width;
        int background = image.getRGB(left, 0);

        // Each corner, top-left to bottom-left, is the outer corner of the marked pixel with the
        // greatest signX * x + signY * y.
        int[][] signs = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        int[] scores = new int[4];
        Point2D[] vertices = new Point2D[4];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                boolean marked = image.getRGB(left + x, y) != background;
                for (int i = 0; (i < 4) && marked; i++) {
                    int score = signs[i][0] * x + signs[i][1] * y;
                    // The first marked pixel fills all four corners; on equal scores the earlier
                    // pixel in row-major order is kept.
                    if ((vertices[i] == null) || (score > scores[i])) {
                        scores[i] = score;
                        vertices[i] = new Point2D.Double(x + (signs[i][0] > 0 ? 1 : 0), y + (signs[i][1] > 0 ? 1 : 0));
                    }
                }
            }
        }
        // Any marked pixel sets all four corners at once, so checking the first is enough; the
        // fields stay unchanged when this throws.
        if (vertices[0] == null) {
            throw new IOException("No time area is marked in " + file);
        }
        m_easySkinMode = true;
        m_timeAreaSetting.m_vertices = vertices;
    }

    /**
     * A missing attribute gives 0; a present one that is not an integer throws
     * NumberFormatException.
     */
    private static int intAttribute(Element element, String name) {
        return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name)) : 0;
    }

    /**
     * Its fields are private but written directly by the enclosing class's loaders; outside code
     * only reads them.
     */
    public static class TimeAreaSetting {
        private String m_fontName;
        private float m_fontSize;
        private Color m_color;
        private Dimension m_srcStringAreaSize;
        private Point2D[] m_vertices;

        public String getFontName() {
            return m_fontName;
        }

        public float getFontSize() {
            return m_fontSize;
        }

        public Color getColor() {
            return m_color;
        }

        public Dimension getSrcStringAreaSize() {
            return m_srcStringAreaSize;
        }

        // Top-left, top-right, bottom-right, bottom-left.
        public Point2D[] getVertices() {
            return m_vertices;
        }
    }
}
