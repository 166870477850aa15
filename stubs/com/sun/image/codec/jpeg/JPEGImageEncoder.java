/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg.JPEGImageEncoder (gone
 * from Java 17): the one method CompressPic calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

	void encode(BufferedImage image) throws IOException, ImageFormatException;
}
