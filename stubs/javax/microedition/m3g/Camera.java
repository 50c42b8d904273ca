// Stand-in for the JSR 184 (M3G) renderer: a camera node that keeps its perspective projection.
package javax.microedition.m3g;

public class Camera extends Node {
	private float fovy = 60.0F, aspectRatio = 1.0F, near = 0.1F, far = 1000.0F;

	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		this.fovy = fovy;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
	}
}
