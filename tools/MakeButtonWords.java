// Makes the placeholder art of the buttons that have no text: one solid shape (o circle, s square,
// r rounded square) in its colour with one word, black or white as reads best on it, as PNGs in
// drawable-xxhdpi (a side of 144 px is 48 dp). Not built; run from the project's root:
//     java tools/MakeButtonWords.java
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class MakeButtonWords {
    static final String[] ART = {
        "settings s 144 4FC3F7 Settings", "cancel o 144 EF5350 Close", "ham_bg o 144 D32F2F Remove",
        "ic_lock_idle_lock_highway o 192 ECEFF1 Unlock", "ic_lock_idle_lock o 192 26A69A Unlock",
        "lockscreen_action_icon o 144 66BB6A Action", "lockscreen_reply_icon o 144 42A5F5 Reply",
        "messaging_option_email o 96 FFA000 Mail", "messaging_option_call o 96 43A047 Call",
        "messaging_option_sms o 96 29B6F6 SMS", "messaging_option_map o 96 8E24AA Map",
        "messaging_option_trash r 96 E53935 Clear", "messaging_fab_clear_icon o 84 FFFFFF Clear",
        "calendar_fab_close o 96 FFFFFF Close", "calendar_fab_month o 96 FFFFFF Month",
        "play o 96 43A047 Play", "pause o 96 FFA000 Pause", "stop r 96 E53935 Stop",
        "forward o 96 1E88E5 Next", "rewind o 96 1E88E5 Prev",
        "circle_cancel o 96 E53935 Cancel", "circle_confirm o 96 43A047 OK",
        "ic_menu_allfree o 96 FFFFFF Clear", "ic_photo_black_24dp o 96 212121 Next",
        "ic_arrowback_white o 96 FFFFFF Next", "ic_check_white_24dp o 96 FFFFFF Clear",
        "ic_map o 96 2E7D32 Map", "uber_launcher o 96 212121 Ride",
        "ic_add_circle_24dp_grey o 96 9E9E9E Add", "todo_options o 120 607D8B Options",
    };

    public static void main(String[] args) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT,
                new File("/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf"));
        for (String line : ART) {
            String[] a = line.split(" ");
            int n = Integer.parseInt(a[2]);
            Color fill = new Color(Integer.parseInt(a[3], 16));
            BufferedImage image = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(fill);
            if (a[1].equals("o")) g.fillOval(0, 0, n, n);
            else if (a[1].equals("r")) g.fillRoundRect(0, 0, n, n, n / 4, n / 4);
            else g.fillRect(0, 0, n, n);
            // The word is 30% of the side high, or less so that it fills at most 80% of the width.
            float size = n * 0.3f;
            g.setFont(font.deriveFont(size));
            float width = g.getFontMetrics().stringWidth(a[4]);
            if (width > n * 0.8f) g.setFont(font.deriveFont(size * n * 0.8f / width));
            FontMetrics m = g.getFontMetrics();
            g.setColor(luminance(fill) > 0.18 ? Color.BLACK : Color.WHITE);
            g.drawString(a[4], (n - m.stringWidth(a[4])) / 2f, (n + m.getAscent() - m.getDescent()) / 2f);
            ImageIO.write(image, "png", new File("src/main/res/drawable-xxhdpi/" + a[0] + ".png"));
        }
    }

    static double luminance(Color c) {
        double l = 0;
        float[] k = {0.2126f, 0.7152f, 0.0722f};
        float[] rgb = c.getRGBColorComponents(null);
        for (int i = 0; i < 3; i++)
            l += k[i] * (rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4));
        return l;
    }
}
