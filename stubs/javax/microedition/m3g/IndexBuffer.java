// Stand-in for the JSR 184 (M3G) renderer: the primitives of a submesh (nothing is drawn, so
// nothing is kept).
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
}
