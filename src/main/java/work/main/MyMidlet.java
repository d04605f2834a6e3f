/*
 * MIDlet entry point that keeps its single instance in a static field, through which its methods
 * reach the Display and platform requests. On start it shows the current screen, or the main
 * canvas when none exists, then loads the image index; on exit it may open a link chosen by
 * GameConfig before destroying itself.
 */
package work.main;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameConfig;
import unnamed.NetManager;
import unnamed.MainCanvas;
import unnamed.ComponentFactory;
import unnamed.ImageLoader;

public class MyMidlet extends MIDlet {
    /**
     * Set by the constructor; startApp and showScreen depend on it being non-null.
     */
    public static MyMidlet midlet = null;
    public String targetUrl;
    public boolean enabled = true;

    public MyMidlet() {
        MyMidlet.midlet = this;
    }

    protected void destroyApp(boolean uncond) {
        if(NetManager.getInstance().subConn != null) {
            System.currentTimeMillis();
            NetManager.getInstance();
        }
    }

    public final void exit(boolean force) {
        // Flag values 0 and 61 open a fixed link; otherwise homeUrl is opened only when non-null,
        // and shutdown follows in every case.
        if(GameConfig.defaultFlag == 0 || GameConfig.defaultFlag == 61) {
            MyMidlet.midlet.openUrl("http://promo.example/forum/index.pih?fid=7172&cid=327");
        } else if(GameConfig.homeUrl != null) {
            MyMidlet.midlet.openUrl(GameConfig.homeUrl);
        }
        this.destroyApp(force);
        this.notifyDestroyed();
    }

    public final void finishWithLink() {
        if(this.targetUrl != null) {
            MyMidlet.midlet.openUrl(this.targetUrl);
        }
        MyMidlet.midlet.exit(false);
    }

    public final void openUrl(String url) {
        try {
            this.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
        }
    }

    public static void initSession() {
        ComponentFactory.getInstance().clearAll();
        ComponentFactory.getInstance().getOrCreate(310);
    }

    protected void pauseApp() {}

    protected void startApp() {
        Displayable cur = Display.getDisplay(MyMidlet.midlet).getCurrent();
        // Null on first launch; on a later startApp the existing screen is shown again instead of
        // the main canvas.
        if(cur == null) {
            MyMidlet.midlet.showScreen(MainCanvas.getInstance());
        } else {
            MyMidlet.midlet.showScreen(cur);
        }
        ImageLoader.loadImageIndex();
    }

    public static void showScreen(Displayable d) {
        Display.getDisplay(MyMidlet.midlet).setCurrent(d);
    }
}
