// Stand-in for the JSR 184 (M3G) renderer: base of all scene objects; no keyframes to play.
package javax.microedition.m3g;

public abstract class Object3D {
	private int userID;

	// No animation tracks: nothing changes, and no time limit applies.
	public final int animate(int time) {
		return 0;
	}
}
