package unnamed;

/**
 * Runs the server request of a {@link ConnectionScreen} on its own thread, so
 * the GUI thread is not blocked. The result code or the exception is passed
 * back to the screen unless the task was cancelled.
 */
public final class ServerCommTask implements Runnable
{
    /**
     * Internal HTTP connector instance.
     */
    private FailoverHttpClient connector;
    private AppState state = AppState.getInstance();

    private ConnectionScreen listener;
    private volatile boolean cancelled = false;

    /** Create the task runner.
     *
     * @param l The connection screen to notify.
     */
    public ServerCommTask( ConnectionScreen l )
    {
        listener = l;
        // The HTTP client is taken from the application state, not created here.
        connector = state.display;
    }

    /** Start the connection. Nothing is reported back if this
     * task is cancelled.
     */
    public final void run()
    {
        try
        {
            // give a cancellation the chance to happen before the request starts
            Thread.sleep( 200L );
            // The flag is set from the GUI thread through cancel(). Only this check and the ones
            // after the request read it.
            if ( cancelled )
            {
                return;
            }

            // run the request according to the request type
            int code = 0;
            switch ( state.requestType )
            {
                case 0:
                case 10:
                    code = connector.fetchRecords( state.currentRequest );
                    break;
                case 1:
                    code = connector.fetchNext( state.currentRequest, state.requestOffset );
                    break;
                case 2:
                    code = connector.fetchFromOffset( state.currentRequest, state.requestOffset );
                    break;
                case 3:
                case 12:
                    code = connector.postData( state.routeRequest );
                    break;
                case 4:
                {
                    RecordEntry address = state.selectedEntry;
                    // When loaded, the report is sent through SmsMessenger instead of the HTTP
                    // client. The same rule applies to case 5.
                    if ( state.loaded )
                    {
                        code = SmsMessenger.getInstance().sendFormatted( address.name, address.label, state.extraText );
                        break;
                    }
                    code = connector.postRequest( address.offset, address.size, address.name, state.requestBase, state.extraText );
                    break;
                }
                case 5:
                {
                    LocatedItem address = state.selectedItem;
                    if ( state.loaded )
                    {
                        code = SmsMessenger.getInstance().sendFormatted( address.getTitle(), address.getSubtitle(), state.extraText );
                        break;
                    }
                    code = connector.postRequest( address.latitude, address.longitude, address.getTitle(), state.requestBase, state.extraText );
                    break;
                }
                case 6:
                    code = connector.postFormData( state.routeRequest, state.requestBase, state.extraText );
                    break;
                case 7:
                    code = connector.syncStore( state.storeKey, state.storeValue );
                    break;
                case 9:
                    code = connector.postQuery( ( MapEntry ) state.selectedItem );
                    break;
                case 13:
                    code = SmsMessenger.getInstance().sendAppLink();
                    break;
                case 14:
                case 18:
                    code = SmsMessenger.getInstance().sendPosition( state.returnMode, state.lastError );
                    break;
                case 15:
                {
                    RecordEntry address = state.selectedEntry;
                    // Slot order is fixed by position. The name fills two text slots and two slots
                    // stay empty.
                    int[] pointUnit = new int[] {
                            address.offset,
                            address.size
                        };
                    String[] textUnit = new String[] {
                            address.name,
                            address.name,
                            address.label,
                            "",
                            "",
                            state.extraText
                        };
                    code = SmsMessenger.getInstance().sendWaypoints( pointUnit, textUnit, 'F' );
                    break;
                }
                case 16:
                {
                    ListItem listItem = state.selectedListItem;
                    // End comes before start, the same order that case 17 passes to postRequest.
                    int[] pointUnit = new int[] {
                            listItem.getEnd(),
                            listItem.getStart()
                        };
                    String[] textUnit = new String[] {
                            listItem.getTitle(),
                            state.extraText
                        };
                    code = SmsMessenger.getInstance().sendWaypoints( pointUnit, textUnit, 'D' );
                    break;
                }
                case 17:
                {
                    ListItem listItem = state.selectedListItem;
                    code = connector.postRequest( listItem.getEnd(), listItem.getStart(), listItem.getTitle(), state.requestBase, listItem.getSubtitle() );
                    break;
                }
                default:
                    break;
            }

            // A cancel during the request does not stop it. Only the callback is suppressed.
            if ( !cancelled )
            {
                listener.handleCommand( code );
            }
        }
        catch ( Exception ex )
        {
            if ( !cancelled )
            {
                // This includes an InterruptedException from the initial sleep, which the screen
                // handles separately.
                listener.onError( ex );
            }
        }
    }

    /** Cancel the current connection. Once cancelled, the result is no
     * longer passed to the listener.
     */
    public final void cancel()
    {
        // A request already in progress still runs to completion.
        cancelled = true;
    }
}
