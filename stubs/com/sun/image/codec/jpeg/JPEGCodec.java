/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg.JPEGCodec, which is gone
 * from Java 17 and served by no registry. Only what CompressPic calls; the
 * encoder writes a real JPEG through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return image -> ImageIO.write(image, "jpeg", out);
	}
}
