package torvito.adapter.model;

import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.util.Calendar;

import torvito.util.Utils;

/**
 * Shows the time left until an end time (unix seconds) in the text view it was last bound to, once a
 * second. It starts when made.
 */
class Countdown extends CountDownTimer
{
	private final long endTime;
	private final int textRes;
	TextView view;

	Countdown(long endTime, int textRes)
	{
		super((endTime - Utils.getCurrentTimestamp()) * 1000L, 1000);
		this.endTime = endTime;
		this.textRes = textRes;
		start();
	}

	void show(TextView view)
	{
		this.view = view;
		onTick((endTime - Utils.getCurrentTimestamp()) * 1000L);
	}

	@Override
	public void onTick(long millisLeft)
	{
		if (view != null)
		{
			view.setText(view.getContext().getString(textRes,
					DateUtils.formatElapsedTime(Math.max(0, millisLeft / 1000))));
		}
	}

	@Override
	public void onFinish()
	{
		onTick(0);
	}

	static long nextMidnight()
	{
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_YEAR, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		return midnight.getTimeInMillis() / 1000;
	}
}
