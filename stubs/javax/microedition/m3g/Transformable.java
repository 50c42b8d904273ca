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

	public void translate(float tx, float ty, float tz) {
		this.tx += tx;
		this.ty += ty;
		this.tz += tz;
	}

	public void getTranslation(float[] xyz) {
		xyz[0] = tx;
		xyz[1] = ty;
		xyz[2] = tz;
	}

	public void setOrientation(float angle, float ax, float ay, float az) {
		orientation.setIdentity();
		orientation.postRotate(angle, ax, ay, az);
	}

	public void postRotate(float angle, float ax, float ay, float az) {
		orientation.postRotate(angle, ax, ay, az);
	}

	public void setScale(float sx, float sy, float sz) {
		this.sx = sx;
		this.sy = sy;
		this.sz = sz;
	}

	public void scale(float sx, float sy, float sz) {
		this.sx *= sx;
		this.sy *= sy;
		this.sz *= sz;
	}

	public void getScale(float[] xyz) {
		xyz[0] = sx;
		xyz[1] = sy;
		xyz[2] = sz;
	}

	// null sets the identity, as in M3G.
	public void setTransform(Transform transform) {
		if (transform == null)
			matrix.setIdentity();
		else
			matrix.set(transform);
	}

	public void getTransform(Transform transform) {
		transform.set(matrix);
	}

	public void getCompositeTransform(Transform transform) {
		transform.setIdentity();
		transform.postTranslate(tx, ty, tz);
		transform.postMultiply(orientation);
		transform.postScale(sx, sy, sz);
		transform.postMultiply(matrix);
	}
}
