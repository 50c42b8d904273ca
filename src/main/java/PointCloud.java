import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

/**
 * One mesh drawn at many points; coords holds x, y, z of each point.
 */
public class PointCloud {
	public float[] coords;
	private Mesh mesh;
	private Transform t = new Transform();

	public PointCloud(Mesh mesh, int count) {
		this.mesh = mesh;
		coords = new float[3 * count];
	}

	public void setCoords(float[] values) {
		System.arraycopy(values, 0, coords, 0, coords.length);
	}

	/** Whether the point whose x is coords[i] is gone: set to 0, 0, 0 once collected. */
	public boolean gone(int i) {
		return coords[i] == 0.0F && coords[i + 1] == 0.0F && coords[i + 2] == 0.0F;
	}

	/** Draws the mesh at points from to to - 1, skipping those that are gone. */
	public void setRange(int from, int to) {
		for (int i = from * 3; i < to * 3; i += 3) {
			if (gone(i)) {
				continue;
			}
			t.setIdentity();
			t.postTranslate(coords[i], coords[i + 1], coords[i + 2]);
			GameScreen.graphics3D.render(mesh, t);
		}
	}
}
