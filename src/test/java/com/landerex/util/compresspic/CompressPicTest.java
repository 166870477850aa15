/*
 * Writes a known PNG and runs each CompressPic kind on it, from a path or from its bytes, reading
 * the JPEG it writes back to check the size and which colour landed where. Default scales to
 * bounds, Size scales to a byte target, and Cut takes a block given in displayed or real
 * coordinates.
 */
package com.landerex.util.compresspic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.image.codec.jpeg.ImageFormatException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompressPicTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private String input;
	private byte[] bytes;
	/**
	 * Output directory inside the temporary folder; the tests read written files from it.
	 */
	private String out;

	/** a 200x100 red picture with a blue block from (20,10) to (100,50) */
	@Before
	public void picture() throws Exception {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 200, 100);
		g.setColor(Color.BLUE);
		g.fillRect(20, 10, 80, 40);
		File file = folder.newFile("in.png");
		ImageIO.write(image, "png", file);
		input = file.getPath();
		bytes = Files.readAllBytes(file.toPath());
		out = new File(folder.getRoot(), "out").getPath();
	}

	/**
	 * compress must report success, and the file is looked up under the output name.
	 */
	private BufferedImage written(CompressPic pic) throws Exception {
		assertTrue(pic.compress());
		return ImageIO.read(new File(out, pic.getOutputFileName()));
	}

	private static void assertSize(int width, int height, BufferedImage image) {
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}

	@Test
	public void defaultKeepsTheProportionOrNot() throws Exception {
		// 200x100 into 50x50 keeps the 2:1 ratio, giving 50x25.
		assertSize(50, 25, written(new CompressPicDefault(input, out, "a.jpg", 50, 50)));
		// false drops the ratio and stretches to 50x50.
		assertSize(50, 50, written(new CompressPicDefault(input, out, "b.jpg", 50, 50, false)));
		// A larger bound enlarges by default: 400 wide fixes the height at 200.
		assertSize(400, 200, written(new CompressPicDefault(bytes, out, "c.jpg", 400, 400)));
		CompressPicDefault same = new CompressPicDefault(bytes, out, "d.jpg", 400, 400);
		// Turning enlargement off leaves the picture at its own 200x100.
		same.setBiggerCompress(false);
		assertSize(200, 100, written(same));
	}

	@Test
	public void sizeShrinksTheSidesByTheRootOfTheByteRatio() throws Exception {
		// A quarter of the bytes halves each side, since the root of 1/4 is 1/2: 200x100 becomes
		// about 100x50, within one pixel.
		BufferedImage quarter = written(new CompressPicSize(input, out, "a.jpg", bytes.length / 4));
		assertEquals(100, quarter.getWidth(), 1);
		assertEquals(50, quarter.getHeight(), 1);
		// A target above the file size leaves the picture as it is.
		assertSize(200, 100, written(new CompressPicSize(bytes, out, "b.jpg", bytes.length * 4)));
	}

	@Test
	public void cutTakesTheBlockAtTheDisplayedPlace() throws Exception {
		// With the picture shown at 100x50, half its real size, the block 40x20 at (10,5) maps to
		// 80x40 at (20,10), exactly the blue block.
		BufferedImage shown = written(new CompressPicCut(input, out, "a.jpg", 40, 20, 10, 5, 100, 50));
		assertSize(80, 40, shown);
		assertBlue(shown);
		// The same block given in real coordinates.
		BufferedImage real = written(new CompressPicCut(bytes, out, "b.jpg", 80, 40, 20, 10));
		assertSize(80, 40, real);
		assertBlue(real);
		// A block reaching past the right and bottom edges still reads red at (78,38).
		BufferedImage edge = written(new CompressPicCut(bytes, out, "c.jpg", 80, 40, 150, 70));
		Color corner = new Color(edge.getRGB(78, 38));
		assertTrue(corner.toString(), corner.getRed() > 200);
	}

	private static void assertBlue(BufferedImage image) {
		// Samples near two corners and the centre of the block, with loose bounds since JPEG is
		// lossy.
		for (int[] xy : new int[][] { { 1, 1 }, { 78, 38 }, { 40, 20 } }) {
			Color c = new Color(image.getRGB(xy[0], xy[1]));
			assertTrue(c.toString(), c.getBlue() > 200 && c.getRed() < 60);
		}
	}

	@Test(expected = ImageFormatException.class)
	public void aFileThatIsNotAnImageFails() throws Exception {
		File text = folder.newFile("text.jpg");
		Files.write(text.toPath(), "not an image".getBytes());
		// Text under a .jpg name makes compress throw ImageFormatException.
		new CompressPicDefault(text.getPath(), out, "x.jpg", 50, 50).compress();
	}
}
