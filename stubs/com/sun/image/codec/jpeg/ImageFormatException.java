/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg.ImageFormatException
 * (gone from Java 17): unchecked, as CompressPic throws it for a file that is
 * not an image.
 */
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ImageFormatException(String message) {
		super(message);
	}
}
