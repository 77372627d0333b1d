/*
 * Shows up to five title/value pairs parsed from a STATISTICS JSON string, which is passed in the
 * fragment arguments under "statistics". Tapping anywhere on the page while online opens the
 * statistics' tab_url in WebViewActivity. The fragment registers itself on the default EventBus
 * when its view is created and unregisters when the view is destroyed, so the registration follows
 * the view's lifetime rather than the fragment's.
 */
package com.veltarex.scrm.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.veltarex.scrm.Protocol.bean.STATISTICS;
import com.veltarex.scrm.Protocol.bean.TAB_DATA;
import com.veltarex.scrm.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsFragment extends Fragment implements BusinessResponse
{
	/**
	 * Slot n (title_n and value_n) shows the tab at index n-1 of tab_data.
	 */
	private TextView title_1;
	private TextView title_2;
	private TextView title_3;
	private TextView title_4;
	private TextView title_5;
	private TextView value_1;
	private TextView value_2;
	private TextView value_3;
	private TextView value_4;
	private TextView value_5;
	
	/**
	 * Assigned a new object on every onCreateView, even when parsing fails, and read later by the
	 * click handler.
	 */
	private STATISTICS statistics;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stat_pager, null);
		
		title_1 = (TextView)view.findViewById(R.id.title_1);
		title_2 = (TextView)view.findViewById(R.id.title_2);
		title_3 = (TextView)view.findViewById(R.id.title_3);
		title_4 = (TextView)view.findViewById(R.id.title_4);
		title_5 = (TextView)view.findViewById(R.id.title_5);
		
		value_1 = (TextView)view.findViewById(R.id.value_1);
		value_2 = (TextView)view.findViewById(R.id.value_2);
		value_3 = (TextView)view.findViewById(R.id.value_3);
		value_4 = (TextView)view.findViewById(R.id.value_4);
		value_5 = (TextView)view.findViewById(R.id.value_5);
		
		// The fragment must be created with arguments; if getArguments() returns null, this line
		// throws a NullPointerException.
		String json = getArguments().getString("statistics");
		
		statistics = new STATISTICS();
		try {
			// If parsing throws JSONException, the empty catch leaves the labels at their layout
			// defaults and the view is still returned.
			statistics.fromJson(new JSONObject(json));
			
			// Only the first five tabs have a slot in the layout
			for (int i = 0; i < statistics.tab_data.size(); i++) {
				TAB_DATA tab_data = statistics.tab_data.get(i);
				switch (i) {
				case 0:
					title_1.setText(tab_data.title);
					value_1.setText(tab_data.value);
					break;
				case 1:
					title_2.setText(tab_data.title);
					value_2.setText(tab_data.value);
					break;
				case 2:
					title_3.setText(tab_data.title);
					value_3.setText(tab_data.value);
					break;
				case 3:
					title_4.setText(tab_data.title);
					value_4.setText(tab_data.value);
					break;
				case 4:
					title_5.setText(tab_data.title);
					value_5.setText(tab_data.value);
					break;
				}
			}
		} catch (JSONException e) {
		}
		
		
		// The isregister check prevents a second registration when the view is created again. It
		// pairs with the matching unregister in onDestroyView.
		if (!EventBus.getDefault().isregister(this)) {
			EventBus.getDefault().register(this);
		}
		
		// The listener sits on the root view, so a tap anywhere on the page triggers it.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ZalteZaApp.getInstance().getNetwork() == 0) {
					ToastView toast = new ToastView(getActivity(),
							"网络连接不可用，请稍候重试");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// An empty tab_url, including one left unset by a failed parse, means a tap does
				// nothing.
				if(statistics != null && !TextUtils.isEmpty(statistics.tab_url)){
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("weburl", statistics.tab_url);
					// Sends the flag "user_ad" with a value equal to its key; what it changes is
					// decided by WebViewActivity.
					intent.putExtra("user_ad", "user_ad");
					getActivity().startActivity(intent);
				}
				
			}
		});

		return view;
	}

	public void newData(STATISTICS statistics) {
		
	}
	
	@Override
	public void onDestroyView() {
		// Unregisters only if registered, mirroring onCreateView, so a later event post cannot
		// reach a fragment whose views are gone.
		if (EventBus.getDefault().isregister(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroyView();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onEvent(Object event) {
		// Every event delivered here is cast to android.os.Message, so a posted event of any other
		// type throws ClassCastException.
		Message message = (Message) event;

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		
	}

	
}
