/*
 * Swing component painting one image at its top-left corner; setImage only stores it, and
 * adjustSize, which reads the image's size, needs a non-null image set first.
 */
package bridavel.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class PictureBox extends JComponent {
    private BufferedImage m_image;

    public BufferedImage getImage() {
        return m_image;
    }

    public void setImage(BufferedImage image) {
        m_image = image;
    }

    public void adjustSize() {
        setPreferredSize(new Dimension(m_image.getWidth(), m_image.getHeight()));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (m_image != null) {
            g.drawImage(m_image, 0, 0, null);
        }
    }
}
