// Stand-in for the JSR 184 (M3G) renderer: the vertex positions and texture coordinates of a mesh.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	private VertexArray positions;
	private final float[] positionScaleBias = new float[4];
	private final VertexArray[] texCoords = new VertexArray[2];
	private final float[][] texCoordScaleBias = new float[2][4];

	public void setPositions(VertexArray positions, float scale, float[] bias) {
		this.positions = positions;
		setScaleBias(positionScaleBias, scale, bias);
	}

	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
		this.texCoords[index] = texCoords;
		setScaleBias(texCoordScaleBias[index], scale, bias);
	}

	private static void setScaleBias(float[] scaleBias, float scale, float[] bias) {
		scaleBias[0] = scale;
		// A bias shorter than three is padded with zeros here, unlike M3G, which throws
		// IllegalArgumentException.
		for (int i = 0; i < 3; i++)
			scaleBias[i + 1] = (bias != null && i < bias.length) ? bias[i] : 0.0F;
	}
}
