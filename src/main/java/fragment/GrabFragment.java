/*
 * Shows a list of grabs for a city and rebuilds it on a timer. updateData either stops the
 * refreshing when its mode is 0 or restarts it for a new city through initTimer, whose
 * timer-thread task posts each rebuild to the handler; onDestroyView stops both.
 */
package fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnenix.dudukuaiyunc.R;

import data.Data;

import java.util.Timer;
import java.util.TimerTask;

import list.GrabsList;

public class GrabFragment extends Fragment {
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	private LinearLayout grabs;
	private View mView;
	/**
	 * The no-argument Handler binds to the creating thread's looper, so posted rebuilds run there
	 * instead of on the Timer thread.
	 */
	private Handler handler=new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTimer=new Timer();
		mView = inflater.inflate(R.layout.fragment_grab, container, false);
		grabs = (LinearLayout) mView.findViewById(R.id.grabs);
		
		return mView;
	}

	@Override
	public void onDestroyView() {
		// The refreshing ends with the view, and so do the rebuilds already posted.
		mTimer.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	
	// Rebuilds the grab list for the given city after 1 second, then every 10 seconds.
	private void initTimer(final String city)
	{
		Log.d("SKX111",city+"4");
		grabs.removeAllViews();
		mTimerTask=new TimerTask() {
			
			@Override
			public void run() {
				// Views must be changed on the UI thread, so the timer thread only posts the
				// rebuild.
				handler.post(new Runnable(){

					@Override
					public void run() {
						grabs.removeAllViews();
						GrabsList gl=new GrabsList(getActivity(), Data.getCity_Id().get(city));
						grabs.addView(gl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					}
					
				});
			}
		};

	    mTimer.schedule(mTimerTask, 1000, 10000);
	}
	


	public void updateData(String city, int grabAndService)
	{
		Log.d("SKX111",city+"3");
		if(grabAndService==0)
		{
			
			grabs.removeAllViews();
			// Mode 0 leaves a cancelled timer behind; a later nonzero call replaces it.
			mTimer.cancel();
			if(mTimerTask!=null){
				mTimerTask.cancel();
			}
			
		}
		else
		{
			mTimer.cancel();
			// A cancelled Timer cannot schedule again and would throw IllegalStateException, so
			// initTimer needs this fresh one.
			mTimer=new Timer();
			grabs.removeAllViews();
			initTimer(city);
			
			
		}
	}
}
