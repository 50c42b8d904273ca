// Stand-in for the JSR 184 (M3G) renderer: the look of a submesh; only its textures are kept.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	private final Texture2D[] textures = new Texture2D[2];

	public Texture2D getTexture(int index) {
		return textures[index];
	}

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}
}
