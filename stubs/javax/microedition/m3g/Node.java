// Stand-in for the JSR 184 (M3G) renderer: a scene graph node with its parent and rendering switch.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
	Node parent;
	private boolean renderingEnable = true;

	public void setRenderingEnable(boolean enable) {
		renderingEnable = enable;
	}
}
