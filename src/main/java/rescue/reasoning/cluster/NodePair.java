/*
 * Holds two public, mutable int fields set by its constructor.
 */
package rescue.reasoning.cluster;

public class NodePair {
    public int n1;
    public int n2;

    public NodePair(int n1, int n2) {
	this.n1 = n1;
	this.n2 = n2;
    }
}
