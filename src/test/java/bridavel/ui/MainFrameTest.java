/*
 * Drives MainFrame through its content pane's first component, a PictureBox, and that box's first
 * child, a popup menu. The tests use its items 0, 1 and 2 to update, open About and exit. Work on
 * Swing objects goes through the event thread with invokeLater or invokeAndWait.
 */
package bridavel.ui;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

// The sample skins are of one colour: any other is the drawn text.
public class MainFrameTest {
    private static PictureBox pictureBox(MainFrame frame) {
        return (PictureBox)frame.getContentPane().getComponent(0);
    }

    private static boolean drawsText(MainFrame frame) throws Exception {
        BufferedImage[] image = new BufferedImage[1];
        // Polls on the event thread every 50 ms, up to 100 times, until an image exists; once one
        // does, it is checked at once, and if none appears the pixel loop throws
        // NullPointerException.
        for (int i = 0; (i < 100) && (image[0] == null); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> image[0] = pictureBox(frame).getImage());
        }
        for (int y = 0; y < image[0].getHeight(); y++) {
            for (int x = 0; x < image[0].getWidth(); x++) {
                if (image[0].getRGB(x, y) != image[0].getRGB(0, 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void click(MainFrame frame, int index) {
        JMenuItem menuItem = (JMenuItem)((JPopupMenu)pictureBox(frame).getComponent(0)).getComponent(index);
        // invokeLater does not wait, so a dialog the click opens cannot block the test thread.
        SwingUtilities.invokeLater(() -> menuItem.doClick());
    }

    @Test
    public void startDrawsTheTimeIntoASkinSizedWindow() throws Exception {
        MainFrame frame = new MainFrame();
        assertTrue(drawsText(frame));
        BufferedImage image = pictureBox(frame).getImage();
        assertEquals(new Dimension(image.getWidth(), image.getHeight()), pictureBox(frame).getSize());
    }

    @Test
    public void argumentReplacesTheClock() throws Exception {
        MainFrame.main(new String[] {" "});
        MainFrame shown = null;
        // The last visible frame is taken, as frames made by other tests are listed too.
        for (Frame frame : Frame.getFrames()) {
            shown = frame.isVisible() ? (MainFrame)frame : shown;
        }
        assertFalse(drawsText(shown));
    }

    @Test
    public void updateDrawsAgainAtOnce() throws Exception {
        MainFrame frame = new MainFrame();
        assertTrue(drawsText(frame));
        // drawsText's first invokeAndWait runs after the queued click, and as an image already
        // exists it checks that image without further waiting, so the redraw must follow the click
        // at once.
        frame.setForcedTime(" ");
        click(frame, 0);
        assertFalse(drawsText(frame));
    }

    @Test
    public void aboutShowsTheTitleVersionAndCopyright() throws Exception {
        click(new MainFrame(), 1);
        JDialog dialog = null;
        for (int i = 0; (i < 100) && (dialog == null); i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                dialog = window.isShowing() && (window instanceof JDialog) ? (JDialog)window : dialog;
            }
        }
        // Disposed before the assertions so a failing check does not leave the dialog open.
        dialog.dispose();
        assertEquals("About", dialog.getTitle());
        assertEquals("BridaVel 1.0\nCopyright (c) the BridaVel authors", ((JOptionPane)dialog.getContentPane().getComponent(0)).getMessage());
    }

    @Test
    public void exitClosesTheWindow() throws Exception {
        MainFrame frame = new MainFrame();
        // In place of main's EXIT_ON_CLOSE, which would end the test run.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
        click(frame, 2);
        // An empty task flushes the event queue, so the queued click has run before the check.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(frame.isDisplayable());
    }
}
