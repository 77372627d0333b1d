/*
 * Shows the message list kept by MessageModel, with pull-to-refresh and a confirmation dialog that
 * deletes every message. A fetch starts once in onCreate and again on each pull after a 500 ms
 * delay. When the model answers a MESSAGE request, the list is copied from the model, and two
 * seconds later the spinner stops and the empty view is shown or hidden. onResume reloads from the
 * model's cached list without a request. The activity registers with the model and with EventBus
 * in onCreate and removes both in onDestroy.
 */
package com.veltarex.scrm.Activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.MyDialog;
import com.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.external.maxwin.view.IXListViewListener;
import com.veltarex.scrm.Adapter.MessageAdapter;
import com.veltarex.scrm.Model.MessageModel;
import com.veltarex.scrm.Protocol.ApiInterface;
import com.veltarex.scrm.Protocol.bean.MESSAGE;
import com.veltarex.scrm.Protocol.bean.USER;
import com.veltarex.scrm.R;
import com.veltarex.scrm.ZhuanAppConst;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements BusinessResponse, OnClickListener, IXListViewListener {
    private ImageView mBack;
    private TextView mTitle, top_view_right_text;
    private ListView mListview;
    private MessageModel messageModel;
    private USER mUser;

    private MyDialog dialog;
    /**
     * This is the adapter's backing list. loadData refills it in place, so the adapter keeps
     * seeing the same object.
     */
    private ArrayList<MESSAGE> messages = new ArrayList<MESSAGE>();
    private MessageAdapter messageAdapter;

    private SharedPreferences mShared;
    private Editor mEditor;
    SwipeRefreshLayout swipeLayout;
    Handler handler = new Handler();
    private FrameLayout nomessage;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.h0_message_list);

        mShared = getSharedPreferences(ZhuanAppConst.USERINFO, MODE_PRIVATE);
        mEditor = mShared.edit();

        mTitle = (TextView) findViewById(R.id.top_view_title);
        mTitle.setText("消息");
        mBack = (ImageView) findViewById(R.id.top_view_back);
        top_view_right_text = (TextView) findViewById(R.id.top_view_right_text);

        top_view_right_text.setOnClickListener(this);
        top_view_right_text.setVisibility(View.VISIBLE);
        mListview = (ListView) findViewById(R.id.message_listview);

        messageAdapter = new MessageAdapter(this, messages);
        mListview.setAdapter(messageAdapter);

        messageModel = new MessageModel(this);
        messageModel.addResponseListener(this);

        mBack.setOnClickListener(this);
        // Both dialog buttons use this activity as their click listener. onClick tells them apart
        // by the R.id.no and R.id.yes view ids.
        dialog = new MyDialog(this, "清除所有消息", "确定清空所有消息？", false);
        dialog.setNegativeButton("取消", this);
        dialog.setPositiveButton("确定", this);

        EventBus.getDefault().register(this);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color
                .holo_orange_light, android.R.color.holo_orange_light, android.R.color
                .holo_orange_light);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull waits 500 ms before requesting, and the spinner keeps turning until
                // OnMessageResponse stops it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        messageModel.getList();
                    }
                }, 500);

            }
        });

        nomessage = (FrameLayout) findViewById(R.id.nomessage);

        // This is queued on the view, so it runs after onCreate returns. It shows the spinner and
        // starts the first fetch.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);

                messageModel.getList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadData();

    }

    public void loadData() {

        // The list is cleared before copying, so an empty list in the model empties the screen as
        // well.
        messages.clear();
        messages.addAll(MessageModel.getMessages());

        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        //加载消息列表？no=40
        if (url.contains(ApiInterface.MESSAGE)) {
            loadData();

            // The empty view is decided two seconds after the reply, from the list size at that
            // moment. If a resume reloads the list in between, the newer size wins.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);

                    if (messages.size() > 0) {
                        nomessage.setVisibility(View.GONE);
                    } else {
                        nomessage.setVisibility(View.VISIBLE);

                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                // The listener is removed here and again in onDestroy, so a reply arriving after
                // back is pressed is not handled.
                messageModel.removeResponseListener(this);
                finish();
                break;

            case R.id.no:
                dialog.dismiss();
                break;
            case R.id.yes:
                dialog.dismiss();
                // Messages are deleted in the model first, then the adapter list is reloaded. The
                // empty view appears at once, without waiting for any reply.
                MessageModel.deleteAll();
                this.loadData();
                nomessage.setVisibility(View.VISIBLE);
                break;
            case R.id.top_view_right_text:
                dialog.show();
                break;

            default:
                break;
        }
    }

    protected void onDestroy() {
        messageModel.removeResponseListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh(int id) {
        messageModel.getList();
    }

    @Override
    public void onLoadMore(int id) {
    }

    /**
     * EventBus delivers posted events here because of the register in onCreate. Each event is cast
     * to android.os.Message, and its what value is read but not used.
     */
    public void onEvent(Object event) {
        Message message = (Message) event;
        int what = message.what;
    }
}
