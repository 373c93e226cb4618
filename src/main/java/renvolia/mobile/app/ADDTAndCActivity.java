/*
 * Shows an event's terms and conditions and reports the user's answer. TermsAndConditions.show
 * picks the event (the active layout's event, or else the master event), parks itself with
 * ADDMainScreen.put and queues a task that starts this activity with the returned key as the "id"
 * extra. onCreate takes the object back with that key and builds the title, the scrolling HTML
 * message and the two buttons. Accept, Decline and Back all go through answer, which stores
 * acceptance and then calls the callback. setCallback must run before show for the answer to reach
 * anyone.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ui.Layout;

import java.util.HashMap;

/**
 * The terms-and-conditions screen of an event: its TNCTITLE and TNCMESSAGE attributes with Accept
 * and Decline. Accepting sets config 9 of the event to "1".
 */
public class ADDTAndCActivity extends Activity
{
	/**
	 * The request handed over from show; it carries the event id and the callback.
	 */
	private TermsAndConditions _terms = null;
	/**
	 * Decline, Accept and Back all call answer, so a double tap could otherwise store the value
	 * and call the callback twice.
	 */
	private boolean _answered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The "id" extra defaults to -1 when it is missing. When no request object comes back for
		// the key, the screen closes without showing anything.
		_terms = (TermsAndConditions) ADDMainScreen.remove(getIntent().getIntExtra("id", -1));
		if (_terms == null)
		{
			finish();
			return;
		}
		// onDestroy clears this registration only while it still points at this instance.
		ADDApp.getTheApp().setTnCActivity(this);

		HashMap attrs = ActionRequestLocal.getEventAttributes(_terms._eventId);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		int pad = ADDApp.getTheApp().getDeviceInfo().getPxlFromDpi(12);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		// A missing title shows as empty text, not as "null".
		title.setText(String.valueOf(attrs.get("TNCTITLE") != null ? attrs.get("TNCTITLE") : ""));
		title.setTextColor(Color.BLACK);
		title.setTextSize(20);
		root.addView(title);

		ScrollView scroll = new ScrollView(this);
		TextView msg = new TextView(this);
		// The message is HTML, so its markup is rendered, not shown as text.
		msg.setText(Html.fromHtml(String.valueOf(attrs.get("TNCMESSAGE") != null ? attrs.get("TNCMESSAGE") : "")));
		msg.setTextColor(ADDConstants.COLOR.TextCOLOR);
		scroll.addView(msg);
		// Height 0 with weight 1 gives the scroll view whatever space is left, so the buttons stay
		// on screen under a long message.
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button decline = new Button(this);
		decline.setText("Decline");
		decline.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				answer(0);
			}
		});
		Button accept = new Button(this);
		accept.setText("Accept");
		accept.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				answer(1);
			}
		});
		// Width 0 with equal weights gives each button half of the row.
		buttons.addView(decline, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(accept, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	/**
	 * accepted is 1 for Accept and 0 for Decline or Back. Only an accept writes config 9, and it
	 * does so before the callback runs, so the callback already sees the stored value.
	 */
	private void answer(int accepted)
	{
		if (_answered)
			return;
		_answered = true;
		if (accepted == 1)
			Application.getTheConfigMgr().setValue(9, "1", _terms._eventId);
		finish();
		// The callback receives null and the answer as an Integer.
		if (_terms._cb != null)
			_terms._cb.Call(null, Integer.valueOf(accepted));
	}

	@Override
	public void onBackPressed()
	{
		// Back counts as a decline, so the caller still gets an answer of 0.
		answer(0);
	}

	@Override
	protected void onDestroy()
	{
		// A newer terms screen may already have registered itself; in that case its registration
		// is left in place.
		if (ADDApp.getTheApp().getTnCActivity() == this)
			ADDApp.getTheApp().setTnCActivity(null);
		super.onDestroy();
	}

	/**
	 * IDevTAndC: starts the terms screen for the event of the active layout.
	 */
	public static class TermsAndConditions implements IDevTAndC
	{
		ICallBack _cb;
		int _eventId;

		public void setCallback(ICallBack cb)
		{
			_cb = cb;
		}

		public void show()
		{
			// Starts with the master event. If looking up the active layout throws, the error is
			// reported and the master event id is kept.
			_eventId = Application.getMasterEventId();
			try
			{
				Layout active = Application.getTheLM().getActiveLayout();
				if (active != null)
					_eventId = active.getEventId();
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
			}
			final Intent intent = new Intent(ADDApp.getTheApp(), ADDTAndCActivity.class);
			// The object itself is not put in the intent; only its key is, and onCreate uses that
			// key to take the object back.
			intent.putExtra("id", ADDMainScreen.put(this));
			ADDApp.getTheApp().Enqueue(new Runnable()
			{
				public void run()
				{
					Activity from = ADDScreenActivity._currentActivity;
					// Starting from a live screen puts the terms on that screen's task. Starting
					// from the application context needs FLAG_ACTIVITY_NEW_TASK.
					if (from != null && !from.isFinishing())
					{
						from.startActivity(intent);
					}
					else
					{
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ADDApp.getTheApp().startActivity(intent);
					}
				}
			});
		}
	}
}
