/*
 * Mutable pair with two public fields; the empty constructor leaves both null.
 */
package utils;

public class Pair<A, B> {
	public A first;
	public B second;

	public Pair() {
	}

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
