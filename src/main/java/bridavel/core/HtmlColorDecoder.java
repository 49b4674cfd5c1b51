package bridavel.core;

import java.awt.Color;

public class HtmlColorDecoder {
    /**
     * Decodes an HTML colour of the form #RRGGBB.
     */
    public static Color decode(String html) {
        if (!html.matches("#[0-9A-Fa-f]{6}")) {
            throw new IllegalArgumentException("Not an HTML colour: " + html);
        }
        return new Color(Integer.parseInt(html.substring(1), 16));
    }
}
