// Stand-in for the JSR 184 (M3G) renderer: how Graphics3D.clear clears the frame; the settings
// are kept.
package javax.microedition.m3g;

public class Background extends Object3D {
	private int color;
	private boolean colorClearEnable = true;
	private Image2D image;

	public int getColor() {
		return color;
	}

	public boolean isColorClearEnabled() {
		return colorClearEnable;
	}

	public void setColorClearEnable(boolean enable) {
		colorClearEnable = enable;
	}

	public void setImage(Image2D image) {
		this.image = image;
	}
}
