/*
 * Loads pages for display and keeps the one shared page viewer. create builds that viewer from
 * AppBase settings, which give the main page address and an optional FailoverHttpClient, and it
 * must run before getInstance, load or loadMainPage. load sorts each URL: an empty one is ignored,
 * a delayed or https one goes to the context's showError, one the context claims is handed to it,
 * and any other starts a fetch on a background BrowserRunner thread. The runner fills a fresh
 * ListPanel, hands it to the UpdateScreen and records the URL in NavigationHistory. It also
 * fetches the images of the ImageLabel2 entries queued in pendingImages in one batched request.
 * close stops the runner and screen thread and drops the shared instance.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BrowserPage {

    /**
     * The screen showing the current content; close sets it to null, after which refresh and
     * resetScroll do nothing.
     */
    private UpdateScreen pageHost = null;

    // singleton
    private static BrowserPage instance = null;
    // instances are obtained through create
    private BrowserPage(Hashtable h) {
        // The AppBase settings table, read by getParam for keys such as mainPageParams and
        // base_url.
        params = h;
    }

    /**
     * Joined with the mainPageParams setting to form the full main-page URL used by isMainPage and
     * loadMainPage.
     */
    private static String mainPage;

    public AppBase context = null;

    /**
     * The current fetch thread, replaced by every startFetch; it is null before the first fetch
     * and after close.
     */
    private BrowserRunner runner = null;
    private Hashtable params = null;
    /**
     * When set, the runner steps NavigationHistory back once after its push and then clears this
     * flag.
     */
    public boolean needsRefresh = false;
    /**
     * Shared with the runner thread; load clears it under the runner's lock, and the runner clears
     * it again before relaying an over-tall page.
     */
    private Vector pendingImages;
    public boolean loading;

    // while false, load() refreshes the screen first
    public boolean ready = false;
    private static FailoverHttpClient tunnel;

    // factory

    public static final BrowserPage create(AppBase appB) {
        // Garbage is collected before the new viewer and screen are allocated, so memory held by
        // an earlier viewer can be reclaimed first.
        System.gc();
        // Each call replaces the shared instance, so getInstance returns the most recently created
        // one.
        instance = new BrowserPage(appB.getSettings());
        instance.context = appB;
        instance.pageHost = new UpdateScreen(appB.getDisplay());
        // Both settings are cast as read; a value of another type throws ClassCastException here.
        mainPage = (String)appB.getSettings().get("mainPage");
        tunnel = (FailoverHttpClient)appB.getSettings().get("tunnel");
        instance.pendingImages = new Vector();
        return instance;

    }


    // get the instance

    public static final BrowserPage getInstance() {
        // Null before create and after close.
        return instance;
    }

    // core methods

    public final Object getParam(Object key) {

        // Hashtable.get throws NullPointerException for a null key.
        return params.get(key);
    }

    public final void load(final String url, boolean refresh, boolean delayLoad) {
        if (!this.ready) {
            this.pageHost.refreshScreen();
        }
        // The screen refresh above still happens for an empty URL, because this check comes after
        // it.
        if (url == null || url.length() == 0) {
            return;
        }

        // cancel only raises the runner's flag and stops its reader; it does not wait for the
        // thread to end.
        if (this.isRunnerLoading()) {
            this.runner.cancel();
        }

        // loadImages is synchronized on the runner, so this block waits until any image pass in
        // progress returns before the list is emptied.
        if (runner != null) {
            synchronized (this.runner) {
                this.pendingImages.setSize(0);
            }
        }
        // With a null context, a delayed or https URL is not stopped here and is fetched by the
        // next branch.
        if ((delayLoad || url.startsWith("https:")) && this.context != null) {
            this.context.showError(url);
            return;
        }
        else if ((this.context == null || !this.context.matchesPrefix(url))) {
            System.gc();
            // A blank panel gives an empty screen something to show while the fetch runs.
            if (this.pageHost.content == null) {
                this.pageHost.setLoadContext(new ListPanel(0, 0));
            }
            this.startFetch(HttpUtil.resolveUrl(url), refresh);
        }
        else if (this.context.handleUrl(url)) {
            this.close(false);
        }
    }


    public final void resetScroll() {
        if(pageHost != null)
            pageHost.setLoadContext(new ListPanel(0, 0));
    }

    /**
     * Requires that a fetch has started, since runner is used directly. The runner is cancelled
     * before join, so the thread leaves at its next checkCancelled instead of finishing the page.
     */
    public final void close(boolean backNeeded) {
        NavigationHistory.getInstance().clear();
        NavigationHistory2.getInstance().reset();

        this.pageHost.stopThread();

        this.runner.cancel();
        // Issued before context is cleared, because the back command is read from the context.
        if(backNeeded)
            this.context.onCommand(this.context.backCommand);
        this.context = null;

        try {
            // Waits for the runner thread to end; an interrupt only ends the wait early.
            this.runner.join();
        }
        catch (InterruptedException ie) { }

        this.runner = null;
        this.instance = null;
        this.pageHost = null;

        System.gc();
    }

    /**
     * With useLastSaved, the current history URL is fetched again with refreshAll false, so it is
     * not pushed a second time; otherwise the view is only reset and repainted.
     */
    public final void refresh(boolean useLastSaved) {
        if (useLastSaved) {
            String last = NavigationHistory.getInstance().current();
            this.startFetch(last, false);
        }
        else if (this.pageHost != null) {
            this.pageHost.resetView();
            this.pageHost.repaint();
        }
    }

    /**
     * Saves and clears the NavigationHistory2 state first; finishLoad restores it if the screen
     * never takes this fetch's panel. A previous runner is not cancelled here; load does that.
     */
    private void startFetch(final String url, boolean all) {
        NavigationHistory2.getInstance().saveAndClear();

        ListPanel loadcontext = new ListPanel(0, 0);
        this.runner = new BrowserRunner(url, loadcontext, all);
        this.pageHost.resetView();
        this.runner.start();
    }

    /**
     * An empty string when no fetch has run yet.
     */
    public final String getProgressText() {
        String result = "";
        if (this.runner != null) {
            result = this.runner.progress();
        }
        return result;
    }

    public final boolean isRunnerLoading() {
        // True from the runner's construction until its run ends or cancel is called.
        return this.runner == null ? false : this.runner.loading;
    }

    public final boolean isFetching() {
        // True only while the runner is inside loadImages.
        return this.runner != null ? this.runner.running : false;
    }

    /**
     * If the screen is not showing the runner's panel yet, the focus state saved by startFetch is
     * restored before the runner is stopped.
     */
    synchronized public final void finishLoad() {

        if (this.pageHost.content != this.runner.context) {
            NavigationHistory2.getInstance().restore();
        }
        this.runner.cancel();
    }

    /**
     * Forgets the visited pages and the focus list, as close does.
     */
    public final void clear() {
        NavigationHistory.getInstance().clear();
        NavigationHistory2.getInstance().reset();
    }

    public final void addPendingImage(ImageLabel2 il) {
        this.pendingImages.addElement(il);
    }


    public final boolean isMainPage() {
        String current = NavigationHistory.getInstance().current();

        // A missing mainPageParams entry is appended as the text null by string concatenation,
        // here and in loadMainPage alike.
        return (mainPage + getParam("mainPageParams")).equals(current);
    }

    public final void loadMainPage() {
        this.loading = true;
        // refresh is true, so the main page URL is pushed onto NavigationHistory when it loads.
        this.load(mainPage + getParam("mainPageParams"), true, false);
    }

    public static final boolean hasTunnel() {
        if (tunnel != null) {
            return true;
        }
        return false;
    }

    public static final FailoverHttpClient getTunnel() {
        return tunnel;
    }

    /**
     * Loads one page: the reader fills the panel, a first image pass runs, and the panel is put on
     * the screen. A page taller than the screen is laid out again and a second image pass runs.
     * cancel raises a volatile flag that checkCancelled turns into an InterruptedException between
     * steps.
     */
    private final class BrowserRunner extends Thread {
        private final BrowserPage owner;
        public String url = null;
        public ListPanel context = null;
        public ResourceFetcher reader = null;
        private boolean refreshAll = true;
        public boolean running;
        public boolean loading = false;
        private volatile boolean cancelled;
        /**
         * Holds the leading bracket; progress truncates back to it on every call.
         */
        public StringBuffer progressBuf = new StringBuffer("[");

        BrowserRunner(String loadUrl, ListPanel loadContext, boolean refreshAll) {
            super("BrowserRunner");
            this.owner = BrowserPage.this;
            this.loading = true;
            this.url = loadUrl;
            this.context = loadContext;
            this.refreshAll = refreshAll;
            this.reader = new ResourceFetcher(loadUrl, loadContext);
            this.cancelled = false;
        }

        public final void run() {
            try {
                this.checkCancelled();
                // The screen's thread is woken before the blocking reader.load call.
                owner.getPageHost(owner).wakeThread();
                int status = reader.load();
                // The status value reaches signal, which ignores it and only wakes threads waiting
                // on the page.
                BrowserPage.notifyWaiters(owner, status);

                this.checkCancelled();

                loadImages();
                this.checkCancelled();

                // refreshAll carries load's refresh flag, so only such loads are added to the
                // history.
                if (this.refreshAll) {
                    NavigationHistory.getInstance().push(url);
                }

                if (BrowserPage.needsRefreshOf(owner)) {
                    NavigationHistory.getInstance().goBack();
                    owner.needsRefresh = false;
                }


                // Once the screen holds this panel, finishLoad no longer restores the saved focus
                // state.
                BrowserPage.getPageHost(owner).setLoadContext(this.context);
                this.context.attachItems();
                owner.refresh(false);
                this.checkCancelled();

                // content taller than the screen: lay out again with room for the scrollbar
                if (context.height > BrowserPage.getPageHost(owner).getScreenHeight()) {
                    // For example, a screen width of 240 gives a hover of 232 before reset and
                    // attachItems lay the panel out again. Pending images are cleared first, so
                    // the second pass fetches only entries queued after that.
                    this.context.hover = BrowserPage.getPageHost(owner).getWidth() - 8;
                    this.context.reset();
                    BrowserPage.getPendingImages(owner).setSize(0);
                    this.context.attachItems();
                    owner.refresh(false);
                }
                this.checkCancelled();

                loadImages();
            }
            catch (InterruptedException ie) {
                return;
            }
            finally {
                this.loading = false;
                // refresh(false) checks pageHost, so this does nothing once close has cleared it.
                owner.refresh(false);
            }
        }



        private void checkCancelled() throws InterruptedException {
            if(this.cancelled) {
                throw new InterruptedException();
            }
        }

        /**
         * Holds the runner's lock for the whole pass, so load cannot empty the list while URLs and
         * images are being matched by index.
         */
        synchronized private void loadImages() throws InterruptedException {

            this.running = true;
            Vector pendingImages = BrowserPage.getPendingImages(owner);
            String[] imageUrls = null;
            try {
                if (pendingImages.size() <= 0) {
                    return;
                }
                imageUrls = new String[pendingImages.size()];

                for (int i = 0; i < pendingImages.size(); i++) {
                    this.checkCancelled();

                    // Each image URL is resolved against the page's own URL.
                    String imageUrl = HttpUtil.resolveUrl(((ImageLabel2)pendingImages.elementAt(i)).url, this.url);
                    imageUrls[i] = imageUrl;
                }

                byte[][] images = null;
                this.checkCancelled();

                // All images come back from one ConcatRequest, sent with the base_url setting and
                // the main page. A null result ends the pass without touching any label.
                if ((images = ConcatRequest.fetchConcat((String)owner.getParam("base_url"), BrowserPage.getMainPage(), imageUrls)) == null) {
                    return;
                }

                // images[i] belongs to pendingImages element i; null entries leave that label
                // unchanged.
                for (int i = 0; i < pendingImages.size(); i++) {
                    if (images[i] != null) {
                        ImageLabel2 label = (ImageLabel2)pendingImages.elementAt(i);
                        label.setImage(Image.createImage(images[i], 0, images[i].length));
                    }
                    this.checkCancelled();
                }

            }
            finally {
                this.running = false;
            }
        }

        /**
         * The flag is raised only while the thread is alive, but loading and running are cleared
         * at once, so isRunnerLoading and isFetching turn false immediately.
         */
        public final void cancel() {
            if (this.isAlive()) {
                this.cancelled = true;
            }
            this.loading = false;
            this.running = false;
            this.reader.cancel();
        }

        public final String progress() {
            this.progressBuf.setLength(1);
            // Counts half-kilobyte steps: 3584 bytes gives 7, shown as 7/2 = 3, a dot and (7%2)*5
            // = 5, so the text is [3.5Kb]; 1024 bytes gives [1.0Kb].
            int i = (int)(this.reader.getLength() / 512);
            this.progressBuf.append(i / 2).append('.').append((i % 2) * 5).append('K').append('b').append(']');

            return this.progressBuf.toString();
        }
    }


    /**
     * Wakes every thread waiting on this page's monitor; the argument is unused.
     */
    private synchronized void signal(int i) {
        this.notifyAll();
    }

    /**
     * Returns null after close, because close clears context.
     */
    public final String getLinkAt(int i) {
        return this.context != null ? this.context.getString(i) : null;
    }

    public final Image getImage(String url) {
        return this.context != null ? this.context.loadImage(url) : null;
    }

    /**
     * Static accessors that take the page explicitly, used by the runner thread.
     */
    public static final UpdateScreen getPageHost(BrowserPage canvas) {
        return canvas.pageHost;
    }


    public static final void notifyWaiters(BrowserPage canvas, int i) {
        canvas.signal(i);
    }


    public static final boolean needsRefreshOf(BrowserPage canvas) {
        return canvas.needsRefresh;
    }

    public static final Vector getPendingImages(BrowserPage canvas) {
        return canvas.pendingImages;
    }

    public static final String getMainPage() {
        return BrowserPage.mainPage;
    }
}
