import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;

/**
 * Loads the game's resources: models, raw data and bike and rider textures.
 */
public class Loader {
	/** The scene the garage shows, kept from setActiveWorld. */
	static Node activeWorld;

	/**
	 * Returns the root of a model file. A missing or broken file throws, so a block of loads stops at
	 * the first failure.
	 */
	public static Node loadNode(String name) {
		try {
			return (Node) javax.microedition.m3g.Loader.load(name)[0];
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	/** Returns the whole class-path resource. */
	public static byte[] loadData(String name) {
		try {
			InputStream in = Loader.class.getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	/** Loads the image at path and puts it on the model, as setTexture(Node, Image, int). */
	public static void setTexture(Node node, String path, int type) {
		try {
			setTexture(node, Image.createImage(path), type);
		} catch (IOException ex) {
			System.out.println(ex);
		}
	}

	/**
	 * Replaces the texture image of the first mesh of a bike (type 1: child 0 of child 0) or of a
	 * rider (type 2: child 0).
	 */
	public static void setTexture(Node node, Image image, int type) {
		try {
			if (type == 1) {
				node = ((Group) ((Group) node).getChild(0)).getChild(0);
			}
			if (type == 2) {
				node = ((Group) node).getChild(0);
			}
			Appearance app = ((Mesh) node).getAppearance(0);
			Texture2D tex = app.getTexture(0);
			tex.setImage(new Image2D(Image2D.RGB, image));
			tex.setBlending(Texture2D.FUNC_REPLACE);
			tex.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_LINEAR);
			app.setTexture(0, tex);
			((Mesh) node).setAppearance(0, app);
		} catch (Exception ex) {
		}
	}

	public static void setActiveWorld(Node world) {
		activeWorld = world;
	}
}
