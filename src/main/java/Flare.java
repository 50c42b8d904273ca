import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * The mud or snow thrown up behind the player's back wheel: a few small textured squares that fly
 * back and up from the wheel and fade out after a number of physics steps.
 */
public class Flare {
	public boolean active;
	private static final int COUNT = 8;
	private static final int LIFE = 8;
	private float[] particles = new float[COUNT * 6]; // x, y, z and velocity of each particle
	private int[] life = new int[COUNT];
	private int next;
	private Mesh mesh;
	private Random random = new Random();
	private float[] matrix = new float[16];
	private Transform t = new Transform();

	public Flare(String imagePath) {
		VertexArray positions = new VertexArray(4, 3, 1);
		positions.set(0, 4, new byte[] { -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0 });
		VertexArray texCoords = new VertexArray(4, 2, 1);
		texCoords.set(0, 4, new byte[] { 0, 1, 1, 1, 0, 0, 1, 0 });
		VertexBuffer vertices = new VertexBuffer();
		vertices.setPositions(positions, 2.0F, null);
		vertices.setTexCoords(0, texCoords, 1.0F, null);
		Appearance appearance = new Appearance();
		try {
			appearance.setTexture(0, new Texture2D(new Image2D(Image2D.RGBA, Image.createImage(imagePath))));
		} catch (IOException ex) {
			System.out.println(ex);
		}
		mesh = new Mesh(vertices, new TriangleStripArray(0, new int[] { 4 }), appearance);
	}

	public void start() {
		active = true;
	}

	public void stop() {
		active = false;
	}

	/** One physics step: moves the particles and, while active, throws a new one from the wheel. */
	public void update() {
		for (int i = 0; i < COUNT; i++) {
			if (life[i] > 0) {
				life[i]--;
				particles[i * 6] += particles[i * 6 + 3];
				particles[i * 6 + 1] += particles[i * 6 + 4];
				particles[i * 6 + 2] += particles[i * 6 + 5];
				particles[i * 6 + 4] -= 0.3F;
			}
		}
		if (active) {
			Rider bike = GameLevel.playerBike;
			int p = next * 6;
			float side = random.nextFloat() - 0.5F;
			particles[p] = bike.posX - bike.matrix[2] * 4.0F;
			particles[p + 1] = bike.posY + 1.0F;
			particles[p + 2] = bike.posZ - bike.matrix[10] * 4.0F;
			particles[p + 3] = -bike.matrix[2] * 1.5F + bike.matrix[0] * side;
			particles[p + 4] = 1.5F;
			particles[p + 5] = -bike.matrix[10] * 1.5F + bike.matrix[8] * side;
			life[next] = LIFE;
			next = (next + 1) % COUNT;
		}
	}

	/** Draws each live particle facing the camera. */
	public void render() {
		System.arraycopy(GameScreen.camera.matrix, 0, matrix, 0, 16);
		for (int i = 0; i < COUNT; i++) {
			if (life[i] > 0) {
				matrix[3] = particles[i * 6];
				matrix[7] = particles[i * 6 + 1];
				matrix[11] = particles[i * 6 + 2];
				t.set(matrix);
				GameScreen.graphics3D.render(mesh, t);
			}
		}
	}

	public void reset() {
		active = false;
		for (int i = 0; i < COUNT; i++) {
			life[i] = 0;
		}
	}

	public void release() {
		mesh = null;
	}
}
