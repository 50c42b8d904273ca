// Stand-in for the JSR 184 (M3G) renderer: a 2D image for textures and backgrounds.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
	public static final int RGB = 99;
	public static final int RGBA = 100;

	private final int format;
	private final int width;
	private final int height;
	private final Image image;

	// image is a javax.microedition.lcdui.Image, as in M3G.
	public Image2D(int format, Object image) {
		this.format = format;
		this.image = (Image) image;
		width = this.image.getWidth();
		height = this.image.getHeight();
	}

	// A mutable image of the given size.
	public Image2D(int format, int width, int height) {
		this.format = format;
		this.width = width;
		this.height = height;
		image = null;
	}
}
