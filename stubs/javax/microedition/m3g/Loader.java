// Stand-in for the JSR 184 (M3G) renderer: loads the placeholder model files.
//
// A placeholder .m3g file is TEXT, not M3G binary: one node a line, "<depth> <kind>".
// Depth 0 is the root; a node of depth d is the child of the nearest line above it with depth d - 1.
// Kind "group" is a Group; kind "mesh" is a Mesh with one submesh and one Appearance holding one
// Texture2D (a 1x1 RGB Image2D) in texture unit 0. Blank lines and lines starting with # are ignored.
// Example (a group with a mesh and a group holding a mesh):
//   0 group
//   1 mesh
//   1 group
//   2 mesh
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Loader {
	private Loader() {
	}

	// Returns {root}; throws IOException if the resource is missing, as M3G does.
	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("not found: " + name);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		in.close();
		String text = bytes.toString();

		Vector path = new Vector(); // path.elementAt(d) is the last node read at depth d
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end).trim();
			start = end + 1;
			if (line.length() == 0 || line.charAt(0) == '#')
				continue;
			int space = line.indexOf(' ');
			int depth = Integer.parseInt(line.substring(0, space));
			Node node = line.substring(space + 1).trim().equals("mesh") ? newMesh() : new Group();
			path.setSize(depth);
			if (depth > 0)
				((Group) path.elementAt(depth - 1)).addChild(node);
			path.addElement(node);
		}
		return new Object3D[] { (Object3D) path.elementAt(0) };
	}

	private static Mesh newMesh() {
		Appearance appearance = new Appearance();
		appearance.setTexture(0, new Texture2D(new Image2D(Image2D.RGB, 1, 1)));
		return new Mesh(new VertexBuffer(), new TriangleStripArray(0, new int[] { 3 }), appearance);
	}
}
