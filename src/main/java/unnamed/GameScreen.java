package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * This class handles the GameCanvas user interface and key events.
 * It draws the screen into the off-screen buffer and shows a status bar
 * with an info line.
 */
public abstract class GameScreen extends GameCanvas{
	        
	//--------------------------------------
	// Constants
	//--------------------------------------
	/** The line height of a Form or map. */
	public static final int lineHeight= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight()+4;

	//--------------------------------------
	// fonts used to draw text
	//--------------------------------------
	
    /** This font is used for the status bar text.  */
    static public final Font titleFont= Font.getFont(
    		Font.FACE_PROPORTIONAL, 
    		Font.STYLE_BOLD,
    		Font.SIZE_LARGE);
    /** This font is used for the info line. */
    static public final Font smallFont= Font.getFont(
    		Font.FACE_PROPORTIONAL, 
    		Font.STYLE_BOLD,
    		Font.SIZE_MEDIUM);
    /** This font is used for the hint line at the bottom. */
    static public final Font hintFont= Font.getFont(
    		Font.FACE_PROPORTIONAL, 
    		Font.STYLE_BOLD,
    		Font.SIZE_SMALL);

   	//-----------------------------------------------------------------------

	//--------------------------------------
	// shared components
	//--------------------------------------

	public MapResources imageLoader;

	public RouteSettings routeSettings;
	
	//--------------------------------------
	// Temporary
	//--------------------------------------
	
    public int lastKey= Integer.MIN_VALUE;

	//--------------------------------------
	// current UI state
	//-------------------------------------
	
	/** True to draw in night colors. */
	public boolean night= false;

	/** The content of the status bar. */
	public MapHud mapHud;

	/** Handles keys and tells the current mode. */
	public MapController cache;
	
	/** The set of buttons handling keys. */
	public Callback keys;

	//--------------------------------------
	// current UI state
	//-------------------------------------
	
	/** This is the main icon of the status bar. */
	public Image topImage;
	public Image bottomImage;
	/** The blue bar image. */
	public Image barImage;
	/** Repaint flag, set or toggled with the status bar visibility. */
	public boolean repaint= true;
	/** The width of the status bar text area. */
	public int barLeft;
	/** The left x position of the status bar text area. */
	public int barRight;
	/** The x position of the status bar text. */
	public int barPos;
	/** The x position of the main icon. */
	public int barX;
	/** The y position of the status bar glyphs. */
	public int barTop;
	/** The padding of the status bar text area. */
	public int barPad;
	/** Graphics of the off-screen buffer. */
	public Graphics buffer;
    public int width;
    public int height;

    /** True when the status bar is shown. */
	public boolean visible= true;
	/** The info line shown while navigating. */
	public int page= 2;

	//-----------------------------------------------------------------------

	/*
	 * Creates the full screen canvas with its off-screen buffer and the
	 * default screen size.
	 */
	public GameScreen(){
		// Passing false keeps key events going to keyPressed and keyReleased.
		super(false);
		this.setFullScreenMode(true);
		//Use the graphics buffer for all paint operations
		this.buffer= this.getGraphics();
		//assume the default screen size
		this.width= 240;
		this.height= 320;
	}

	/**
	 * Sets the cache instance and lays out the status bar.
	 * @param c
	 */
	public final void start(MapController c){
		// imageLoader and mapHud must be set before this call, because it uses both.
		this.cache= c;
		
		this.routeSettings= RouteSettings.getInstance();

        this.barImage= MapResources.loadImage("/BLUEBAR.png");
        // The main icon without a maneuver (MapHud's alternate icon).
        Image rightHand= this.imageLoader.getMapItiImageAt(0);
        //get the width of the text area
        this.barLeft= this.getFontHeight();
        this.barPad= 0;
        this.barLeft+= this.barPad<<1;
        //get the left x position of the text area
        this.barRight= this.width- this.barLeft;
        //get the x position of the main icon
        this.barX= this.barRight-rightHand.getWidth();
        this.barPos= this.barRight+this.barPad;
                
        this.barTop= 5;
        
        // The hud gets the same width as the text area.
        this.mapHud.subLevel= this.barLeft;
	}
	
	/**
	 * The status bar size is taken from the height of the map font text.
	 * @return
	 */
	public final int getFontHeight() {
		// The bar height is the height of six digits in the map font.
		BitmapFont mapFont= BitmapFont.getFont("/mapfont.bmf");
		RunLayout textRect= mapFont.layout("000000");
		return textRect.totalWidth;
	}

	/**
	 * Set visibility of the status bar and request a repaint.
	 * @param b
	 */
	public final void setVisible(boolean b) {
		this.visible= b;
		this.repaint= true;
	}
	
	/**
	 * Change to the next info line.
	 */
	public final void nextPage() {
		// The pages cycle 0, 1, 2 and start at 2.
		this.page++;
		if (this.page>2) {
			this.page= 0;
		}
	}
	
	//------------ layer handling and paint provider --------------------
	
	/**
	 * Draw visible game objects into a buffer.
	 */
	public final void render() {
		Graphics buffer;
		Layer layer;
		
			//get a reference to a graphics object to draw with
		buffer= this.buffer;
	    
		// Each step draws over the ones before it, and the event layer is drawn last, on top.
		this.drawBase(buffer);
		this.drawFrame(buffer);
		this.drawStatusBar(buffer);
		this.drawPanel(buffer);
			//draw the event layer if any
        layer= this.routeSettings.eventSink;
		if (!(layer==null)) {
			layer.draw(buffer,this.height);
		}
				//copy image to the graphics buffer, show on screen
		this.flushGraphics();
	}
	
	/**
	 * This method draws the status bar, a text row with options
	 * and icons.
	 * @param g
	 */
	public final void drawStatusBar(Graphics g) {
		int cx,cy;
		
		//only if the status bar is shown and a route is active
		if (this.mapHud.dirty&&this.visible&&(this.routeSettings.activeRoute!=null)) {
			//in night mode use a recolored icon
			if (this.night) {
			   this.topImage= this.imageLoader.recolor(this.mapHud.mainIcon,false);
			} else {
			   this.topImage= this.mapHud.mainIcon;
			}
			RunLayout glyphText= this.mapHud.glyphText;
			glyphText.prepare(this.night,this.imageLoader);
			// The text background is 6 pixels taller than the glyphs.
			int textHeight= glyphText.totalWidth+6;
			
			// Without a main icon nothing is drawn, and drawInfo relies on the icon being present.
			if (this.topImage==null) {
				return;
			}
			
				//draw the main icon
			g.drawImage(this.topImage,this.barX-2,2,Graphics.TOP|Graphics.LEFT);
			if (this.night) {
				g.setColor(0x00);
			} else {
				g.setColor(0xffffff);
			}
			if (!this.cache.isNavigating()) {
				// The rounded text background is only drawn when not navigating.
				g.fillRoundRect(this.barRight,2,this.barLeft-2,textHeight,10,10);
			}
				//draw the maps text
			if (this.night) {
				g.setColor(0xFF0000);
			} else {
				g.setColor(0x00);
			}
			
			// In alternate mode the glyphs are skipped and the suffix gets a "---" prefix.
			if (!this.mapHud.altMode) {
					//offset the text from the glyphs
				glyphText.drawRuns(this.barPos+2,this.barTop,g);
				
				g.setFont(GameScreen.titleFont);
				g.drawString(this.mapHud.currentSuffix,
						this.barPos+glyphText.maxRun,
						glyphText.totalWidth-3-GameScreen.titleFont.getBaselinePosition(),
						Graphics.TOP|Graphics.LEFT);
			} else {
				g.drawString("---"+this.mapHud.currentSuffix,this.barPos+glyphText.maxRun,
						glyphText.totalWidth-3-GameScreen.titleFont.getBaselinePosition(),
						Graphics.TOP|Graphics.LEFT);
			}
			
				//draw the alert
			cy= glyphText.tileHeight>>1;

			Image alert;
		    cx= this.width;
	        if (this.mapHud.alertShown && ((alert= this.mapHud.alertIcon)!=null)) {
	            g.drawImage(this.mapHud.alertIcon,cx,textHeight+cy,Graphics.TOP|Graphics.RIGHT);
	            cx= cx-this.mapHud.alertIcon.getWidth();
	        }	

				//draw the warnings
            if (this.mapHud.warnShown && ((alert= this.mapHud.warnIcon)!=null)) {
	            g.drawImage(this.mapHud.warnIcon, cx, textHeight+cy, Graphics.TOP|Graphics.RIGHT);
		    }
	         
	        this.drawInfo(g);
	        
		}
	}

	/**
	 * This method draws the info line and the hint line while navigating.
	 * @param g
	 */
	public final void drawInfo(Graphics g) {
		StringBuffer buffer;
		String text;
        
		if (this.cache.isNavigating()) {
			// Page 2 shows duration, level and distance, in that order, separated by two spaces.
			if ((this.page== 2)) {
				RouteState engine= this.routeSettings.engine;
				buffer= new StringBuffer();
				// RouteTracker keeps the distance to the route end in speedCamDistance and the time
				// to it (seconds) in offTrackCount.
		      	GeoFormat.appendDistance(this.routeSettings.languageIndex,engine.speedCamDistance,buffer);
				text= buffer.toString();
				// The buffer is cleared and reused for each value.
				buffer.setLength(0);
				GeoFormat.appendDuration(engine.offTrackCount,buffer);
				String text2= buffer.toString();
				buffer.setLength(0);
				int level= this.mapHud.level;
		      	GeoFormat.appendSpeed(this.routeSettings.languageIndex,level,buffer);
				String text1= buffer.toString();
				g.setFont(GameScreen.smallFont);
				text= text2+"  "+text1+"  "+text;
				g.drawString(text,this.width>>1,
				   this.topImage.getHeight()+5,Graphics.HCENTER|Graphics.TOP);
				g.setFont(GameScreen.titleFont);
			}
			// Page 1 shows the secondary label if it is not empty. Page 0 shows no info line.
			if ((this.page== 1)) {
				String address= this.mapHud.secondaryLabel;
				if (!address.equals("")) {
				    text= GeoFormat.ellipsize(address,this.width,GameScreen.smallFont);
					g.setFont(GameScreen.smallFont);
					g.drawString(text,this.width>>1,
					   this.topImage.getHeight()+5,Graphics.HCENTER|Graphics.TOP);
					g.setFont(GameScreen.titleFont);
				}
			}

			//draw the hint line
        	text= this.mapHud.primaryLabel;
	        if (!text.equals("")){
				text= GeoFormat.ellipsize(text,this.width,GameScreen.hintFont);
				if (this.night) {
					g.setColor(0x797979);
				}else{
					g.setColor(0x9999FF);
				}
				// The hint strip starts 20 pixels above the bottom and is 22 high, so it runs past
				// the screen edge. The text baseline is 7 pixels above the bottom.
				g.fillRect(0, this.height-20, this.width, 22);
				g.setFont(GameScreen.hintFont);
				if (this.night) {
					g.setColor(0xffffff);
				} else {
					g.setColor(0);
				}
	            g.drawString(text,this.width>>1,this.height-7,Graphics.HCENTER|Graphics.BASELINE);
			    // Restores the title font after each smaller text.
			    g.setFont(GameScreen.titleFont);
	        }
		}
	}
    
    //-------------------- drawing steps of render() --------------------
    
	/**
	 * First drawing step.
	 * @param g
	 */
	public abstract void drawBase(Graphics g);

	/**
	 * Last drawing step, after the status bar.
	 * @param g
	 */
	public abstract void drawPanel(Graphics g);
	
	/**
	 * Second drawing step.
	 * @param buffer2A
	 */
	public abstract void drawFrame(Graphics buffer2A);

	//----------------------------------------------------------------------------------
	
	/**
	 * A pressed key is offered to the active menu, then to the buttons.
	 * Key 7 changes the info line while navigating, otherwise it toggles
	 * the status bar.  The key is then passed to the cache.
	 * @param keyCode 
	 */
	public final void keyPressed(int keyCode) {
		CommandMenu menu;
		int key= Integer.MIN_VALUE;
        try {
        	// Codes with no game action throw, leaving the key at Integer.MIN_VALUE.
        	key= this.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        	//no game action for this key
        }

			// from active menu context
		if (((menu=this.cache.activeMenu)!=null) && menu.hitTest(keyCode,key)) {
			// The active menu handles the key first, then the buttons. A handled key goes no
			// further.
			return;
		}		
			// for all buttons
		if (this.keys.handleKey(keyCode,key)) {
			return;
		}
		
		// While navigating, key 7 moves to the next page. Otherwise it toggles both the bar and
		// the repaint flag.
		if (KEY_NUM7==keyCode) {
			//change display
			if (this.cache.isNavigating()) {
				this.repaint= true;
				this.nextPage();
			} else {
				this.visible= !this.visible;
				this.repaint= !this.repaint;
			}
		}
		// Key 7 also reaches the cache.
		this.cache.keyPressed(keyCode);
	}

	/**
	 * Ignore repeated keys.
	 * @param keyCode
	 */
	public final  void keyRepeated(int keyCode) {
	}
	
	/**
	 * Passes released keys to the cache.
	 * @param keyCode
	 */
	public final void keyReleased(int keyCode) {
		// Releases always reach the cache, even when the menu or a button handled the press.
		this.cache.keyReleased(keyCode);
	}

}
