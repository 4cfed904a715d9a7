/*
 * Runs one server request behind a wait screen and turns its outcome into an alert plus the
 * navigation that follows it. The constructor picks the title and prompt from
 * dataStore.requestType and schedules a ServerCommTask that is given this screen. handleCommand
 * takes a packed result code and onError an exception; both clear task under the screen's lock,
 * show an alert and set the state and resetType fields. accepts later reads those two fields to
 * decide where the select and back keys lead. goBack cancels a task still running, and task's null
 * check is what stops a second navigation.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

//-------------------------------------------------------------------------
// Connection wait screen.
//-------------------------------------------------------------------------

public abstract class ConnectionScreen extends BaseScreen
{
    /**
     * Decides what the select key (0 or 2) does in accepts. It is set by handleCommand and onError
     * just before their alert is shown.
     */
    private int state;
    /**
     * Decides what the back key (1) does. Any value other than the RESET_TYPE constants falls back
     * to presenter.back.
     */
    private int resetType;

    /** Running connection task, or null when finished or cancelled. */
    public ServerCommTask task;

    /** Screen title. */
    public String title;

    /** Screen prompt. */
    public String prompt = controller.getText((short) 69);

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

    /**
     * Create the screen.
     */
    public ConnectionScreen()
    {
        // The title depends only on the request type. Request 0 breaks without setting it, so
        // title stays null for that request.
        switch(dataStore.requestType)
        {
            case 0:
            {
                break;
            }

            case 3:
            {
                title = controller.getText((short) 70);
                break;
            }

            case 4:
            case 5:
            case 6:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            {
                // These eight request types share one title pair, picked by dataStore.loaded: text
                // 312 while not loaded, text 71 once loaded.
                if(!dataStore.loaded)
                {
                    title = controller.getText((short) 312);
                    break;
                }
                title = controller.getText((short) 71);
                break;
            }

            case 8:
            {
                title = controller.getText((short) 534);
                break;
            }

            case 9:
            {
                title = controller.getText((short) 185);
                break;
            }

            case 13:
            {
                title = controller.getText((short) 312);
                break;
            }

            case 21:
            {
                title = controller.getText((short) 72);
                // Request 21 is the only case that replaces the default prompt (text 69).
                prompt = controller.getText((short) 200);
                break;
            }

            default:
            {
                title = controller.getText((short) 68);
                break;
            }
        }

        // Until a result arrives, both keys fall through to presenter.back in accepts. STATE_BACK
        // matches none of the select branches, and RESET_TYPE_NONE takes the back key's default.
        this.state = STATE_BACK;
        this.resetType = RESET_TYPE_NONE;

        // Start a connection request.

        task = new ServerCommTask(this);
        // The task is assigned to the field before it is scheduled with a zero delay. A goBack
        // that comes in right away can therefore already find it and cancel it.
        new Timer2().schedule(task, (byte) 0);
    }

    //-------------------------------------------------------------------------
    // Command Handling
    //-------------------------------------------------------------------------

    /**
     * Go back to previous screen.
     */
    public final void goBack()
    {
        // Cancel the connection task.

        synchronized(this)
        {
            // A null task means a result, an error or an earlier goBack has already dealt with the
            // request. Returning here avoids navigating a second time.
            if(task == null)
            {
                return;
            }

            task.cancel();
            task = null;
        }

        // Mode 21 goes back on the display stack instead of to mode.
        if(dataStore.requestType == 21)
        {
            // Request 21 returns on the display stack. Every other request shows the screen stored
            // in mode, without the flag that the result screens pass as true.
            presenter.back();
            return;
        }
        presenter.showScreen(mode, false);
    }

    /**
     * Handle completion of the operation.
     * @param result Operation result code (type in the upper 16 bits, code in the lower 16 bits).
     */
    public final void handleCommand(int result)
    {
        // Clearing task makes any later goBack or onError return at once. Unlike onError, this
        // method does not check for a null task first, so it still runs after a cancel.
        synchronized(this)
        {
            task = null;
        }

        StringBuffer buffer = new StringBuffer(100);

        // Example: result 0x4FF37 gives resultType 0x40000 (TASK_ROUTES), and resultCode is the
        // short of 0xFF37, which is -201.
        int resultType = result & 0xffff0000;
        short resultCode = (short) (result & 0x0000ffff);
        String info = Settings.describe(result);

        // A bare TASK_GPS result with code 0 counts as success, like 0.
        if((result != 0) && (result != TASK_GPS))
        {
            // Requests 4, 5, 6, 15 and 16 skip the type checks and use the generic failure alert
            // at the end. Requests 14, 17 and 18 share their title but are still classified by
            // result type.
            if((dataStore.requestType != 4) && (dataStore.requestType != 5) && (dataStore.requestType != 6) &&
               (dataStore.requestType != 15) && (dataStore.requestType != 16))
            {
                // Request 13 is checked before the result type, so any failure for it gets the
                // same alert with state STATE_CLOSE.
                if(dataStore.requestType == 13)
                {
                    state = STATE_CLOSE;
                    buffer.append(controller.getText((short) 299));
                    buffer.append(info);
                    presenter.showAlert(controller.getText((short) 298), buffer.toString(), 4);
                }
                else if(resultType == TASK_REDIRECT)
                {
                    // A redirect switches the request type to 21 and opens screen 13. No alert is
                    // shown and state is left unchanged.
                    dataStore.requestType = 21;
                    presenter.showScreen(13, false);
                }
                else if(resultType == TASK_ROUTES)
                {
                    // Codes outside the cases below leave title null and add only info to the
                    // buffer. The alert then shows a null title with only the description text.
                    String title = null;

                    switch(resultCode)
                    {
                        case -402:
                        case -206:
                        case -201:
                        {
                            // These three codes set resetType back to NONE, so the back key
                            // returns through presenter.back.
                            resetType = RESET_TYPE_NONE;
                            title = controller.getText((short) 360);
                            buffer.append(controller.getText((short) 374));
                            state = STATE_BACK;
                            break;
                        }

                        case -401:
                        {
                            title = controller.getText((short) 81);
                            buffer.append(controller.getText((short) 198));
                            state = STATE_BACK;
                            break;
                        }

                        case -212:
                        {
                            title = controller.getText((short) 81);
                            buffer.append(controller.getText((short) 350));
                            state = STATE_CLOSE;
                            break;
                        }

                        case -5:
                        {
                            title = controller.getText((short) 359);
                            // -5 is the only routes code that sets RESET_TYPE_MANUAL, which sends
                            // the back key to mode instead of back.
                            resetType = RESET_TYPE_MANUAL;
                            buffer.append(controller.getText((short) 373));
                            state = STATE_CLOSE;
                            break;
                        }

                        default:
                        {
                            break;
                        }
                    }

                    buffer.append(info);
                    presenter.showAlert(title, buffer.toString(), 5);
                }
                else if((resultType == TASK_GPS) && (resultCode == -4))
                {
                    state = STATE_CLOSE;
                    presenter.showAlert(controller.getText((short) 88), controller.getText((short) 89), 5);
                }
                else if((resultType == TASK_GPS) && (resultCode == -209))
                {
                    String title;

                    // The message depends on whether an activation is stored. The suffix P or A
                    // shows which branch produced the alert.
                    if(dataStore.activation != null)
                    {
                        title = controller.getText((short) 360);
                        buffer.append(controller.getText((short) 374));
                        state = STATE_BACK;
                        buffer.append(" (8:-209P)");
                    }
                    else
                    {
                        title = controller.getText((short) 81);
                        buffer.append(controller.getText((short) 263));
                        state = STATE_BACK;
                        buffer.append(" (8:-209A)");
                    }
                    presenter.showAlert(title, buffer.toString(), 5);
                }
                else if((resultType == TASK_GPS) && (resultCode == -308))
                {
                    String title = controller.getText((short) 74);
                    // This alert builds its text in its own buffer, so nothing already in buffer
                    // is included.
                    StringBuffer buffer1;
                    buffer1 = new StringBuffer();
                    buffer1.append(controller.getText((short) 435));
                    buffer1.append(info);
                    state = STATE_CLOSE;
                    presenter.showAlert(title, buffer1.toString(), 4);
                }
                else if((resultType == TASK_CONFIRM) && (resultCode == 1))
                {
                    // A confirm result with code 1 is reported as a success text (514). Select
                    // then goes back through presenter.back.
                    state = STATE_BACK;
                    String message = controller.getText((short) 514);
                    presenter.showAlert(controller.getText((short) 77), message, 4);
                }

                // Other errors.

                else
                {
                    // errorDelay is the last showAlert argument. It stays 5 unless GPS code -502
                    // lowers it to 3.
                    int errorDelay = 5;

                    // Only request 21 lets the select key go back. Every other request returns to
                    // mode.
                    if(dataStore.requestType == 21)
                    {
                        state = STATE_BACK;
                    }
                    else
                    {
                        state = STATE_CLOSE;
                    }

                    // For network failures the description comes first, followed by text 92. That
                    // is also the text onError shows for an IOException.
                    if(resultType == TASK_NETWORK)
                    {
                        buffer.append(info);
                        buffer.append(" ");
                        buffer.append(controller.getText((short) 92));
                    }
                    else if(resultType == TASK_GPS)
                    {
                        // GPS failures override the state chosen above, so select returns to mode
                        // even for request 21. The -502 case changes it again to STATE_PIN.
                        state = STATE_CLOSE;

                        switch(resultCode)
                        {
                            case -504:
                            // -504 and -503 share text 472. Like -501 and the default, they keep
                            // STATE_CLOSE and the default delay.
                            case -503:
                            {
                                buffer.append(controller.getText((short) 472));
                                break;
                            }
                            case -502:
                            {
                                buffer.append(controller.getText((short) 471));
                                errorDelay = 3;
                                // With STATE_PIN the select key restarts in mode 3 on screen 13.
                                // RESET_TYPE_ALL makes the back key return at once.
                                state = STATE_PIN;
                                resetType = RESET_TYPE_ALL;
                                break;
                            }
                            case -501:
                            {
                                buffer.append(controller.getText((short) 442));
                                break;
                            }
                            default:
                            {
                                buffer.append(controller.getText((short) 90));
                                break;
                            }
                        }

                        buffer.append(info);
                    }
                    else
                    {
                        buffer.append(controller.getText((short) 90));
                        buffer.append(info);
                    }

                    presenter.showAlert(controller.getText((short) 74), buffer.toString(), errorDelay);
                }
            }
            else
            {
                // These request types always get STATE_CLOSE. The text depends on
                // dataStore.loaded: 299 before loading and 368 after.
                state = STATE_CLOSE;
                if(!dataStore.loaded)
                {
                    buffer.append(controller.getText((short) 299));
                }
                else
                {
                    buffer.append(controller.getText((short) 368));
                }
                buffer.append(info);
                presenter.showAlert(controller.getText((short) 298), buffer.toString(), 4);
            }
        }

        // Success.

        else
        {
            // Default for success, so select returns to mode unless a case below changes
            // state.
            state = STATE_CLOSE;

            switch(dataStore.requestType)
            {
                case 0:
                case 1:
                case 2:
                case 10:
                {
                    Element results = dataStore.currentRequest;
                    boolean found;
                    // Request 1 is judged by hasPlaces. Requests 0, 2 and 10 are judged by
                    // hasItems.
                    if(dataStore.requestType == 1)
                    {
                        found = results.hasPlaces();
                    }
                    else
                    {
                        found = results.hasItems();
                    }
                    if(found)
                    {
                        // Mode 0 shows screen 27; modes 1 and 2 show screen 12. Mode 10 is the nearby
                        // search of screen 17, which lists the places with their distances itself.
                        if(dataStore.requestType == 0)
                        {
                            presenter.showScreen(27, true);
                            break;
                        }
                        if(dataStore.requestType == 10)
                        {
                            // Request 10 does not open a list screen. It returns to the screen
                            // stored in mode.
                            presenter.showScreen(mode, false);
                            break;
                        }
                        presenter.showScreen(12, true);
                        break;
                    }
                    // With nothing found, state is still STATE_CLOSE from above, so select returns
                    // to mode after the alert.
                    presenter.showAlert(controller.getText((short) 74), controller.getText((short) 76), 4);
                    break;
                }

                case 3:
                {
                    // The parser has stored the route in dataStore.routeRequest; the route planner
                    // shows it, and the map loader fetches its overview (MapData, start and goal).
                    dataStore.core.applyDefaultRoute();
                    // Screen 3 is shown with the true flag used by the result screens. Request 12
                    // below applies the same route but returns to mode.
                    presenter.showScreen(3, true);
                    break;
                }

                case 12:
                {
                    // The new route from the current position (RouteFollower's reroute): its
                    // overview is fetched as for request 3, which hands it to the route follower,
                    // and the screen the reroute began on is shown again.
                    dataStore.core.applyDefaultRoute();
                    presenter.showScreen(mode, false);
                    break;
                }

                case 4:
                case 5:
                case 6:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                {
                    // Same loaded split as the constructor's title: text 195 before loading, text
                    // 78 after.
                    if(!dataStore.loaded)
                    {
                        presenter.showAlert(controller.getText((short) 77), controller.getText((short) 195), 4);
                        break;
                    }
                    presenter.showAlert(controller.getText((short) 77), controller.getText((short) 78), 4);
                    break;
                }

                case 9:
                {
                    // The place details of the POI info reply (dataStore.selectedItem).
                    presenter.showScreen(15, true);
                    break;
                }

                case 13:
                {
                    // Request 13 success uses text 195, the same as an unloaded 4–18 request.
                    presenter.showAlert(controller.getText((short) 77), controller.getText((short) 195), 4);
                    break;
                }

                case 21:
                {
                    // Request 21 success opens the reactivation view from the settings object. No
                    // alert is shown, and state remains STATE_CLOSE.
                    dataStore.getSettings().showReactivation();
                    break;
                }

                default:
                {
                    // Any other request type, such as 7, returns to the screen stored in mode.
                    presenter.showScreen(mode, false);
                    break;
                }
            }
        }
    }

    /**
     * Handle error.
     * @param exception Exception.
     */
    public final void onError(Exception exception)
    {
        // Dismiss the task.

        synchronized(this)
        {
            // An exception that arrives after a result, error or cancel has already cleared the
            // task is ignored, and nothing is shown.
            if(task == null)
            {
                return;
            }

            task = null;
        }

        // Show error alerts.

        if(dataStore.requestType == 21)
        {
            // Same rule as the generic failure path: request 21 goes back, and all others return
            // to mode.
            state = STATE_BACK;
        }
        else
        {
            state = STATE_CLOSE;
        }

        // ConnectionNotFoundException extends IOException, so it must be tested before the
        // IOException branch. Otherwise it would get the generic network text.
        if(exception instanceof ConnectionNotFoundException)
        {
            // Overrides the mode-based state. With RESET_TYPE_NETWORK the back key resets
            // the server addresses (dataStore.display) before returning, so the next request
            // starts over with the first one.
            state = STATE_BACK;
            resetType = RESET_TYPE_NETWORK;
            presenter.showAlert(controller.getText((short) 91), controller.getText((short) 352), 3);
        }
        else if(exception instanceof InterruptedException)
        {
            // InterruptedException and other IOExceptions keep the state chosen above and the
            // default resetType.
            presenter.showAlert(controller.getText((short) 91), controller.getText((short) 351), 4);
        }
        else if(exception instanceof IOException)
        {
            presenter.showAlert(controller.getText((short) 91), controller.getText((short) 92), 4);
        }
        else
        {
            // Exceptions of any other type show their own toString as the message.
            presenter.showAlert(controller.getText((short) 91), exception.toString(), 4);
        }
    }

    /**
     * Handle the answer of an alert (handleResult) or a key.
     * @param keyCode Key code (1 = back, 0 or 2 = select).
     * @return Always false.
     */
    public final boolean accepts(int keyCode)
    {
        dataStore.getSettings();

        // The back key is decided by resetType alone and ignores state. The select keys below use
        // state alone.
        if(keyCode == 1)
        {
            switch(this.resetType)
            {
                case RESET_TYPE_MANUAL:
                {
                    presenter.showScreen(mode, false);
                    break;
                }

                case RESET_TYPE_NETWORK:
                {
                    // The address reset runs before the screen change, so the next request built
                    // from mode uses the reset addresses.
                    dataStore.display.resetAddresses();
                    presenter.showScreen(mode, false);
                    break;
                }

                // MANUAL and ALL lead to the same place. Only NETWORK adds a step before it.
                case RESET_TYPE_ALL:
                {
                    presenter.showScreen(mode, false);
                    break;
                }

                default:
                {
                    presenter.back();
                    break;
                }
            }
        }
        else if(keyCode == 0 || keyCode == 2)
        {
            // Each state maps to one navigation. STATE_BACK and any unknown value fall to the
            // final presenter.back.
            if(state == STATE_CLOSE)
            {
                presenter.showScreen(mode, false);
            }
            else if(state == STATE_RETRY)
            {
                // RETRY takes two presses: the first shows the wait display and moves to WAIT, and
                // the second clears it and goes back.
                state = STATE_WAIT;
                presenter.showWait();
            }
            else if(state == STATE_WAIT)
            {
                presenter.clear();
                presenter.back();
            }
            else if(state == STATE_PIN)
            {
                // The request type is set to 3 before screen 13 opens, so whatever that screen
                // starts runs as a route request.
                dataStore.requestType = 3;
                presenter.showScreen(13, true);
            }
            else if(state == STATE_DISMISS)
            {
                // STATE_DISMISS currently does the same as the default branch.
                presenter.back();
            } else {
                presenter.back();
            }
        }

        // The method never reports a key as consumed.
        return false;
    }

    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------

    /** Wait screen states. */
    private static final int STATE_BACK = 0;
    /**
     * The state values are not contiguous. They are only compared for equality, so their exact
     * numbers matter only in staying distinct.
     */
    private static final int STATE_CLOSE = 1;
    private static final int STATE_RETRY = 4;
    private static final int STATE_WAIT = 5;
    private static final int STATE_PIN = 7;
    private static final int STATE_DISMISS = 9;

    private static final int RESET_TYPE_NONE = 0;
    private static final int RESET_TYPE_MANUAL = 1;
    /**
     * Like the states, the reset types are compared only by equality inside accepts.
     */
    private static final int RESET_TYPE_NETWORK = 6;
    private static final int RESET_TYPE_ALL = 8;

    /** Result types (upper 16 bits of the result code). */
    private static final int TASK_NETWORK = 0x10000;
    /**
     * Every result type has a zero lower half, so it compares directly against result &
     * 0xffff0000.
     */
    private static final int TASK_ROUTES = 0x40000;
    private static final int TASK_REDIRECT = 0x50000;
    private static final int TASK_GPS = 0x80000;
    private static final int TASK_CONFIRM = 0x90000;
}
