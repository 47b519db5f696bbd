/*
 * Fragment base that shows toasts from a resource id or a string, and passes back presses and view
 * changes to an optional ICallBack set through setCallback.
 */
package com.galmelia.cs_home;

import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {
	public interface ICallBack { 
		boolean onBackPressed();
		void onChangeView();
	}

	ICallBack callback;
	
	public void sendMyToast(Object msg) {
		String _msg="";
		if (msg instanceof Integer)
			_msg = getResources().getString((Integer)msg);
		else if (msg instanceof String)
			_msg=(String)msg;
		Toast.makeText(getActivity(), _msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 如果设置了回调函数，就会回调“后退”函数
	 */
	public boolean doBackPressed() {
		// With no callback set, returns false so the caller handles back itself.
		if (callback==null)
			return false;
		return callback.onBackPressed();
	}
	
	/**
	 * 如果设置了回调函数，就会回调“切换选项”函数
	 */
	public void doChangeView() {
		if (callback==null)
			return ;
		callback.onChangeView();
	}
	
	public void setCallback(ICallBack b)
	{
		callback=b;
	}
}
