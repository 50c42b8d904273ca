import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * A model with its own placement: transform is a row-major 4x4 matrix (axes in its columns,
 * position at 3, 7 and 11) and the scale is applied in the model's own axes.
 */
public class Effect {
	public Node node;
	public float[] transform = new float[16];
	public int handle;
	private float scaleX, scaleY, scaleZ;
	private int time;
	private Transform t = new Transform();

	public Effect(Node node) {
		this.node = node;
		resetTransform();
	}

	public void setPosition(float x, float y, float z) {
		transform[3] = x;
		transform[7] = y;
		transform[11] = z;
	}

	public void translate(float dx, float dy, float dz) {
		transform[3] += dx;
		transform[7] += dy;
		transform[11] += dz;
	}

	/** Turns the model about an axis of its own, on top of its present rotation. */
	public void rotate(float angle, float ax, float ay, float az) {
		t.set(transform);
		t.postRotate(angle, ax, ay, az);
		t.get(transform);
	}

	public void scale(float sx, float sy, float sz) {
		scaleX *= sx;
		scaleY *= sy;
		scaleZ *= sz;
	}

	public void setScale(float sx, float sy, float sz) {
		scaleX = sx;
		scaleY = sy;
		scaleZ = sz;
	}

	/** Clears rotation and scale; the position stays. */
	public void resetTransform() {
		for (int i = 0; i < 12; i++) {
			if (i % 4 != 3) {
				transform[i] = i % 5 == 0 ? 1.0F : 0.0F;
			}
		}
		transform[15] = 1.0F;
		scaleX = scaleY = scaleZ = 1.0F;
	}

	public void render() {
		t.set(transform);
		t.postScale(scaleX, scaleY, scaleZ);
		GameScreen.graphics3D.render(node, t);
	}

	/** Restarts the model's animation. */
	public void start() {
		time = 0;
	}

	/** Plays and draws the next frame; false once length milliseconds have passed. */
	public boolean advance(int length) {
		time += GameScreen.frameTimeMs;
		node.animate(time);
		render();
		return time < length;
	}

	public void release() {
		node = null;
	}
}
