// Stand-in for the JSR 184 (M3G) renderer: an array of vertex attributes that keeps what set() gives it.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
	final int count;
	final int components;
	private final int componentSize;
	final short[] data; // byte and short components alike

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		count = numVertices;
		components = numComponents;
		this.componentSize = componentSize;
		data = new short[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, byte[] values) {
		for (int i = 0; i < numVertices * components; i++)
			data[firstVertex * components + i] = values[i];
	}

	public void set(int firstVertex, int numVertices, short[] values) {
		System.arraycopy(values, 0, data, firstVertex * components, numVertices * components);
	}
}
