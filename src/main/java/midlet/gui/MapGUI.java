/*
 * Canvas that shows a map image; arrow keys pan it and commands zoom it, and in traffic mode it
 * shows numbered jam markers that can be touched to open their details. The constructor takes the
 * image from the Map. When the mode is MapThread.TRAFFIC_INFO, it swaps that image for a copy with
 * markers drawn by drawTrafficInfo, so paint only draws the image and a touch guide line. Panning
 * and zooming never redraw this canvas: each starts a new MapThread with the same mode, data and
 * return screen, and a changed location or zoom. getTrafficXY gives the pixel position that
 * drawing, hit testing and the guide line all share.
 */
package midlet.gui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.JamObject;
import midlet.MapThread;
import midlet.TrafficJamMidlet;
import midlet.gps.GeoLocation;
import midlet.map.Map;

public class MapGUI extends Canvas implements CommandListener {
	private Image mapImg;
	private Map map;
	private TrafficJamMidlet midlet;
	/**
	 * Screen the Back command returns to; it is handed on to every MapThread, so later maps keep
	 * the same way back.
	 */
	private Displayable currentWin;

	private Command zoomInCommand = new Command("Zoom-In", Command.ITEM, 2);
	private Command zoomOutCommand = new Command("Zoom-Out", Command.ITEM, 2);
	private Command backCommand = new Command("Back", Command.EXIT, 1);
	private Command infoCommand = new Command("View info", Command.EXIT, 2);
	
	public static int scrW;
	public static int scrH;
	
	private int mode;
	/**
	 * Payload for the mode; traffic drawing, touch handling and View info all cast it to a Vector
	 * of JamObject.
	 */
	private Object data;
	
	// off the screen until a tap or a drag points at a jam
	private int p1x = -1000, p1y = -1000, p2x = -1000, p2y = -1000;
	
	public MapGUI(Map map, TrafficJamMidlet midlet, int mode, Object data, Displayable currentWin){
		this.midlet = midlet;
		this.map = map;
		this.mode = mode;
		this.data = data;
		mapImg = this.map.getMapImage();
		this.currentWin = currentWin;
		
		addCommand(this.zoomInCommand);
		addCommand(this.zoomOutCommand);
		addCommand(this.backCommand);
		addCommand(this.infoCommand);
		
		// traffic info overlay
		if(mode == MapThread.TRAFFIC_INFO){
			// The markers are drawn into mapImg once, so paint does no work per jam.
			Vector trafficInfo = (Vector)data;
			mapImg = drawTrafficInfo(this.map, trafficInfo);
		}
		
		this.setCommandListener(this);
	}
	
	/**
	 * Copies the map into a new image of the same size. For each jam inside it, draws a circle and
	 * a 1-based number label. For each side with at least one jam beyond it, draws one edge arrow.
	 * Only the Map's own image is read.
	 */
	private Image drawTrafficInfo(Map map, Vector trafficInfo){
		boolean leftArrow = false;
		boolean rightArrow = false;
		boolean upArrow = false;
		boolean downArrow = false;
		
		Image mImg = map.getMapImage();
		// Image.createImage(width, height) gives a blank mutable image, which getGraphics needs;
		// the map is then drawn onto it.
		Image img = Image.createImage(mImg.getWidth(), mImg.getHeight());
		
		Image circleImage = null;
		Image arrowImage1 = null, arrowImage2 = null;
		Image arrowImage3 = null, arrowImage4 = null;
		try {
			circleImage = Image.createImage("/circle.png");
			arrowImage1 = Image.createImage("/arrow1.gif");
			arrowImage2 = Image.createImage("/arrow2.gif");
			arrowImage3 = Image.createImage("/arrow3.gif");
			arrowImage4 = Image.createImage("/arrow4.gif");
		}
		catch (Exception e) {
		}
			
		Graphics g = img.getGraphics();
		g.drawImage(mImg, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		int imageWidth = img.getWidth();
		int imageHeight = img.getHeight();
		
		int[] xy = null;
		for(int i=0;i<trafficInfo.size();i++){
			JamObject jo = (JamObject)trafficInfo.elementAt(i);
			xy = getTrafficXY(map, jo);
			
			int x = xy[0];
			int y = xy[1];
			
			// Jams outside the image only raise flags, and one jam can raise two: x = -5 and y =
			// 300 on a 240x280 image sets both left and down.
			if(x<0)
				leftArrow = true;
			if(y<0)
				upArrow = true;
			if(x>=imageWidth)
				rightArrow = true;
			if(y>=imageHeight)
				downArrow = true;
			
			int w=0, h=0;
			String tmp = null;
			// The label box sits left of the circle's bounding box, with its top-left at (x -
			// circleW/2 - w, y - circleH/2), where w is the text width plus 2 and h is the font
			// height plus 2; the first jam in the Vector shows "1".
			if(x>=0 && y>=0 && x<imageWidth && y<imageHeight){
				g.drawImage(circleImage, x-(circleImage.getWidth()/2), y-(circleImage.getHeight()/2), Graphics.TOP| Graphics.LEFT);
				tmp = ""+(i+1);
				Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
				g.setFont(f);
				f = g.getFont();
				w = 2+f.stringWidth(tmp); h = 2+f.getHeight();
				g.setColor(0xDDDDDD);
				g.fillRect(x-(circleImage.getWidth()/2)-w, y-(circleImage.getHeight()/2), w, h);
				g.setColor(0);
				g.drawString(tmp, x-(circleImage.getWidth()/2)-w, y-(circleImage.getHeight()/2), Graphics.TOP | Graphics.LEFT);
			}
		}
		
		// Each arrow is inset 2 pixels from its edge and centred on the other axis: a 20-wide up
		// arrow on a 240-wide image lands at x = (240-20)/2 = 110, y = 2.
		int w=0, h=0;
		if(leftArrow){
			w = arrowImage1.getWidth(); h = arrowImage1.getHeight();
			g.drawImage(arrowImage1, 2, (imageHeight-h)/2, Graphics.TOP | Graphics.LEFT);
		}
		if(rightArrow){
			w = arrowImage2.getWidth(); h = arrowImage2.getHeight();
			g.drawImage(arrowImage2, imageWidth-w-2, (imageHeight-h)/2, Graphics.TOP | Graphics.LEFT);
		}
		if(upArrow){
			w = arrowImage3.getWidth(); h = arrowImage3.getHeight();
			g.drawImage(arrowImage3, (imageWidth-w)/2, 2, Graphics.TOP | Graphics.LEFT);
		}
		if(downArrow){
			w = arrowImage4.getWidth(); h = arrowImage4.getHeight();
			g.drawImage(arrowImage4, (imageWidth-w)/2, imageHeight-h-2, Graphics.TOP | Graphics.LEFT);
		}

		return img;	
	}
	
	//return new int[]{x,y}
	private int[] getTrafficXY(Map map, JamObject jo){
		int[] xy = new int[2];
		Image mImg = map.getMapImage();
		GeoLocation myLoc = map.getLocation();
		
		double myLon = myLoc.getLongitude();
		double myLat = myLoc.getLatitude();
		
		double pixelsPerLon = map.getPixelsPerLonUnit(map.getZoom());
		double pixelsPerLat = map.getPixelsPerLatUnit(map.getZoom());
		
		int originX = mImg.getWidth()/2;
		int originY = mImg.getHeight()/2;
		
		int offX = (int)((-myLon + jo.getLongitude()) * pixelsPerLon);
		int offY = (int)((myLat - jo.getLatitude()) * pixelsPerLat);
		
		xy[0] = originX + offX;
		xy[1] = originY + offY;
		
		return xy;
	}
	

	/**
	 * Clears to white so any area not covered by mapImg is blank. In traffic mode it draws the
	 * guide from the touch point to the chosen jam, with a 16-pixel circle around the jam; at
	 * -1000 both fall off screen.
	 */
	public void paint(Graphics g){
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());
		g.drawImage(mapImg,0,0,Graphics.TOP | Graphics.LEFT);
		
		if(mode == MapThread.TRAFFIC_INFO){
			g.setColor(0x000000);
			g.setStrokeStyle(Graphics.SOLID);
			g.drawLine(p1x,p1y,p2x,p2y);
			g.drawArc(p2x-8,p2y-8,16,16,0,360);
		}
	}
		
	public void commandAction(Command c, Displayable s){
		if(c == backCommand){
			midlet.display.setCurrent(currentWin);
		}
		else if(c == zoomInCommand){
			// A lower zoom number means zoomed in, and the checks stop at 0 and 13, so this keeps
			// the zoom from 1 to 12.
			int newZoom = map.getZoom() - 1;
			
			if(newZoom == 0) // alredy max out
				return;
			
			// Only the zoom changes; the location, mode, data and return screen are passed on
			// unchanged.
			MapThread zit = new MapThread(midlet,currentWin,this.map.getLocation(),newZoom,this.mode,this.data);
			zit.start();
		}
		else if(c == zoomOutCommand){
			int newZoom = map.getZoom() + 1;
			
			if(newZoom == 13) // alredy min out
				return;
			
			MapThread zot = new MapThread(midlet,currentWin,this.map.getLocation(),newZoom,this.mode,this.data);
			zot.start();
		}
		else if(c == infoCommand){
			Vector v = (Vector)data;
			RequestResultGUI ifg = new RequestResultGUI(midlet, v,this);
			midlet.display.setCurrent(ifg);
		}
	}
	
	/**
	 * Each arrow key asks the Map for a location shifted one step that way and starts a MapThread
	 * at the current zoom; other keys do nothing.
	 */
	protected void keyPressed(int keyCode) {
          if(keyCode == getKeyCode(Canvas.LEFT)){
        	  MapThread t = new MapThread(midlet, currentWin, this.map.getNewLocation(Map.MAP_DIR_LEFT), map.getZoom(), this.mode, this.data);
        	  t.start(); 
          } else if(keyCode == getKeyCode(Canvas.RIGHT)){
        	  MapThread t = new MapThread(midlet, currentWin, this.map.getNewLocation(Map.MAP_DIR_RIGHT), map.getZoom(), this.mode, this.data);
        	  t.start();
          } else if(keyCode == getKeyCode(Canvas.UP)){
        	  MapThread t = new MapThread(midlet, currentWin, this.map.getNewLocation(Map.MAP_DIR_UP), map.getZoom(), this.mode, this.data);
        	  t.start();
          } else if(keyCode == getKeyCode(Canvas.DOWN)){
        	  MapThread t = new MapThread(midlet, currentWin, this.map.getNewLocation(Map.MAP_DIR_DOWN), map.getZoom(), this.mode, this.data);
        	  t.start();
          }
	}
	
	//return null if not found
	public JamObject getNearestJam(Map map, Vector list, int x, int y){
		int index = -1;
		double curSQDist = 10000000000.0;
		double tmp=0;
		int c = list.size();
		int[] xy = null;
		
		int w = map.getWidth(), h = map.getHeight();
		for(int i=0;i<c;i++){
			xy = getTrafficXY(map, (JamObject)list.elementAt(i));
			
			if(xy[0]>=0 && xy[0]<w && xy[1]>=0 && xy[1]<h){
				tmp = (xy[0]-x)*(xy[0]-x) + (xy[1]-y)*(xy[1]-y);
				if(tmp < curSQDist){
					curSQDist = tmp; index = i;
				}
			}
		}
		
		if(index == -1)
			return null;
		else
			return (JamObject)list.elementAt(index);
	}
	
	/**
	 * Press and drag both land here: the guide joins the finger to the nearest visible jam, or
	 * stays where it was when none is visible.
	 */
	protected void pointerDragged(int x, int y){
		if(mode != MapThread.TRAFFIC_INFO)
			return;
		
		JamObject jo = getNearestJam(map,(Vector)data,x,y);
		if(jo==null)
			return;
		
		int[] xy = getTrafficXY(map, jo);
		
		this.p1x = x; this.p1y = y;
		this.p2x = xy[0]; this.p2y = xy[1];
		
		repaint();
	}
	
	protected void pointerPressed(int x, int y){
		pointerDragged(x,y);
	}
	
	/**
	 * Release first moves the guide back off screen, then opens DetailsGUI for the jam nearest the
	 * release point, with this canvas as its return screen.
	 */
	protected void pointerReleased(int x, int y){
		if(mode != MapThread.TRAFFIC_INFO)
			return;
		
		this.p1x = -1000; this.p1y = -1000;
		this.p2x = -1000; this.p2y = -1000;
		repaint();
		
		JamObject jo = getNearestJam(this.map,(Vector)data,x,y);
		if(jo==null)
			return;
		
		DetailsGUI tg = new DetailsGUI(jo,midlet,this);
		midlet.display.setCurrent(tg);
	}
}
