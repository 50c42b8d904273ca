import java.util.Hashtable;
import javax.microedition.m3g.Transform;

/**
 * The view (GameScreen.camera). matrix is camera to world, row-major: the X axis at 0, 4, 8, the
 * Y axis at 1, 5, 9, the Z axis at 2, 6, 10 (the camera looks down -Z, as in M3G) and the position
 * at 3, 7, 11. Every change is handed to GameScreen.graphics3D at once.
 */
public class Camera {
	public static Hashtable registry = new Hashtable();
	public float[] matrix = new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	public float fovy, aspect, far;
	private javax.microedition.m3g.Camera camera = new javax.microedition.m3g.Camera();
	private Transform transform = new Transform();

	public void setPerspective(float fovy, float aspect, float far) {
		this.fovy = fovy;
		this.aspect = aspect;
		this.far = far;
		camera.setPerspective(fovy, aspect, 1.0F, far);
		apply();
	}

	public void setPosition(float x, float y, float z) {
		matrix[3] = x;
		matrix[7] = y;
		matrix[11] = z;
		apply();
	}

	/** Puts the camera at the eye, looking at the target, with its Y axis towards up. */
	public void lookAt(float eyeX, float eyeY, float eyeZ, float targetX, float targetY, float targetZ, float upX, float upY, float upZ) {
		float zx = eyeX - targetX;
		float zy = eyeY - targetY;
		float zz = eyeZ - targetZ;
		float length = (float) Math.sqrt(zx * zx + zy * zy + zz * zz);
		if (length == 0) { // the eye on the target (the garage) keeps the current direction
			setPosition(eyeX, eyeY, eyeZ);
			return;
		}
		zx /= length;
		zy /= length;
		zz /= length;
		// X = up x Z, Y = Z x X
		float xx = upY * zz - upZ * zy;
		float xy = upZ * zx - upX * zz;
		float xz = upX * zy - upY * zx;
		length = (float) Math.sqrt(xx * xx + xy * xy + xz * xz);
		xx /= length;
		xy /= length;
		xz /= length;
		matrix[0] = xx;
		matrix[4] = xy;
		matrix[8] = xz;
		matrix[1] = zy * xz - zz * xy;
		matrix[5] = zz * xx - zx * xz;
		matrix[9] = zx * xy - zy * xx;
		matrix[2] = zx;
		matrix[6] = zy;
		matrix[10] = zz;
		setPosition(eyeX, eyeY, eyeZ);
	}

	private void apply() {
		transform.set(matrix);
		GameScreen.graphics3D.setCamera(camera, transform);
	}
}
