package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.brasarel.bean.SCFriendBaseInfo;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.handler.UserChatHandler;
import com.soldafen.dayuan.localdb.DYLocalDBHandler;
import com.soldafen.dayuan.moduleviews.DYMyFriendsView;
import com.soldafen.dayuan.moduleviews.DYOtherUserView;
import com.soldafen.dayuan.moduleviews.DYPrivateMessageView;
import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import scserver.Store;

/** H1 friends, H2 private chat over XMPP (prosody) with 李四 as a second XMPP client. */
public class ChatTest extends DYAppTestBase {
	/** 张三 (seeded friend: 李四) opens his friends from the personal center. */
	private void openFriends() {
		loginAs("13800000001", "abc123");
		click(R.id.personalcenter_view_myfriends_layout);
		waitForView(DYMyFriendsView.ID_MODULE_VIEW);
		waitForText("李四");
	}

	/**
	 * The test reads user 2's friend rows from the server under the Store lock and looks for the
	 * given friend ID.
	 */
	private boolean serverFriends(long nFriend) {
		synchronized (Store.class) {
			return Store.where(SCFriendBaseInfo.class, "ownerID", 2L).stream().anyMatch(f -> f.getFriendID() == nFriend);
		}
	}

	/** H1: list from the server, 李四's page from his head, remove then add him again. */
	@Test
	public void friendListOtherUserRemoveAdd() {
		openFriends();
		// performClick returns true only when a click listener ran, so this also checks that the
		// head image is clickable.
		assertTrue(rowOf("李四").findViewById(R.id.myfriendview_list_item_image).performClick());
		waitForView(DYOtherUserView.ID_MODULE_VIEW);
		assertEquals("李四", text(R.id.otheruser_view_head_text));
		click(R.id.otheruser_view_btn_deletefriend);
		waitForToast(R.string.str_finished_delete_friend);
		assertFalse(serverFriends(3));
		// After the delete, the page switches to its not-friend layout; after the add below, it
		// switches back to its friend layout.
		assertEquals(View.VISIBLE, view(R.id.otheruser_view_notfriend_layout).getVisibility());
		click(R.id.otheruser_view_btn_addfriend);
		waitForToast(R.string.str_finished_add_friend);
		assertTrue(serverFriends(3));
		assertEquals(View.VISIBLE, view(R.id.otheruser_view_isfriend_layout).getVisibility());
	}

	/** H2: 李四's message is stored and counted unread, shown in the chat; 张三's reply reaches him; another friend's page shows that friend's head, and a chat from it leaves his row. */
	@Test
	public void chatWithFriend() throws Exception {
		openFriends();
		// The app's own XMPP client must be logged in before 李四 sends, or the message would have
		// no receiver.
		waitFor("XMPP login", () -> UserChatHandler.getHandler().isConnected());
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", 5222);
		// The helper client connects with SASL off and TLS disabled.
		cfg.setSASLAuthenticationEnabled(false);
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection other = new XMPPConnection(cfg);
		other.connect();
		// 李四 logs in with the user name "3" and the password the server stores for him.
		other.login("3", Store.user(3).getPsw());
		LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
		// Every chat that reaches 李四 gets a listener that queues its bodies, so 张三's reply can be
		// polled below.
		other.getChatManager().addChatListener((c, bLocal) -> c.addMessageListener((c1, m) -> got.add(m.getBody())));
		Chat chat = other.getChatManager().createChat("2@127.0.0.1", null);
		try {
			// The body is "3" plus the current milliseconds, then "#李四#", an empty head path and
			// "#晚上好".
			chat.sendMessage("3" + System.currentTimeMillis() + "#李四##晚上好");
			waitForText("晚上好");
			// The message shows on the friends list and is counted as one unread.
			assertEquals(1, DYLocalDBHandler.get().GetUnreadMsgCount());
			click(R.id.myfriendview_list_item_layout);
			waitForView(DYPrivateMessageView.ID_MODULE_VIEW);
			waitForText("晚上好");
			type(R.id.sendprivatemsg_view_sendmsg_content_edit, "你好");
			click(R.id.sendprivatemsg_view_sendmsg_btn_send);
			// The test waits up to ten seconds; null means 张三's reply never arrived.
			String strBody = got.poll(10, TimeUnit.SECONDS);
			assertNotNull("李四 got nothing", strBody);
			// The reply carries 张三's ID 2 plus digits, his name, his head path and the text.
			assertTrue(strBody, strBody.matches("2\\d+#张三#imgs/thumbimgs/head/u2.sch#你好"));
			waitForText("你好");
			chat.sendMessage("3" + System.currentTimeMillis() + "#李四##收到");
			waitForText("收到");
			// With the chat open, the second message arrives already read, so no unread remain.
			assertEquals(0, DYLocalDBHandler.get().GetUnreadMsgCount());
			// a chat opened from another friend's page leaves 李四's row as it was
			pressBack();
			waitForView(DYMyFriendsView.ID_MODULE_VIEW);
			// with his head not in the cache, his page downloads and shows it
			new File(DYCacheFactory.get().getThumbImageCacheRoot(), "head/u1.sch").delete();
			assertTrue(rowOf("物业小王").findViewById(R.id.myfriendview_list_item_image).performClick());
			waitForView(DYOtherUserView.ID_MODULE_VIEW);
			SGCustomLoadImageView head = view(R.id.otheruser_view_head_img);
			// String.valueOf turns a null path into "null", so the wait goes on instead of
			// throwing.
			waitFor("物业小王's head", () -> String.valueOf(head.GetCustomImagePath()).endsWith("/u1.sch"));
			click(R.id.otheruser_view_btn_sendmsg);
			waitForView(DYPrivateMessageView.ID_MODULE_VIEW);
			type(R.id.sendprivatemsg_view_sendmsg_content_edit, "明天见");
			click(R.id.sendprivatemsg_view_sendmsg_btn_send);
			waitForText("明天见");
			pressBack();
			waitForView(DYOtherUserView.ID_MODULE_VIEW);
			pressBack();
			waitForView(DYMyFriendsView.ID_MODULE_VIEW);
			// 李四's row still shows his last message "收到", untouched by the chat with 物业小王.
			assertNotNull(findText(rowOf("李四"), "收到"));
		} finally {
			other.disconnect();
		}
	}

	/** A blank message: the send button stays off, nothing is stored. */
	@Test
	public void blankMessageNotSent() {
		openFriends();
		click(R.id.myfriendview_list_item_layout);
		waitForView(DYPrivateMessageView.ID_MODULE_VIEW);
		type(R.id.sendprivatemsg_view_sendmsg_content_edit, "   ");
		// Text made only of spaces leaves the send button disabled.
		assertFalse(view(R.id.sendprivatemsg_view_sendmsg_btn_send).isEnabled());
		// Null from the database means no message to user 3 was stored.
		assertNull(DYLocalDBHandler.get().GetPrivateMsgsByUserID(3, 0));
	}
}
