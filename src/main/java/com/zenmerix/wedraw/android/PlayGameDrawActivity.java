/*
 * Drawing screen: turns DrawView touch events into small XML elements, batches them and sends each
 * batch through the game controller. Each batch is wrapped in a drawing element that carries the
 * view's width and height. Every in-range event is also cached in MovlApp, so a recreated screen
 * redraws the canvas once layout has given the view a size. Clear wipes the local view, the cache
 * and the remote canvas; pass gives up the turn; logout returns to login.
 */
package com.zenmerix.wedraw.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenmerix.wedraw.android.component.DrawView;
import com.zenmerix.wedraw.android.component.DrawViewCallback;
import com.zenmerix.wedraw.android.component.DrawViewEvent;
import com.zenmerix.wedraw.android.component.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class PlayGameDrawActivity extends PlayGameActivity
{
    // Min number of commands before sending to server
    private static final int UPDATE_MINIMUM_COUNT = 3;

    // Number of millis between updates
    private static final int UPDATE_INTERVAL_MILLIS = 1000;

    // Things to render the view correctly
    private int drawViewWidth;
    /**
     * Set once by the global-layout callback and zero until then, so a command sent earlier
     * carries cw="0" ch="0".
     */
    private int drawViewHeight;

    // Game components
    private DrawView drawView;
    private TextView text;
    private Button clear;
    private Button pass;

    // Communication bits
    private List<String> drawingCommands;
    /**
     * 0 means nothing has been timed yet, so the first non-lift event opens a batch window at
     * once.
     */
    private long lastUpdateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playgame_draw);

        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.leftButton.setText(getString(R.string.button_logout));
        titlebar.leftButton.setVisibility(View.VISIBLE);
        titlebar.title.setText("Draw");
        titlebar.leftButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Logs out of the gateway before opening login and closing this screen.
                app.getGateway().logout();
                startActivity(new Intent(PlayGameDrawActivity.this, LoginActivity.class));
                finish();
            }
        });

        // Setup text bits

        text = (TextView) findViewById(R.id.play_draw_text);
        text.setTypeface(tf);

        clear = (Button) findViewById(R.id.play_draw_clear);
        clear.setTypeface(tf);
        clear.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The local view is cleared first; sendClearCommand then empties the cache and
                // tells the server.
                drawView.clear();
                sendClearCommand();
            }
        });

        pass = (Button) findViewById(R.id.play_draw_pass);
        pass.setTypeface(tf);
        pass.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                game.sendPassTurn();
            }
        });

        drawingCommands = new ArrayList<String>();

        // Setup DrawView

        drawView = (DrawView) findViewById(R.id.play_draw_drawview);
        drawView.setDrawViewCallback(new DrawViewCallback()
        {
            // Type 1 becomes mt, and types 2 and 3 become lt; type 3, the pen lift, also flushes.
            // Trace from a fresh screen: a type 1 event sets lastUpdateTime, and one command stays
            // queued. Moves within the next 1000 ms only queue. The first later move sends
            // everything if at least 3 commands are queued; otherwise it only restarts the timer.
            public void sendEvent(DrawViewEvent drawEvent)
            {
                // Clip the coordinates at top and bottom
                // (x can be slightly off the screen without error)
                if (drawEvent.getY() < 0.0f || drawEvent.getY() > drawViewHeight)
                    return;

                // Hold MT and LT events in cache for screen rotations
                app.addDrawViewEventToCache(drawEvent);

                // An event of an unknown type is still cached above but yields null here and is
                // never queued.
                String eventMessage = getEventMessage(
                        drawEvent.getType(),
                        drawEvent.getX(),
                        drawEvent.getY());

                if (eventMessage != null)
                {
                    // Add it in
                    drawingCommands.add(eventMessage);

                    // Send every x [short] interval OR whenever the pen lifted
                    if (drawEvent.getType() == 3)
                    {
                        // A pen lift restarts the timer and sends the whole queue, including the
                        // lift point.
                        lastUpdateTime = System.currentTimeMillis();
                        if (drawingCommands.size() >= 0)
                        {
                            sendDrawingCommands(copyList(drawingCommands));
                            // Clearing after sending starts the next batch empty.
                            drawingCommands.clear();
                        }
                    }
                    else if (lastUpdateTime == 0 ||
                            ((System.currentTimeMillis() - lastUpdateTime) > UPDATE_INTERVAL_MILLIS))
                    {
                        // The timer restarts even when the batch is too small, so a short stroke
                        // waits at least another second unless the pen lifts.
                        lastUpdateTime = System.currentTimeMillis();

                        // Send only if we've performed the required number of moves, else wait
                        if (drawingCommands.size() >= UPDATE_MINIMUM_COUNT)
                        {
                            sendDrawingCommands(copyList(drawingCommands));
                            drawingCommands.clear();
                        }
                    }
                }
            }
        });

        // Determine the size of the draw view
        ViewTreeObserver vto = drawView.getViewTreeObserver();
        // Width and height are only known after layout. The listener removes itself, so the size
        // is read and the cache replayed once per screen instance.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                drawView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                drawViewWidth = drawView.getWidth();
                drawViewHeight = drawView.getHeight();
                // Replays cached events, e.g. from before a rotation, onto the newly sized view.
                if (app.getDrawViewEventCache() != null && !app.getDrawViewEventCache().isEmpty())
                {
                    Log.i("WeDraw", "drawViewEventCache NOT EMPTY, redraw the DrawView from cache");
                    drawView.draw(app.getDrawViewEventCache());
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Shows the word from the latest state event, refreshed on every resume. No game data is
        // cached yet when the process has been restored.
        if (app.getGameDataFromLastStateEvent() != null)
            text.setText(app.getGameDataFromLastStateEvent().word);
    }

    @Override
    protected String getActivityId()
    {
    	return "Draw";
    }
    
    /**
     * Copies element by element into a list presized to the input.
     */
    private List<String> copyList(List<String> in)
    {
        List<String> out = new ArrayList<String>(in.size());
        for (String s : in)
            out.add(s);
        return out;
    }

    private void sendClearCommand()
    {
        // Clear the cache
        app.clearDrawViewEventCache();
        // Send the clear command
        StringBuilder sb = new StringBuilder();
        String cw = "" + drawViewWidth;
        String ch = "" + drawViewHeight;

        // For a 480x640 view this sends <drawing cw="480" ch="640"><cl/></drawing>.
        sb.append("<drawing cw=\"" + cw + "\" ch=\"" + ch + "\"><cl/></drawing>");
        String drawingComponent = sb.toString();
        game.sendDrawingCommands(drawingComponent);
    }

    private void sendDrawingCommands(List<String> drawingCommands)
    {
        // Build a drawing command string and send it
        StringBuilder sb = new StringBuilder();
        String cw = "" + drawViewWidth;
        String ch = "" + drawViewHeight;

        // Example batch: <drawing cw="480" ch="640"><mt x="10.0" y="20.0"/><lt x="15.5"
        // y="22.0"/></drawing>. The commands keep their queued order.
        sb.append("<drawing cw=\"" + cw + "\" ch=\"" + ch + "\">");
        for (String cmd : drawingCommands)
            sb.append(cmd);
        sb.append("</drawing>");

        String drawingComponent = sb.toString();
        game.sendDrawingCommands(drawingComponent);
    }

    /**
     * x and y are view coordinates written with Java's float-to-string form, so 10 becomes "10.0".
     */
    private String getEventMessage(int eventType, float x, float y)
    {
        StringBuilder sb = new StringBuilder();
        switch (eventType)
        {
            case 1:
                sb.append("<mt x=\"" + x + "\" y=\"" + y + "\"/>");
                break;
            case 2:
                sb.append("<lt x=\"" + x + "\" y=\"" + y + "\"/>");
                break;
            case 3:
                sb.append("<lt x=\"" + x + "\" y=\"" + y + "\"/>");
                break;
        }
        // Returns null for any type other than 1, 2 or 3.
        return sb.length() > 0 ? sb.toString() : null;
    }
}
