/*
 * A Switch that keeps its own copy of the checked-change listener so its state can be changed
 * without firing it. It can also skip the toggle animation and tint the track.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Switch;

public class MySwitch extends Switch
	{
	private OnCheckedChangeListener checkedListener = null;

	public MySwitch(Context context) { super(context); }

	public MySwitch(Context context, AttributeSet attrs)
		{
		super(context, attrs);
		}

	@Override public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
		{
		super.setOnCheckedChangeListener(listener);
		// The stored copy lets setCheckedNoSignal detach the listener and then put it back.
		checkedListener = listener;
		}

	public void setTrackTint(int colour)
		{
		// A colour of 0 leaves the track drawable untouched.
		if(colour != 0)
			getTrackDrawable().setColorFilter(colour, PorterDuff.Mode.SRC_IN);
		}

	public void setChecked(final boolean checked, boolean animate)
		{
		super.setChecked(checked);  // animates within Switch
		// Without animation, the drawables jump straight to the new state, and the same state is
		// set again on the next message-loop pass.
		if(!animate)
			{
			jumpDrawablesToCurrentState();
			post(new Runnable()
				{
				@Override public void run() { MySwitch.this.setChecked(checked); }
				});
			}
		}

	public void setCheckedNoSignal(final boolean checked, boolean animate)
		{
		// The listener is detached only around the synchronous setChecked call and restored
		// straight afterwards.
		if(checkedListener != null)
			super.setOnCheckedChangeListener(null);

		setChecked(checked, animate);

		if(checkedListener != null)
			super.setOnCheckedChangeListener(checkedListener);
		}
	}
