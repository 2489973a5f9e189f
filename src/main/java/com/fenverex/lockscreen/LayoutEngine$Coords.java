package com.fenverex.lockscreen;

/**
 * An x,y pixel position.
 */
class LayoutEngine$Coords {
		public int x;
		public int y;
		/**
		 * The values are stored exactly as given, with no clamping.
		 */
		public LayoutEngine$Coords(int x, int y){
			this.x = x;
			this.y = y;
		}
	}
