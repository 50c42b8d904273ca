// Stand-in for the JSR 184 (M3G) renderer: accepts the calls of a frame and draws nothing 3D.
package javax.microedition.m3g;

public class Graphics3D {
	private static Graphics3D instance;

	private Graphics3D() {
	}

	public static Graphics3D getInstance() {
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target) {
	}

	public void releaseTarget() {
	}

	public void clear(Background background) {
	}

	// transform is the camera-to-world transform.
	public void setCamera(Camera camera, Transform transform) {
	}

	public void render(Node node, Transform transform) {
	}

	public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
	}
}
