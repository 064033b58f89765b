/*
 * Holds a mutable integer grid position plus a ledge flag, and compares positions by x and y only,
 * so walksOffLedges plays no part in equality.
 */
package com.solmevia.bunny.run.core;

public final class Point {
	public int x;

	public int y;

	public boolean walksOffLedges = true;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public Point(int x, int y,boolean walksOffLedges) {
		this.x = x;
		this.y = y;
		this.walksOffLedges = walksOffLedges;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Point)) {
			return false;
		}
		Point other = (Point) obj;
		if (other.x == this.x && other.y == this.y) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		// Shift binds looser than +, so this is y << (y + 5); x is left out, which still agrees
		// with equals because equal points always share y.
		return this.y << this.y + 5;
	}

	@Override
	public final String toString() {
		return "Point [x=" + x + ", y=" + y + "]";
	}

}
