package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Loads the content of a document from a local resource or an HTTP
 * connection (through the browser's tunnel when it has one) and parses
 * it into the document for a single load operation.
 */
public final class ResourceFetcher {

	/** The Document to load the resources into. */
	private ListPanel document= null;

	/** The url of the document. */
	private String url= null;
	
	/** Whether the Fetcher is cancelled. */
	private boolean cancelled= false;
	
	/** The character reader used in load(). */
	private CountingReader reader= null;

	/** The Parser used in load(). */
	private PageParser parser= null;

	//-----------------------------------------------------------------------
	
	/**
	 * Constructs the loader for a given document.
	 * @param url the url to load
	 * @param document the document to load
	 */
	public ResourceFetcher(String url, ListPanel document) {
		this.url= url;
		this.document= document;
	}
	
    /**
     * Loads a resource from a URL into the Document. The process
     * of loading may be interrupted by calling the cancel() method.
     * @return the HTTP response code returned, or -1 if this is not
     *     a HTTP connection
     * @throws InterruptedException if cancelled or if the loader
     *     thread is interrupted
     */
    public final int load()
	throws InterruptedException {
    	    	
    	//get the full url
    	String url= this.url;
    	// Message 10 is stored as the fragment text and message 11 is posted as the error.
    	String resFail= BrowserPage.getInstance().getLinkAt(10);
    	String parseFail= BrowserPage.getInstance().getLinkAt(11);
    	HttpConnection httpCon= null;
 		InputStream is= null;
		int responseCode= -1;
 		try {
			
			// A null URL returns -1 and posts no error.
			if (url==null) {
				//nothing to load
			} else {
	    	
				//local files are read as resources
				if (url.startsWith("file:///")) {
					String path= url.substring(7);
		   	   		is= this.getClass().getResourceAsStream(path);
				
				} else {
					//access remote file
					if (BrowserPage.hasTunnel()) {
		   	    		// A virtual connection is handed to the connection handler before its
		   	    		// response is read.
		   	    		httpCon= new StubHttpConnection(url);
	   	    	    	BrowserPage.getTunnel().postMessage((StubHttpConnection)httpCon);
	    	    	} else {
	   	    	    	httpCon= HttpUtil.getInstance().openGet(url);
	    	    	}
			   	    	
	   	    	// A cancel throws InterruptedException here, and the finally block still closes
	   	    	// anything opened.
	   	    	this.checkCancelled();
	    	    		// if it is a http connection
	    	    	if (!(httpCon== null)) {
	    	    		// A response code is only set for an HTTP connection, so local resources
	    	    		// return -1.
	    	    		responseCode= httpCon.getResponseCode();
	    	    	    is= httpCon.openDataInputStream();
	    	    	}
			   	    	
				}
	    	    this.checkCancelled();
				
	    	    if (!(is== null)) {
	    	    	// Gives other threads a chance to run before parsing starts.
	    	    	Thread.sleep(0);
	    	    	//create reader
	    	    	this.reader= new CountingReader(is,"UTF-8");
	    	    } else {
	    	      //report an error
	    	    	this.document.heading= resFail;
	    	    	// With no stream, the reader stays null and nothing is parsed.
	    	    	this.showError(parseFail);
	    	    }
	    	     //do not continue if no stream exists
	    	    this.checkCancelled();
			    if (!(this.reader== null)) {
			    	this.parser= new PageParser(this.reader,this.document);
			    	this.checkCancelled();
			    	this.parser.parse();
			    	// Clearing the reader after closing it keeps finally from closing it again and
			    	// makes getLength return -1.
			    	this.reader.close();
			    	this.reader= null;
			    }
	    	} 
	   	    
     	} catch (IOException e) {
     		
     		String error;
     		
	    	// The message names parsing only when an HTTP stream was open. Otherwise the load
	    	// message is posted.
	    	if ((httpCon!=null)&&(is!=null)) {
	    		error= "Exception while parsing ";
	    	} else {
	    	    error= parseFail;
	    	}
	    	
	    	this.showError(error);
 		} finally {
   	    	//cleanup to allow GC to reuse objects when no longer needed
   	    	if (!(this.reader== null)) {
	   	    	try {
   	    			this.reader.close();
   	    	 	} catch (IOException e) {
   	    	 	}
   	    	}
   	    	
   	    	if (is!=null) {
       	    	try {
   	    			is.close();
   	    	 	} catch (IOException e) {
   	    	 	}
   	    	}

   	    	if (!(httpCon== null)) {
   	    	   	try {
   	    	   		httpCon.close();
   	    	   	} catch (IOException e) {
   	    	   	}
   	    	}
 	    }
		
        return responseCode;
    }

    /**
     * Returns the number of bytes read when loading content into a document.
     * @return the number of bytes already read, or -1 if no reader exists
     */
    public final long getLength() {
    	if (this.reader!=null) {
    		return this.reader.bytesRead;
    	} else {
    		return -1;
    	}
    }
    
    /**
     * Shows the error as the text of the document.
     */
    private void showError(String error) {
    	this.document.addChild(new TextBlock(this.document, error));
    }

	//---------------------------------------------------------------------------
	
	/**
	 * Checks to see if cancelled.
	 * @throws InterruptedException 
	 */
	public final synchronized void checkCancelled()throws InterruptedException {
		// Synchronized with cancel, so a cancel made before this check always throws.
		if (this.cancelled) {
			throw new InterruptedException();
		}
	}
	
    /**
     * Cancel loading of this content.
     */
    public final synchronized void cancel() {
	   this.cancelled= true;
	   // A parser not yet made is stopped by the next cancellation check instead.
	   if (this.parser!=null) {
			//if parse active, cancel it too
		   this.parser.finish();
	   }
   }
    
}
