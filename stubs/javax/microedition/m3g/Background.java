// Stand-in for the JSR 184 (M3G) renderer: how Graphics3D.clear would clear the frame (it clears
// nothing here); the settings are kept.
package javax.microedition.m3g;

public class Background extends Object3D {
	public static final int BORDER = 32;
	public static final int REPEAT = 33;

	private int color;
	private boolean colorClearEnable = true;
	private boolean depthClearEnable = true;
	private Image2D image;
	private int modeX = BORDER;
	private int modeY = BORDER;
	private int cropX, cropY, cropWidth, cropHeight;

	public int getColor() {
		return color;
	}

	public void setColor(int argb) {
		color = argb;
	}

	public boolean isColorClearEnabled() {
		return colorClearEnable;
	}

	public void setColorClearEnable(boolean enable) {
		colorClearEnable = enable;
	}

	public boolean isDepthClearEnabled() {
		return depthClearEnable;
	}

	public void setDepthClearEnable(boolean enable) {
		depthClearEnable = enable;
	}

	public Image2D getImage() {
		return image;
	}

	// The crop starts as the whole image, as in M3G.
	public void setImage(Image2D image) {
		this.image = image;
		if (image != null)
			setCrop(0, 0, image.getWidth(), image.getHeight());
	}

	public void setImageMode(int modeX, int modeY) {
		this.modeX = modeX;
		this.modeY = modeY;
	}

	public void setCrop(int cropX, int cropY, int width, int height) {
		this.cropX = cropX;
		this.cropY = cropY;
		cropWidth = width;
		cropHeight = height;
	}
}
