// Stand-in for the JSR 184 (M3G) renderer: accepts the calls of a frame and draws nothing 3D;
// clear only fills the bound target with the background colour.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	private static Graphics3D instance;
	private Graphics target;

	private Graphics3D() {
	}

	public static Graphics3D getInstance() {
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target) {
		this.target = (Graphics) target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void clear(Background background) {
		if (target != null && (background == null || background.isColorClearEnabled())) {
			target.setColor(background == null ? 0 : background.getColor());
			target.fillRect(0, 0, target.getClipX() + target.getClipWidth(), target.getClipY() + target.getClipHeight());
		}
	}

	// transform is the camera-to-world transform.
	public void setCamera(Camera camera, Transform transform) {
	}

	public void render(Node node, Transform transform) {
	}

	public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
	}
}
