/*
 * Draws the loading screen and, on its first paint, starts a thread that runs WorldTime.run, so
 * loading begins only once the splash is visible. The same canvas, flagged errorOccurred, serves
 * as the screen behind an error alert, and painting it then destroys the app.
 */
package garrara.screens;

import garrara.WorldTime;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashCanvas extends Canvas
{
    /**
     * Cleared on the first paint so that later repaints do not start loading again.
     */
    boolean started = true;
    WorldTime app;
    public boolean errorOccurred;

    public SplashCanvas(WorldTime app)
    {
        this.app = app;
    }

    protected void paint(Graphics g)
    {
        if (errorOccurred)
        {
            // Reached once the error alert has been dismissed; notifyDestroyed tells the platform
            // the app has ended, and drawing below still runs for this call.
            app.destroyApp(false);
            app.notifyDestroyed();
        }
        g.setColor(160, 224, 255);
        g.fillRect(0, 0, getWidth(), getHeight() - AppConfig.INSTANCE.bottomInset);
        g.setColor(0, 0, 0);
        Font f = g.getFont();
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString("#!WorldTime", getWidth()/2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("Loading...", getWidth()/2, getHeight() - g.getFont().getHeight(), Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("meridian.example", getWidth()/2, 0, Graphics.HCENTER | Graphics.TOP);
        g.setFont(f);

		if (started == true)
		{
			started = false;
			new Thread(app).start();
		}
    }

    /**
     * Called by run once loading is done to drop this canvas's reference to the app.
     */
    public void releaseApp()
    {
        app = null;
    }
}
