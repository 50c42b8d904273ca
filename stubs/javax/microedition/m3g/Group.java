// Stand-in for the JSR 184 (M3G) renderer: a node holding child nodes.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
	private final Vector children = new Vector();

	public void addChild(Node child) {
		children.addElement(child);
		child.parent = this;
	}

	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}
}
