// Stand-in for the JSR 184 (M3G) renderer: a real 4x4 float matrix, row-major, with M3G's meaning
// (points are column vectors, post-operations multiply from the right).
package javax.microedition.m3g;

public class Transform {
	private float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public Transform(Transform transform) {
		set(transform);
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++)
			m[i] = (i % 5 == 0) ? 1.0F : 0.0F;
	}

	public void set(Transform transform) {
		System.arraycopy(transform.m, 0, m, 0, 16);
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	public void transpose() {
		for (int r = 0; r < 4; r++)
			for (int c = r + 1; c < 4; c++) {
				float t = m[r * 4 + c];
				m[r * 4 + c] = m[c * 4 + r];
				m[c * 4 + r] = t;
			}
	}

	public void postMultiply(Transform transform) {
		multiply(transform.m);
	}

	public void postScale(float sx, float sy, float sz) {
		multiply(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
	}

	public void postTranslate(float tx, float ty, float tz) {
		multiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
	}

	// Rotation by angle degrees about the axis (ax, ay, az), counter-clockwise seen from its tip.
	public void postRotate(float angle, float ax, float ay, float az) {
		if (angle == 0.0F)
			return;
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		float x = ax / len, y = ay / len, z = az / len;
		float c = (float) Math.cos(Math.toRadians(angle));
		float s = (float) Math.sin(Math.toRadians(angle));
		float t = 1.0F - c;
		multiply(new float[] {
			x * x * t + c, x * y * t - z * s, x * z * t + y * s, 0,
			y * x * t + z * s, y * y * t + c, y * z * t - x * s, 0,
			z * x * t - y * s, z * y * t + x * s, z * z * t + c, 0,
			0, 0, 0, 1 });
	}

	// Rotation given as a quaternion, normalized first as M3G does.
	public void postRotateQuat(float qx, float qy, float qz, float qw) {
		float len = (float) Math.sqrt(qx * qx + qy * qy + qz * qz + qw * qw);
		float x = qx / len, y = qy / len, z = qz / len, w = qw / len;
		multiply(new float[] {
			1 - 2 * (y * y + z * z), 2 * (x * y - w * z), 2 * (x * z + w * y), 0,
			2 * (x * y + w * z), 1 - 2 * (x * x + z * z), 2 * (y * z - w * x), 0,
			2 * (x * z - w * y), 2 * (y * z + w * x), 1 - 2 * (x * x + y * y), 0,
			0, 0, 0, 1 });
	}

	// Multiplies each 4-vector (x, y, z, w) of vectors by this matrix, in place.
	public void transform(float[] vectors) {
		transform(vectors, vectors.length / 4);
	}

	// Multiplies every vertex of in (as stored: no scale or bias; z = 0 for 2 components, w = 1 if W
	// else 0) by this matrix and writes x, y, z, w of vertex i to out[4 * i .. 4 * i + 3].
	public void transform(VertexArray in, float[] out, boolean W) {
		int comps = in.components;
		for (int i = 0; i < in.count; i++) {
			out[i * 4] = in.data[i * comps];
			out[i * 4 + 1] = in.data[i * comps + 1];
			out[i * 4 + 2] = comps > 2 ? in.data[i * comps + 2] : 0.0F;
			out[i * 4 + 3] = W ? 1.0F : 0.0F;
		}
		transform(out, in.count);
	}

	private void transform(float[] v, int count) {
		for (int i = 0; i < count * 4; i += 4) {
			float x = v[i], y = v[i + 1], z = v[i + 2], w = v[i + 3];
			for (int r = 0; r < 4; r++)
				v[i + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
		}
	}

	private void multiply(float[] b) {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				r[i * 4 + j] = m[i * 4] * b[j] + m[i * 4 + 1] * b[4 + j] + m[i * 4 + 2] * b[8 + j] + m[i * 4 + 3] * b[12 + j];
		m = r;
	}
}
