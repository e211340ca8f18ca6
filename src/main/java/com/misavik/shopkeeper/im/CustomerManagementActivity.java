/*
 * Customer management screen that lists the chat client's conversations, each as its id with its
 * unread count, and shows a placeholder view when there are none.
 */
package com.misavik.shopkeeper.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户管理：聊天服务里的会话，没有会话时显示空页
 */
public class CustomerManagementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_management);
		((TextView) findViewById(R.id.tv_title)).setText("客户管理");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Built once in onCreate, so the counts are a snapshot and new messages appear only when
		// the screen is reopened.
		List<String> names = new ArrayList<String>();
		// The order follows the conversation map's iteration order.
		for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
			names.add(conversation.conversationId() + "（未读" + conversation.getUnreadMsgCount() + "条）");
		}
		ListView listView = (ListView) findViewById(R.id.lv_conversation);
		// The empty view shows while the adapter has no rows.
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
