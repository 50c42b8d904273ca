// Stand-in for the JSR 184 (M3G) renderer: translation T, orientation R, scale S and matrix M of an
// object; its composite transform is T * R * S * M.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
	private float tx, ty, tz;
	private final Transform orientation = new Transform();
	private float sx = 1.0F, sy = 1.0F, sz = 1.0F;
	private final Transform matrix = new Transform();

	public void setTranslation(float tx, float ty, float tz) {
		this.tx = tx;
		this.ty = ty;
		this.tz = tz;
	}

	public void postRotate(float angle, float ax, float ay, float az) {
		orientation.postRotate(angle, ax, ay, az);
	}

	// null sets the identity, as in M3G.
	public void setTransform(Transform transform) {
		if (transform == null)
			matrix.setIdentity();
		else
			matrix.set(transform);
	}
}
