/*
 * Draws a six-icon main menu on a canvas and turns key presses or taps into opening the matching
 * screen. The style comes from the user profile: either a carousel with one centred icon and its
 * two neighbours, slid by MenuAnimator, or a 3×2 grid where MenuAnimator2 slides a highlight frame
 * onto the chosen cell. Key handlers change imID and dir, then schedule a task on the shared
 * timer. Each tick moves a position or offset and calls repaint, and paint dispatches to drawFrame
 * or drawFrame2. commandAction maps imID 0–5 to the screen actions.
 */
package midlet.gui;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.TrafficJamMidlet;
import midlet.UserProfile;
import midlet.gps.GeoException;
import midlet.util.GeoCenter;

public class MainGUI extends Canvas implements CommandListener {
    private final TrafficJamMidlet midlet;

    /**
     * paint sets this on every call, and drawFrame and drawFrame2 draw on it, so they rely on
     * paint having run first with the current Graphics.
     */
    private static Graphics g;

    /**
     * rate is the number of ticks per move, after which both animators stop; interval is the
     * milliseconds between ticks.
     */
    private int rate = 10;
    private int interval = 15;
    /**
     * Only MenuAnimator sets this while the carousel slides, and keyPressed ignores all keys while
     * it is true.
     */
    private boolean animating = false;

    /**
     * Top-left corners of the six grid cells, indexed like imageList; these arrays are only
     * allocated in grid mode.
     */
    private int[] xc;
    private int[] yc;

    public static int GUI_MODE_ANIMATED = 0;
    public static int GUI_MODE_NORMAL = 1;
    public static int DIR_UP = 0;
    public static int DIR_DOWN = 1;
    public static int DIR_LEFT = 2;
    public static int DIR_RIGHT = 3;
    /**
     * Static, so the style read by the newest constructor decides how every instance paints.
     */
    public static int mode = GUI_MODE_NORMAL;

    private Command selectCmd = new Command("Select", Command.OK, 1);

    /**
     * Icons and labels share indices 0–5, the same values commandAction switches on.
     */
    private Image[] imageList = new Image[6];
    private String[] cmdStrList = new String[6];
    /**
     * imX is the left x of the centred carousel icon and is moved by MenuAnimator; imD is the
     * pixel gap to its neighbours.
     */
    private int imX, imY, imD;
    /**
     * Static, so the selected entry survives when a new MainGUI is built, for example after
     * InfoGUI's Back.
     */
    private static int imID = 0;
    private int dir = DIR_UP;
    /**
     * Counts ticks from 0 up to rate in grid mode; starting at rate means no displacement on the
     * first paint.
     */
    private int off = rate;
    private int scrWidth, scrHeight;
    private int imHeight;
    private int imWidth;
    /**
     * Horizontal and vertical spacing between grid cells.
     */
    private int dx, dy;

    /**
     * In grid mode this holds the cached background of all six icons built by createMenu2Image;
     * drawFrame only uses it as a per-frame buffer.
     */
    private Image mImage = null;

    // runs the menu animations, each task cancelling itself, on one thread
    private static Timer timer = new Timer();

    public MainGUI(TrafficJamMidlet tMidlet) {
	this.midlet = tMidlet;
	mode = UserProfile.getMenuStyle();
	midlet.setScreenWidth(this.getWidth());
	midlet.setScreenHeight(this.getHeight());
	try {
	    // The smaller icon set is used only in grid mode on screens narrower than 240 pixels.
	    if (mode == GUI_MODE_NORMAL && this.getWidth() < 240) {
		imageList[0] = Image.createImage("/selectGps1s.png");
		imageList[1] = Image.createImage("/settingss.png");
		imageList[2] = Image.createImage("/requestJam1s.png");
		imageList[3] = Image.createImage("/reportJam1s.png");
		imageList[4] = Image.createImage("/info1s.png");
		imageList[5] = Image.createImage("/exits.png");
	    } else {
		imageList[0] = Image.createImage("/selectGps1.png");
		imageList[1] = Image.createImage("/settings.png");
		imageList[2] = Image.createImage("/requestJam1.png");
		imageList[3] = Image.createImage("/reportJam1.png");
		imageList[4] = Image.createImage("/info1.png");
		imageList[5] = Image.createImage("/exit.png");
	    }
	} catch (IOException ioe) {
	}

	cmdStrList[0] = "GPS Selection";
	cmdStrList[1] = "Settings";
	cmdStrList[2] = "Request Jam";
	cmdStrList[3] = "Report Jam";
	cmdStrList[4] = "Info";
	cmdStrList[5] = "Exit";

	scrWidth = this.getWidth();
	scrHeight = this.getHeight();
	// Both layouts size everything from the first icon, so all icons are assumed to share its
	// size.
	if (mode == GUI_MODE_ANIMATED) {
	    imHeight = imageList[0].getHeight();
	    imWidth = imageList[0].getWidth();
	    imX = (scrWidth - imWidth) / 2;
	    imY = (scrHeight - imHeight) / 2;
	    imD = 10;
	} else if (mode == GUI_MODE_NORMAL) {
	    xc = new int[6];
	    yc = new int[6];

	    imWidth = imageList[0].getWidth();
	    imHeight = imageList[0].getHeight();
	    // The spacing splits leftover width into 4 gaps and height into 3. Example: 240×320
	    // screen, 60-pixel icons: dx=15, so xc is 15, 90, 165; dy=66, so yc is 76 for the top row
	    // and 202 for the bottom row.
	    dx = (scrWidth - 3 * imWidth) / 4;
	    dy = (scrHeight - 2 * imHeight) / 3;
	    xc[0] = dx;
	    xc[1] = 2 * dx + imWidth;
	    xc[2] = 3 * dx + 2 * imWidth;
	    xc[3] = xc[0];
	    xc[4] = xc[1];
	    xc[5] = xc[2];
	    // Shifts both rows 10 pixels down.
	    int t = 10;
	    yc[0] = dy + t;
	    yc[3] = 2 * dy + imHeight + t;
	    yc[1] = yc[0];
	    yc[2] = yc[0];
	    yc[4] = yc[3];
	    yc[5] = yc[3];
	}
    }

    public void paint(Graphics aGraphics) {
	g = aGraphics;
	if (mode == GUI_MODE_ANIMATED) {
	    drawFrame(imID, imX, imD);
	} else if (mode == GUI_MODE_NORMAL) {
	    drawFrame2(imID, dir, off);
	}
    }

    public void drawFrame(int imageID,int x,int d) {
	try {
	    // A new off-screen buffer is made for each frame; if it cannot be created, a garbage
	    // collection is requested and the frame is skipped.
	    mImage = Image.createImage(this.getWidth(), this.getHeight());
	} catch (Exception e) {
	    System.gc();
	    return;
	}

	Graphics xg = mImage.getGraphics();
	xg.setColor(0xffffff);
	xg.fillRect(0,0,scrWidth,scrHeight);

	imHeight = imageList[imageID].getHeight();
	imY = (scrHeight - imHeight) / 2;

	// fist draw the center image
	xg.drawImage(imageList[imageID],x,imY,Graphics.TOP|Graphics.LEFT);
        int nextImageID = 0;
        int prevImageID = 0;

        // Neighbours wrap around: imageID 5 has next 0, and imageID 0 has previous 5.
        if (imageID!=imageList.length-1) nextImageID=imageID+1;
        else nextImageID=0;

        if (imageID!=0) prevImageID=imageID-1;
        else prevImageID=imageList.length-1;

        imHeight = imageList[nextImageID].getHeight();
	imY = (scrHeight - imHeight) / 2;
        // The next icon sits right of the centre icon after a gap of d, and the previous one sits
        // at x - d - its own width; each is centred vertically by its own height.
        xg.drawImage(imageList[nextImageID],x+imageList[imageID].getWidth()+d,
                     imY,Graphics.TOP|Graphics.LEFT);

        imHeight = imageList[prevImageID].getHeight();
	imY = (scrHeight - imHeight) / 2;
        xg.drawImage(imageList[prevImageID],x - d - imageList[prevImageID].getWidth(),
                     imY,Graphics.TOP|Graphics.LEFT);

	g.setColor(0xffffff);
	g.fillRect(0,0,scrWidth,scrHeight);
	g.setColor(0);
	g.drawImage(mImage,0,0,Graphics.LEFT|Graphics.TOP);
	g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE));
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
	// The label comes from imID, not imageID; paint passes imID, so both agree.
	g.drawString(cmdStrList[imID], scrWidth / 2, scrHeight - 5, Graphics.BASELINE|Graphics.HCENTER);
	// Releasing the buffer lets it be collected between frames.
	mImage = null;
	xg = null;
    }

    private void drawFrame2(int imageID,int dir,int off) {
	// Builds the six-icon background only once; later frames reuse this.mImage.
	if (mImage == null) {
	    createMenu2Image();
	}
	// This local buffer shadows the field; this.mImage stays the cached background copied in
	// below.
	Image mImage = null;
	try {
	    mImage = Image.createImage(this.getWidth(), this.getHeight());
	} catch (Exception e) {
	    System.gc();
	    return;
	}

	Graphics xg = mImage.getGraphics();

	xg.drawImage(this.mImage,0,0,Graphics.LEFT|Graphics.TOP);

	int dispX = 0;
	int dispY = 0;

	if (dir == DIR_LEFT) {
	    // The offset shrinks from one full cell to zero as off goes from 0 to rate. Example:
	    // imWidth 60, dx 15, rate 10 gives a step of 7.5; off 0 puts the frame 75 px right, at the
	    // cell left behind, off 4 gives 45, and off 10 gives 0.
	    dispX =(int) (((double)(imWidth + dx)/rate) * (rate-off));
	} else if (dir == DIR_RIGHT) {
	    dispX =(int) (-((double)(imWidth + dx)/rate) * (rate-off));
	} else if (dir == DIR_UP) {
	    dispY =(int) (((double)(imHeight + dy)/rate) * (rate-off));
	} else if (dir == DIR_DOWN) {
	    dispY =(int) (-((double)(imHeight + dy)/rate) * (rate-off));
	}

	g.setColor(0);
	g.drawImage(mImage,0,0,Graphics.LEFT|Graphics.TOP);
	// Two rounded rectangles, 2 and 1 pixels outside the icon, form a 2-pixel highlight frame.
	g.drawRoundRect(xc[imageID]+dispX-2,yc[imageID]+dispY-2,
                  imageList[imageID].getWidth()+4,
                  imageList[imageID].getHeight()+4,10,10);
	g.drawRoundRect(xc[imageID]+dispX-1,yc[imageID]+dispY-1,
                  imageList[imageID].getWidth()+2,
                  imageList[imageID].getHeight()+2,10,10);

   	g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
	g.drawString(cmdStrList[imID], scrWidth / 2, 5, Graphics.HCENTER | Graphics.TOP);
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
    }

    private void createMenu2Image() {
	Image mImage;
	try {
	    mImage = Image.createImage(this.getWidth(), this.getHeight());
	} catch (Exception e) {
	    System.gc();
	    return;
	}
	Graphics xg = mImage.getGraphics();
	// Every cell's icon is drawn at its fixed position, so only the frame and label change per
	// frame.
	for (int i = 0; i < this.xc.length; i++) {
	    xg.drawImage(imageList[i],xc[i], yc[i], Graphics.TOP|Graphics.LEFT);
	}
	this.mImage = mImage;
    }

    protected void keyPressed(int keyCode) {
	if (animating) {
	    return;
	}
	// x and dx are the carousel's start position and per-tick step, used only in animated mode.
	int x = 0;
	double dx = 0;
	boolean left = false;
	if (keyCode == getKeyCode(Canvas.LEFT)) {
	    dir = DIR_LEFT;
	    if (mode == GUI_MODE_ANIMATED) {
	        left = true;
	        // Example: imX 90, imD 10, a 60-wide left icon gives x=20 and dx=7; on a 240-wide
	        // screen the target ax is 90, reached in 10 ticks.
	        x = imX - imD - imageList[(imID + imageList.length - 1) % imageList.length].getWidth(); //the last part is width of left pic
	        dx = ((double) imX - x) / rate;

	        if (imID==0) {
	            imID=imageList.length-1;
                } else imID--;
            } else {
	        // The post-decrement compares the old value, so 0 wraps to 5 and otherwise imID drops
	        // by one, for example 3 to 2.
	        if ((imID--) == 0) {
			imID = 5;
		}
		MenuAnimator2 an = new MenuAnimator2(this);
	       timer.schedule(an, 0L, interval);
	    }
	} else if (keyCode == getKeyCode(Canvas.RIGHT)) {
	    dir = DIR_RIGHT;
	    if (mode == GUI_MODE_ANIMATED) {
                // The start is where the right neighbour sits, so dx is negative. Example: imX 90
                // with a 60-wide icon gives x=160 and dx=-7.
                x = imX + imD + imageList[imID].getWidth();
                dx = ((double) imX - x) / rate;

                if (imID==imageList.length-1) {
                   imID=0;
                } else imID++;
            } else {
		// The post-increment wraps 5 to 0; otherwise imID rises by one.
		if ((imID++) == 5) {
			imID = 0;
		}
                MenuAnimator2 an = new MenuAnimator2(this);
               timer.schedule(an, 0L, interval);
            }
	} else if (keyCode == getKeyCode(Canvas.UP)) {
	    dir = DIR_UP;
	    if (mode == GUI_MODE_NORMAL) {
	        // With only two rows, up and down both switch row in the same column, for example 1 to
	        // 4 and 4 to 1.
	        if (imID > 2) {
	           imID -= 3;
                } else {
	           imID += 3;
                }
                MenuAnimator2 an = new MenuAnimator2(this);
	        timer.schedule(an, 0L, interval);
	    }
	} else if (keyCode == getKeyCode(Canvas.DOWN)) {
	    dir = DIR_DOWN;
	    if (mode == GUI_MODE_NORMAL) {
	        if (imID <= 2) {
		   imID += 3;
                } else {
		   imID -= 3;
                }
                MenuAnimator2 an = new MenuAnimator2(this);
	        timer.schedule(an, 0L, interval);
	    }
	} else if (keyCode == getKeyCode(Canvas.FIRE)) {
	    // FIRE acts as Select for the current icon.
	    commandAction(selectCmd, null);
	    return;
	} else {
	    return;
	}

	if (mode == GUI_MODE_ANIMATED) {
	    imWidth = imageList[imID].getWidth();
	    // The target ax centres the new icon by its own width.
	    MenuAnimator an = new MenuAnimator(this, x, dx,(scrWidth - imWidth) / 2, left);
            timer.schedule(an, 0L, interval);
	}
    }

    public void commandAction(Command command, Displayable displayable) {
	if (command == selectCmd) {
	    // There is no default case, so an imID outside 0–5 does nothing.
	    switch (imID) {
		case 0:
		    locationInitCmd();
		    break;
		case 1:
		    settingsCmd();
		    break;
		case 2:
		    requestCmd();
		    break;
		case 3:
		    reportCmd();
		    break;
		case 4:
		    infoCmd();
		    break;
		case 5:
		    exitCmd();
		    break;
	    }
	}
    }

    private void exitCmd() {
	midlet.exitMidlet();
    }

    private void settingsCmd() {
	midlet.display.setCurrent(new SettingsGUI(midlet));
    }

    private void infoCmd() {
	midlet.display.setCurrent(new InfoGUI(midlet));
    }

    private void requestCmd() {
	midlet.display.setCurrent(new RequestGUI(midlet));
    }

    private void reportCmd() {
	midlet.display.setCurrent(new ReportGUI(midlet,null));
    }

    private void locationInitCmd() {
	// GeoCenter.init runs on a separate thread, so this call returns at once. A GeoException, or
	// an init that ends without GeoCenter being initialised, shows an error alert followed by a
	// freshly built menu.
	Thread thread = new Thread(new Runnable() {
	    public void run() {
		try {
		    GeoCenter.init(midlet, UserProfile.getPreferredConnectionMethod());

		    if (!GeoCenter.isInit()) {
			final Alert alert = new Alert(null, "Device unavailable: Not initialised", null, AlertType.ERROR);
			midlet.display.setCurrent(alert, new MainGUI(midlet));
		    }
		} catch (GeoException e) {
		    final Alert alert = new Alert(null, e.getMessage(), null, AlertType.ERROR);
		    midlet.display.setCurrent(alert, new MainGUI(midlet));
		}
	    }
	});
	thread.start();
    }

    private boolean contains(int x1,int y1,int w,int h,int x,int y) {
	// Edges count as inside, so a tap on the right or bottom border still hits.
	if (x >= x1 && x <= x1 + w && y >= y1 && y <= y1 + h) {
	    return true;
	} else {
	    return false;
	}
    }
    protected void pointerPressed(int x,int y) {
	if (mode == GUI_MODE_NORMAL) {
	    // Only the grid mode reacts to taps; a tap on an icon selects it and opens its screen at
	    // once.
	    for (int i = 0; i < xc.length;i++) {
		if (contains(xc[i],yc[i],imageList[i].getWidth(),imageList[i].getHeight(),x,y)) {
		    imID = i;
		    commandAction(selectCmd, null);
		}
	    }
	}
    }

    /**
     * Moves the carousel x by dx each tick until it reaches ax from the side given by left, then
     * snaps imX to ax, clears animating and cancels itself.
     */
    static class MenuAnimator extends TimerTask {
	private double dx;
	/**
	 * Kept as a double so fractional steps add up; imX gets the truncated value each tick.
	 */
	private double x;
        private int ax = 0;
        boolean left;
	final MainGUI mainGui;
	public MenuAnimator(MainGUI gui, int x,  double dx,int ax,boolean left) {
	    this.mainGui = gui;
	    this.x = x;
	    this.dx = dx;
            this.ax = ax;
            this.left=left;
	}
	public void run() {
	    mainGui.animating = true;
	    this.x = this.x + this.dx;
	    mainGui.imX = (int) x;
	    // left means the icon moves right with positive dx, so it stops at x >= ax; otherwise it
	    // moves left and stops at x <= ax.
	    if (left) {
		if (x >= ax) {
		    mainGui.imX = ax;
		    mainGui.animating = false;
		    cancel();
		    System.gc();
		}
	    } else {
	        if (x <= ax) {
		    mainGui.imX = ax;
		    mainGui.animating = false;
		    cancel();
		    System.gc();
		}
	    }
	    // The final tick also repaints, so the snapped position is drawn.
	    mainGui.repaint();
	}
    }
    /**
     * Raises off by one per tick until it reaches rate, shrinking drawFrame2's displacement to
     * zero over rate ticks.
     */
    static class MenuAnimator2 extends TimerTask{
	final MainGUI mainGui;
	public MenuAnimator2(MainGUI gui) {

	    this.mainGui = gui;
	    // off is reset at construction, so a paint before the first tick already draws the frame
	    // at the previously selected cell.
	    this.mainGui.off = 0;
	}
	public void run() {
	    mainGui.off++;
	    mainGui.repaint();
	    if (mainGui.off >= mainGui.rate) {
		cancel();
		System.gc();
	    }
	}
    }
}
