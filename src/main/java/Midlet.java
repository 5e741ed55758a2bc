/*
 * Application entry point: the first start builds one MainCanvas and shows it, later starts show
 * that same canvas again, and a pause calls its hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

	private MainCanvas canvas;
    public final void destroyApp(boolean unconditional) {
    }

    public final void pauseApp() {
    	// The canvas is still null if a pause comes before the first startApp.
    	if(canvas != null)
    		canvas.hideNotify();
    }

    public final void startApp() {
		if (canvas == null){
			canvas = new MainCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
		}else{
			Display.getDisplay(this).setCurrent(canvas);
		}
        
    }
    
}
