package com.fenverex.lockscreen;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The coordinate layout */
	public class LayoutEngine$CoordinateLayout{
		final LayoutEngine engine;
		/**
		 * Starts at 0; get_coords sends every value other than 1 and 2 to the circular layout.
		 */
		int mode;
		public Set big_indices;
		public Set medium_indices;
		public Set small_indices;
		public LayoutEngine$CoordinateLayout(LayoutEngine engine){
			this.engine = engine;
			// These are the same sets setMode(0) assigns, so a new layout starts in the circular
			// arrangement that mode 0 selects.
			big_indices = new HashSet(Arrays.asList(0,6)); //outer tiles
			medium_indices = new HashSet(Arrays.asList(2,3,4,5)); //medium tiles
			small_indices = new HashSet(Arrays.asList(1,7,8,9,10,11)); //small tiles
		}
		/**
		 * setMode(2) picks the linear rows, setMode(1) the ring around a big centre tile, and any
		 * other value the circular layout.
		 */
		public LayoutEngine$Coords get_coords(LockscreenWidget widget, float radius){
			// 2 = linear, 1 = simple, anything else = circular
			if(mode == 2)
				return get_coords_linear(widget, radius);
			else if(mode == 1)
				return get_coords_simple(widget, radius);
			else
				//default
				return get_coords_default(widget, radius);
		}
		
		public LayoutEngine$Coords get_coords_default(LockscreenWidget widget, float radius){
			//circular layout
			// Center offset position
	        int centre_offset = engine.center_offset;
				
			// Base x,y offset:
			// how it works: e.g. say a tile is within the 'top notches of a clock'. 
			// base x and base y is then the center of the clock
			int base_y = (int)(this.engine.windowheight * 0.5f) + (int)Util.convertDpToPixel(30, this.engine.activity) - (int)(engine.small_size * 0.3f);
			int base_x = (int)Util.convertDpToPixel(22, this.engine.activity);
			Log.e(this.engine.TAG, "LockScreenService - Centered on : "+base_x+","+base_y );
				
			int pos = widget.pos;
			// position 7 shares the angle of position 6
		    if(widget.pos == 7)
		    	pos = 6;
		    // Slots are 45 degrees apart: pos 0 gives -0.875π, pos 3 gives -π/8, pos 6 gives
		    // 0.625π. Screen y grows downward, so a negative sine places the tile above the
		    // centre.
		    double angle = Math.PI * 2 * (pos-3.5) / 8.0;
			
			//constant blank center space.
			int widget_size = engine.getWidgetSize(widget);
			// Half the tile size is added to the radius, so a larger tile is pushed further from
			// the centre.
			int add_center_distance = widget_size/2;
			int x = (int) ((add_center_distance + radius) * Math.cos(angle));
			int y = (int) ((add_center_distance + radius) * Math.sin(angle));
				
			// positions 8-11 sit on an outer ring, one medium tile further out
			if(widget.pos == 8){
				angle = Math.PI * (-0.5);
				x = (int) ((add_center_distance + radius + engine.medium_size) * Math.cos(angle));
				y = (int) ((add_center_distance + radius + engine.medium_size) * Math.sin(angle));			
			}
			else if(widget.pos == 9){
				angle = Math.PI * (0);								
				x = (int) ((add_center_distance + radius + engine.medium_size) * Math.cos(angle));
				y = (int) ((add_center_distance + radius + engine.medium_size) * Math.sin(angle));			
			}
			else if(widget.pos == 10){
				angle = Math.PI * (0.25);				
				x = (int) ((add_center_distance + radius + engine.medium_size) * Math.cos(angle));
				y = (int) ((add_center_distance + radius + engine.medium_size) * Math.sin(angle));			
			}
			else if(widget.pos == 11){
				angle = Math.PI * (-0.375);
				x = (int) ((add_center_distance + radius + engine.medium_size) * Math.cos(angle));
				y = (int) ((add_center_distance + radius + engine.medium_size) * Math.sin(angle));			
			}
	        
	        int true_x = 0;
	        int true_y = 0;
	        // Positions 0 and 6 ignore the angle and are pinned 8dp in from the left and right
	        // screen edges.
	        if(widget.pos == 0){
	        	//far left
	        	true_x = (int)Util.convertDpToPixel(8, this.engine.activity);
	        	true_y =(int)(base_y - Util.convertDpToPixel(30, this.engine.activity));
	        }
	        else if(widget.pos == 6){
	        	true_x = this.engine.windowwidth - widget_size - (int)Util.convertDpToPixel(8, this.engine.activity);
	        	true_y = (int)(base_y - 1.28*engine.big_size);
	        }
	        else{
		        // The ring's horizontal centre is twice base_x, which is 44dp.
		        true_x = x + base_x*2;
		        true_y = y + base_y;
	        }
	        
	        //per-position adjustments for the small tiles
	        if(small_indices.contains(widget.pos)  && (widget.pos == 1))
	        {
	        	true_x += Util.convertDpToPixel(12, this.engine.activity);
	        	true_y += Util.convertDpToPixel(9, this.engine.activity);	        	
	        }
	        
	        if(small_indices.contains(widget.pos)  && (widget.pos == 7))
	        {
	        	true_x += Util.convertDpToPixel(12, this.engine.activity);
	        	true_y += Util.convertDpToPixel(14, this.engine.activity);	        	
	        }
	        
	        if(small_indices.contains(widget.pos)  && (widget.pos == 8))
	        {
	        	true_x -= Util.convertDpToPixel(5, this.engine.activity);
	        	true_y += Util.convertDpToPixel(20, this.engine.activity);	        	
	        }
	        
	        if(small_indices.contains(widget.pos)  && (widget.pos == 9))
	        {
	        	true_x += Util.convertDpToPixel(12, this.engine.activity);
	        	true_y += Util.convertDpToPixel(11, this.engine.activity);	        	
	        }
	        
	        if(small_indices.contains(widget.pos)  && (widget.pos == 10))
	        {
	        	true_x += Util.convertDpToPixel(11, this.engine.activity);
	        	true_y += Util.convertDpToPixel(13, this.engine.activity);	        	
	        }
	        
	        if(small_indices.contains(widget.pos)  && (widget.pos == 11))
	        {
	        	true_x -= Util.convertDpToPixel(4, this.engine.activity);
	        	true_y -= Util.convertDpToPixel(22, this.engine.activity);	        	
	        }
			return new LayoutEngine$Coords(true_x, true_y);				
		}
		
		public LayoutEngine$Coords get_coords_linear(LockscreenWidget widget, float radius){
			int base_x = this.engine.windowwidth/2 - engine.big_size/2;
			// This is the top of the big-tile row. Each later row adds the previous row's tile
			// size plus a dp gap.
			int base_y = (int)(this.engine.windowheight * 0.5f) - (int)Util.convertDpToPixel(17, this.engine.activity) - (int)(engine.small_size * 0.3f) - engine.big_size;
			int true_x = 0;
	        int true_y = 0;
	        if(widget.pos == 0){
	        	//far left
	        	true_x = (int)Util.convertDpToPixel(10, this.engine.activity);
	        	true_y = base_y;
	        }
	        else if(widget.pos == 1){
	        	true_x = this.engine.windowwidth - engine.big_size - (int)Util.convertDpToPixel(10, this.engine.activity);
	        	true_y = base_y;
	        }
	        else{
	        	
				base_x = this.engine.windowwidth/2;
				Log.e(this.engine.TAG, "LockScreenService - Centered on : "+base_x+","+base_y );
				// This is the medium row for positions 2 to 4, one big tile plus 9dp below the top
				// row.
				base_y = base_y + engine.big_size + (int)Util.convertDpToPixel(9, this.engine.activity); //spacing
					
				
				//linear
				if(widget.pos > 1 && widget.pos < 5){
					if(widget.pos == 2)
						base_x = (int)Util.convertDpToPixel(12, this.engine.activity);
					if(widget.pos == 4)
						base_x = this.engine.windowwidth - engine.medium_size - (int)Util.convertDpToPixel(30, this.engine.activity);
					if(widget.pos == 3)
						base_x = this.engine.windowwidth/2 - engine.medium_size/2 - (int)Util.convertDpToPixel(9, this.engine.activity);
					true_x = base_x;
		        	true_y = base_y;
				}
				else{
					// This is the small row for positions 5 to 8.
					base_y = base_y + engine.medium_size + (int)Util.convertDpToPixel(31, this.engine.activity); //spacing
					if(widget.pos > 4 && widget.pos < 9){
						// This start value puts a tile past the right screen edge. Each of
						// positions 5 to 8 overwrites it.
						base_x = this.engine.windowwidth + engine.small_size*4;
						if(widget.pos == 5)
							base_x = (int)Util.convertDpToPixel(10, this.engine.activity);
						if(widget.pos == 6)
							base_x = this.engine.windowwidth/2 - engine.small_size - (int)Util.convertDpToPixel(6, this.engine.activity);
						if(widget.pos == 7)
							base_x = this.engine.windowwidth/2 + (int)Util.convertDpToPixel(6, this.engine.activity);
						if(widget.pos == 8)
							base_x = this.engine.windowwidth - engine.small_size - (int)Util.convertDpToPixel(10, this.engine.activity);
						true_x = base_x;
			        	true_y = base_y;
					}
					else{
						// This is the last row. Positions above 11 keep the off-screen x set next,
						// and negative positions fall through to (0,0).
						base_y = base_y + engine.small_size + (int)Util.convertDpToPixel(12, this.engine.activity); //spacing
						if(widget.pos > 8){
							base_x = this.engine.windowwidth + engine.small_size*4;
							
							if(widget.pos == 9)
								base_x = (int)Util.convertDpToPixel(32, this.engine.activity);
							if(widget.pos == 10)
								base_x = this.engine.windowwidth/2 - engine.small_size/2;
							if(widget.pos == 11)
								base_x = this.engine.windowwidth - engine.small_size - (int)Util.convertDpToPixel(32, this.engine.activity);
							
							true_x = base_x;
				        	true_y = base_y;
						}
						else{
							true_x = 0;
							true_y = 0;
						}
					}
				}
	        }
	                
			return new LayoutEngine$Coords(true_x, true_y);				
		}
		
		public LayoutEngine$Coords get_coords_simple(LockscreenWidget widget, float radius){
			//absolute positioning
			int base_x = this.engine.windowwidth/2 - engine.big_size/2;
			// base_x centres the big tile horizontally, and base_y is its top edge.
			int base_y = (int)(this.engine.windowheight * 0.5f) + (int)Util.convertDpToPixel(0, this.engine.activity) - (int)(engine.small_size * 0.3f);
			int true_x = 0;
	        int true_y = 0;
	        if(widget.pos == 0){
	        	//center
	        	true_x = base_x;
	        	true_y = base_y;
	        }
	        else{
	        	
				base_x = this.engine.windowwidth/2;
				Log.e(this.engine.TAG, "LockScreenService - Centered on : "+base_x+","+base_y );
				
				if(widget.pos > 8){
					//linear row for the last 3 icons
					true_x = 0;
			        true_y = 0;
			        // This row sits above the centre tile. Positions above 11 keep x at 0.
			        base_y -= (engine.big_size/2 + engine.medium_size/2 + engine.small_size/2 + (int)Util.convertDpToPixel(10, this.engine.activity));
					if(widget.pos == 9)
						true_x = (int)Util.convertDpToPixel(20, this.engine.activity);
					if(widget.pos == 10)
						true_x = this.engine.windowwidth - engine.small_size - (int)Util.convertDpToPixel(20, this.engine.activity);
					if(widget.pos == 11)
						true_x = this.engine.windowwidth/2 - engine.small_size/2;
					return new LayoutEngine$Coords(true_x, base_y);
				}
				else{
					int pos = widget.pos;
					int widget_size = engine.getWidgetSize(widget);
				    // Positions 1 to 8, and negative ones, use the circular angle formula. The
				    // ring is centred on the middle of the big centre tile (base_y + big_size/2).
				    double angle = Math.PI * 2 * (pos-3.5) / 8.0;
					int x = (int) ((widget_size/2 + radius) * Math.cos(angle));
					int y = (int) ((widget_size/2 + radius) * Math.sin(angle));					
				
		        	true_x = x + (base_x-widget_size/2);
		        	true_y = y + (base_y+engine.big_size/2-widget_size/2);
		        	return new LayoutEngine$Coords(true_x, true_y);	
				}
				
	        }
	  
	        return new LayoutEngine$Coords(true_x, true_y);			
	        	
		}
	    /**
	     * The mode is always stored. The index sets change only for 0, 1 and 2, so other values
	     * keep the previous sets.
	     */
	    public void setMode(int mode){
	    	this.mode = mode;
	    	if(mode == 0){
	    		big_indices = new HashSet(Arrays.asList(0,6)); //outer tiles
				medium_indices = new HashSet(Arrays.asList(2,3,4,5)); //medium tiles
				small_indices = new HashSet(Arrays.asList(1,7,8,9,10,11)); //small tiles
	    	}
	    	else if(mode == 1){
	    		
	    		//center is big always
	    		big_indices = new HashSet(Arrays.asList(0)); //center only
				medium_indices = new HashSet(Arrays.asList(1,2,3,4,5,6,7,8)); //medium tiles
				small_indices = new HashSet(Arrays.asList(9,10,11)); //small tiles
	    	}
            else if(mode == 2){
	    		
	    		big_indices = new HashSet(Arrays.asList(0,1)); //top row
				medium_indices = new HashSet(Arrays.asList(2,3,4)); //medium tiles
				small_indices = new HashSet(Arrays.asList(5,6,7,8,9,10,11)); //small tiles
	    	}
	    }
	}
