// Stand-in for the JSR 184 (M3G) renderer: triangle strips of a submesh (nothing is drawn, so the
// strips are not kept).
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
	public TriangleStripArray(int firstIndex, int[] stripLengths) {
	}

	public TriangleStripArray(int[] indices, int[] stripLengths) {
	}
}
