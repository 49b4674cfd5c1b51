/*
 * Renders text with a perspective warp. The string is drawn into an ARGB image of the source size,
 * and the corner pairs give a 3x3 map from destination pixels back to that image. Each destination
 * pixel is then sampled nearest-neighbour, and the result is drawn over destImage. All four
 * setters must be called before render, which reads their values without checks, and the vertex
 * array needs at least four points.
 */
package bridavel.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Draws a string centred in a source rectangle, mapped in perspective onto four corners (top-left,
 * top-right, bottom-right, bottom-left).
 */
public class StringRenderer2D {
    private Point2D[] m_destStringAreaVertices;
    private Color m_stringColor;
    private Font m_srcStringFont;
    private Dimension m_srcStringAreaSize;

    public void setDestStringAreaVertices(Point2D[] destStringAreaVertices) {
        m_destStringAreaVertices = destStringAreaVertices;
    }

    public void setStringColor(Color stringColor) {
        m_stringColor = stringColor;
    }

    public void setSrcStringFont(Font srcStringFont) {
        m_srcStringFont = srcStringFont;
    }

    public void setSrcStringAreaSize(Dimension srcStringAreaSize) {
        m_srcStringAreaSize = srcStringAreaSize;
    }

    public void render(String string, BufferedImage destImage) {
        int width = m_srcStringAreaSize.width;
        int height = m_srcStringAreaSize.height;
        BufferedImage srcImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = srcImage.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(m_srcStringFont);
        g.setColor(m_stringColor);
        FontMetrics metrics = g.getFontMetrics();
        // Centring uses integer halves: a 60-pixel area and an 80-pixel-wide string give x = -10,
        // clipping equally on both sides; the baseline puts the line box's middle at the area's
        // middle.
        g.drawString(string, (width - metrics.stringWidth(string)) / 2, (height - metrics.getHeight()) / 2 + metrics.getAscent());
        g.dispose();

        // The homography from destination (u, v) to source (x, y), fixed by the corner pairs.
        double[][] equations = new double[8][];
        for (int i = 0; i < 4; i++) {
            double u = m_destStringAreaVertices[i].getX();
            double v = m_destStringAreaVertices[i].getY();
            double x = (i == 1) || (i == 2) ? width : 0;
            double y = i >= 2 ? height : 0;
            // From x = (h0 u + h1 v + h2) / (h6 u + h7 v + 1) multiplied out, with h8 fixed at 1;
            // each row holds eight coefficients then the constant, the layout solve expects.
            equations[2 * i] = new double[] {u, v, 1, 0, 0, 0, -u * x, -v * x, x};
            equations[2 * i + 1] = new double[] {0, 0, 0, u, v, 1, -u * y, -v * y, y};
        }
        double[] h = solve(equations);

        // Only the quadrilateral's inside maps into the source rectangle.
        BufferedImage destStringImage = new BufferedImage(destImage.getWidth(), destImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int v = 0; v < destImage.getHeight(); v++) {
            for (int u = 0; u < destImage.getWidth(); u++) {
                // Sampled at the pixel centre; the integer cast below floors x and y because both
                // are non-negative there.
                double w = h[6] * (u + 0.5) + h[7] * (v + 0.5) + 1;
                double x = (h[0] * (u + 0.5) + h[1] * (v + 0.5) + h[2]) / w;
                double y = (h[3] * (u + 0.5) + h[4] * (v + 0.5) + h[5]) / w;
                if ((x >= 0) && (x < width) && (y >= 0) && (y < height)) {
                    destStringImage.setRGB(u, v, srcImage.getRGB((int)x, (int)y));
                }
            }
        }
        g = destImage.createGraphics();
        // The default source-over composite leaves destImage unchanged wherever destStringImage is
        // transparent, including where transparent source pixels were copied.
        g.drawImage(destStringImage, 0, 0, null);
        g.dispose();
    }

    // Gauss-Jordan elimination of rows of n coefficients and the constant.
    private static double[] solve(double[][] rows) {
        int n = rows.length;
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                // Partial pivoting: the row with the largest magnitude in this column is swapped
                // in.
                if (Math.abs(rows[row][col]) > Math.abs(rows[pivot][col])) {
                    pivot = row;
                }
            }
            double[] tmp = rows[col];
            rows[col] = rows[pivot];
            rows[pivot] = tmp;
            // Every other row, above as well as below, loses this column, leaving a diagonal
            // system; k starts at col because earlier columns are already zero in the pivot row.
            for (int row = 0; row < n; row++) {
                double factor = row == col ? 0 : rows[row][col] / rows[col][col];
                for (int k = col; k <= n; k++) {
                    rows[row][k] -= factor * rows[col][k];
                }
            }
        }
        double[] result = new double[n];
        for (int i = 0; i < n; i++) {
            // A zero pivot from a singular system yields infinite or NaN values here rather than
            // an exception.
            result[i] = rows[i][n] / rows[i][i];
        }
        return result;
    }
}
