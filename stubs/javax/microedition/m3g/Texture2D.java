// Stand-in for the JSR 184 (M3G) renderer: a texture with its image, blending, wrapping and filtering.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
	public static final int FILTER_BASE_LEVEL = 208;
	public static final int FILTER_LINEAR = 209;
	public static final int FILTER_NEAREST = 210;
	public static final int FUNC_MODULATE = 227;
	public static final int FUNC_REPLACE = 228;
	public static final int WRAP_REPEAT = 241;

	private Image2D image;
	private int blending = FUNC_MODULATE;
	private int wrappingS = WRAP_REPEAT;
	private int wrappingT = WRAP_REPEAT;
	private int levelFilter = FILTER_BASE_LEVEL;
	private int imageFilter = FILTER_NEAREST;

	/**
	 * Neither a null image nor a side that is not a power of two is rejected here, unlike M3G,
	 * which throws.
	 */
	public Texture2D(Image2D image) {
		this.image = image;
	}

	public void setImage(Image2D image) {
		this.image = image;
	}

	public void setBlending(int func) {
		blending = func;
	}

	public void setFiltering(int levelFilter, int imageFilter) {
		this.levelFilter = levelFilter;
		this.imageFilter = imageFilter;
	}
}
