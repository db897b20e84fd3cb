package torbenex;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The no-video OCR on snapshots that the test draws: only text inside the box at (180, 250),
 * 350 by 100 pixels, counts.
 */
public class Image2textTest {
    // Writes a 704 by 576 snapshot with NO VIDEO drawn with its baseline at (x, y).
    static String snapshot(String name, int x, int y) throws Exception {
        BufferedImage image = new BufferedImage(704, 576, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 704, 576);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
        g.drawString("NO VIDEO", x, y);
        g.dispose();
        ImageIO.write(image, "jpg", new File(name));
        return name;
    }

    @Test
    public void noVideoCountsOnlyInsideTheRegion() throws Exception {
        assertEquals(1, DVR_cpplus.image2text(snapshot("inside.jpg", 200, 320)));
        assertEquals(0, DVR_cpplus.image2text(snapshot("outside.jpg", 200, 100)));
    }

    @Test
    public void emptySnapshotCountsAsNoOverlay() throws Exception {
        new FileOutputStream("empty.jpg").close();
        assertEquals(0, DVR_cpplus.image2text("empty.jpg"));
    }
}
