/*
 * Lists the user's messages and opens each one when it is tapped. init() fills the fields that
 * ListViewAty reads, and it runs before super.onCreate. afterSuperOnCreate() runs afterwards,
 * binds the rows and sets up the tap handler. A tap either launches the activity named in the
 * message's customDictionary or opens the message url in BrowserAty. If the message was unread, it
 * is then reported as read and the local messages cache is dropped.
 */
package com.vallarix.assa.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.internal.LinkedTreeMap;
import com.vallarix.assa.R;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.adapter.MyListAdapter;
import com.vallarix.assa.base.ListViewAty;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.SDCardUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.widget.XListView;

import java.util.HashMap;
import java.util.Map;

public class MessageListAty extends ListViewAty {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        init();
        super.onCreate(savedInstanceState);
        afterSuperOnCreate();
        // Opening the list resets the stored unread-message counter to 0.
        SharePreferenceUtil.putInt(this, "unrreadmsgcount", 0, false);
    }

    /**
     * These fields and the list view are assigned before super.onCreate, so they are already in
     * place when ListViewAty.onCreate runs.
     */
    private void init() {
        setContentView(R.layout.message_list);
        listView = (XListView) findViewById(R.id.msg_list);
        methodName = "getMessages";
        resultJsonName = "messages";
        cacheTime = 172800;
    }

    private void afterSuperOnCreate() {
        initAnnounce("announce_message");
        setPageTitle(R.string.msg);
        // Each row maps the message keys from, content, sendAt and isRead, in that order, onto the
        // four item views listed in the same order.
        adapter = new MyListAdapter(
                this,
                list,
                R.layout.message_item,
                new String[]{"from", "content", "sendAt", "isRead"},
                new int[]{R.id.msg_item_from_txt, R.id.msg_item_msg_txt, R.id.msg_item_time_txt, R.id.msg_item_isread_img});
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The click position is one ahead of the list index, so position 1 maps to
                    // list.get(0).
                    HashMap<String, Object> message = list.get(position - 1);
                    @SuppressWarnings("unchecked")
                    LinkedTreeMap<String, Object> customDictionary = (LinkedTreeMap<String, Object>) message.get("customDictionary");
                    String url = (String) customDictionary.get("url");
                    String pageType = (String) customDictionary.get("pageType");
                    // When pageType is "2", every customDictionary entry is copied into the shared
                    // bundle as a string, and url is used as the class name of the activity to
                    // launch. Any other pageType, including null, opens url in BrowserAty instead.
                    if ("2".equals(pageType)) {
                        for (Map.Entry<String, Object> itemMap : customDictionary.entrySet()) {
                            bundle.putString(itemMap.getKey(), itemMap.getValue().toString());
                        }
                        // The url and pageType entries are left out of the extras; the row keeps
                        // them for the next tap.
                        bundle.remove("url");
                        bundle.remove("pageType");
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        try {
                            intent.setClassName(MessageListAty.this, url);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast("页面不存在，查看是否最版本");
                        }
                    } else {
                        bundle.putString("url", url);
                        bundle.putString("title", "消息详情");
                        startAty(BrowserAty.class);
                    }

                    // A missing isRead counts as unread. The server is told with the messageID,
                    // and the cached messages file for this member is deleted so that the next
                    // load does not show the stale read state.
                    if (message.get("isRead") == null || "NO".equals(message.get("isRead"))) {
                        BaseTask setMSGTask = new BaseTask(MessageListAty.this, "setReadToMessage", null);
                        setMSGTask.queryMap.put("messageID", message.get("messageID"));
                        setMSGTask.execute();
                        SDCardUtil.getInstance().removeFile("/vallarix/assa/datacache/" + UserInfo.getEnMemberID(MessageListAty.this) + "/messages");
                    }
                    // The indicator is hidden and the in-memory row is set to "YES", so a second
                    // tap skips the server call.
                    view.findViewById(R.id.msg_item_isread_img).setVisibility(View.GONE);
                    message.put("isRead", "YES");
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("系统出错了");
                }
            }
        });
    }
}
