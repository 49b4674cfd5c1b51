/*
 * Shows a window whose picture is a randomly chosen skin image with the current time drawn onto
 * it, refreshed when the minute changes. A Swing timer calls updateImage every 100 ms. updateImage
 * truncates the clock to the minute and reloads only when that minute is later than the last
 * successful one, or when forced from the popup menu. Each reload picks a random entry in the skin
 * directory and reads its settings from a setting.xml inside it or from the file itself, then has
 * StringRenderer2D draw the time text onto the image. m_lastCalendar carries the last rendered
 * minute between ticks.
 */
package bridavel.ui;

import bridavel.core.HtmlColorDecoder;
import bridavel.core.SkinSetting;
import bridavel.core.StringRenderer2D;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public class MainFrame extends JFrame {
    /**
     * Application defaults for the time font, colour, format, skin directory and source area size.
     */
    private static final ResourceBundle SETTING_RB = ResourceBundle.getBundle("BridaVel");
    /**
     * Localised texts keyed by this class's name: the title, the popup menu items and the about
     * dialog.
     */
    private static final ResourceBundle RB = ResourceBundle.getBundle(MainFrame.class.getName());

    private final Random m_random = new Random();
    /**
     * Absolute working directory; the skin directory path is resolved against it, so the launch
     * directory decides where skins are found.
     */
    private final File m_currentDir = new File(new File(".").getAbsolutePath());
    private final PictureBox m_mainPictureBox = new PictureBox();
    /**
     * Default time font; Integer.parseInt throws during construction if timeFontSize is not an
     * integer.
     */
    private final Font m_timeFont = new Font(
            SETTING_RB.getString("timeFontName"),
            Font.PLAIN,
            Integer.parseInt(SETTING_RB.getString("timeFontSize")));

    /**
     * When non-null, this text is drawn verbatim instead of the formatted clock, but redraws still
     * happen only on minute changes.
     */
    private String m_forcedTime;
    /**
     * Minute of the last successful render; it stays null until a render succeeds, so a failing
     * load is retried on every tick.
     */
    private Calendar m_lastCalendar;

    //------------------------------------------------------------------------------------------
    // コンストラクタ

    public MainFrame() {
        getContentPane().add(m_mainPictureBox);
        setTitle(RB.getString("title"));

        try {
            setIconImage(ImageIO.read(getClass().getResource("icon_main.png")));
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        // Polls ten times a second rather than once a minute, so a new minute is caught within
        // about 100 ms; updateImage discards ticks within the same minute.
        Timer updateTimer = new Timer(100, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateImage(false);
            }
        });
        updateTimer.start();

        final JPopupMenu popupMenu = new JPopupMenu();
        final Map<String, JMenuItem> menuItemMap = new HashMap<>();

        // Item names are comma-separated with optional spaces, e.g. "update, about, exit" yields
        // three items in that order.
        for (String menuItemName: RB.getString("popupMenu.items").split(",\\s*")) {
            JMenuItem menuItem = new JMenuItem(RB.getString("menuItem." + menuItemName + ".text"));
            menuItemMap.put(menuItemName, menuItem);
            popupMenu.add(menuItem);

            // The mnemonic is optional; a missing key is swallowed and the item simply has none.
            try {
                String mnemonic = RB.getString("menuItem." + menuItemName + ".mnemonic");
                menuItem.setMnemonic(KeyStroke.getKeyStroke(mnemonic).getKeyCode());
            } catch (MissingResourceException exception) {
            }
        }
        // The names update, about and exit must appear in popupMenu.items, otherwise get returns
        // null and construction fails here.
        menuItemMap.get("update").addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateImage(true);
            }
        });
        menuItemMap.get("about").addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                about();
            }
        });
        menuItemMap.get("exit").addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        });

        m_mainPictureBox.add(popupMenu);
        m_mainPictureBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent e) {
                if (isPopupTrigger(e)) {
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            private boolean isPopupTrigger(MouseEvent e) {
                // A right-button press or release also opens the menu, in addition to the
                // platform's own trigger, which some platforms report on press and others on
                // release.
                return e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3;
            }
        });
    }

    public String getForcedTime() {
        return m_forcedTime;
    }

    public void setForcedTime(String forcedTime) {
        m_forcedTime = forcedTime;
    }

    //------------------------------------------------------------------------------------------
    // ユーティリティ

    private void updateImage(boolean force) {
        // Zeroing seconds and milliseconds makes readings within one minute equal, so after() is
        // true only once a new minute begins.
        final Calendar newCalendar = Calendar.getInstance();
        newCalendar.set(Calendar.SECOND, 0);
        newCalendar.set(Calendar.MILLISECOND, 0);
        if (!force) {
            if ((m_lastCalendar != null) && (!newCalendar.after(m_lastCalendar))) {
                return;
            }
        }

        // Clearing first means a failed load leaves a blank picture instead of the previous skin.
        if (m_mainPictureBox.getImage() != null) {
            m_mainPictureBox.setImage(null);
        }

        try {
            File skinParentDirectory = new File(m_currentDir, SETTING_RB.getString("skinParentDirectoryPath"));
            File[] skinFiles = skinParentDirectory.listFiles();
            // Any entry counts as a skin, whether directory or file; an empty directory makes
            // nextInt(0) throw, which the catch below reports.
            File skinFile = skinFiles[m_random.nextInt(skinFiles.length)];

            SkinSetting setting = new SkinSetting();
            if (skinFile.isDirectory()) {
                setting.loadXml(new File(skinFile, "setting.xml"));
            } else {
                setting.loadEasySkin(skinFile);
            }

            // In easy skin mode the file is the image and only its left half is shown, e.g. an
            // 800x300 file gives a 400x300 picture.
            File srcImageFile = setting.isEasySkinMode() ? skinFile : new File(skinFile, setting.getImagePath());
            BufferedImage srcImage = ImageIO.read(srcImageFile);
            m_mainPictureBox.setImage(setting.isEasySkinMode()
                    ? srcImage.getSubimage(0, 0, srcImage.getWidth() / 2, srcImage.getHeight())
                    : srcImage);
            // The box takes the image size and pack() then fits the window to it, so the window
            // follows each skin's size.
            m_mainPictureBox.adjustSize();
            pack();

            StringRenderer2D renderer = new StringRenderer2D();

            // The skin font is used only when it names a font; a zero or negative skin size falls
            // back to the default font's size.
            final Font skinFont = (setting.getTimeAreaSetting().getFontName() != null) && (!setting.getTimeAreaSetting().getFontName().isEmpty())
                    ? new Font(
                            setting.getTimeAreaSetting().getFontName(),
                            Font.PLAIN,
                            (int)(setting.getTimeAreaSetting().getFontSize() <= 0 ? m_timeFont.getSize() : setting.getTimeAreaSetting().getFontSize()))
                    : null;

            renderer.setDestStringAreaVertices(setting.getTimeAreaSetting().getVertices());
            // Without a skin colour, the timeColor setting is decoded as an HTML colour.
            renderer.setStringColor(setting.getTimeAreaSetting().getColor() == null ? HtmlColorDecoder.decode(SETTING_RB.getString("timeColor")) : setting.getTimeAreaSetting().getColor());
            renderer.setSrcStringFont(skinFont == null ? m_timeFont : skinFont);
            // A null size takes the defaults outright; otherwise each non-positive axis is
            // replaced, e.g. skin (0, 40) with defaults (200, 50) gives (200, 40).
            renderer.setSrcStringAreaSize(getSize(
                    setting.getTimeAreaSetting().getSrcStringAreaSize(),
                    new Dimension(
                            Integer.parseInt(SETTING_RB.getString("timeSrcStringAreaWidth")),
                            Integer.parseInt(SETTING_RB.getString("timeSrcStringAreaHeight")))));
            // Draws straight into the image the picture box already holds, so the repaint below
            // shows the text.
            renderer.render(m_forcedTime == null ? new SimpleDateFormat(SETTING_RB.getString("timeFormat")).format(newCalendar.getTime()) : m_forcedTime, m_mainPictureBox.getImage());

            // Recorded only after rendering succeeds, so exceptions above leave the minute
            // unmarked.
            m_lastCalendar = newCalendar;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Repaints even after a failure so that the cleared picture is shown.
        m_mainPictureBox.repaint();
    }

    private void about() {
        // Reads the manifest from the classpath root; if none is found the dialog is not shown.
        InputStream in = getClass().getResourceAsStream("/META-INF/MANIFEST.MF");
        if (in != null) {
            try {
                try {
                    Manifest manifest = new Manifest(in);
                    Attributes mainAttributes = manifest.getMainAttributes();
                    String aboutString = MessageFormat.format(
                            RB.getString("aboutFormat"),
                            mainAttributes.getValue(Attributes.Name.SPECIFICATION_TITLE),
                            mainAttributes.getValue(Attributes.Name.SPECIFICATION_VERSION),
                            mainAttributes.getValue("copyright"));
                    JOptionPane.showMessageDialog(this, aboutString, RB.getString("aboutDialog.title"), JOptionPane.INFORMATION_MESSAGE);
                } finally {
                    in.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    private void exit() {
        // Posting a closing event instead of disposing lets the close operation set in main, exit
        // on close, take effect.
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Supplies default width and height per axis where the given size is null or not positive.
     */
    private Dimension getSize(Dimension size, Dimension defaultSize) {
        if (size == null) {
            return defaultSize;
        }
        return new Dimension(size.width > 0 ? size.width : defaultSize.width, size.height > 0 ? size.height : defaultSize.height);
    }

    //------------------------------------------------------------------------------------------
    // メイン操作

    public static void main(String[] args) {
        MainFrame mainFrame = new MainFrame();
        // The first argument, if given, is drawn as fixed time text instead of the clock.
        if (args.length > 0) {
            mainFrame.setForcedTime(args[0]);
        }
        mainFrame.setDefaultCloseOperation(EXIT_ON_CLOSE);
        mainFrame.setVisible(true);
    }

}
