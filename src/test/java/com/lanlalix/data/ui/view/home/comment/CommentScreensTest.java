/*
 * Drives the comment screens under Robolectric as a logged-in member. It covers the topic comment
 * list with liking, paging and opening replies, the editor that refuses empty text and then posts,
 * and one comment's page with its replies. Each test builds an activity from an intent keyed by
 * the companion's key getters, waits on the backend until lists fill, and then reads views, toasts
 * and the next started intent. The helpers comments and text let the posting test reopen the list
 * of the topic it wrote to.
 */
package com.lanlalix.data.ui.view.home.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlalix.data.Backend;
import com.lanlalix.data.R;
import com.lanlalix.data.entity.home.CommentsInfo;
import com.lanlalix.data.ui.view.lesson.LessonScreensTest;
import com.lanlalix.data.ui.view.set.login.LoginActivityTest;
import com.lanlalix.data.weight.MultiStateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.lanlalix.data.ui.view.home.HomeScreensTest.row;

/** Comments of a topic, writing one (empty text refused), one comment with its replies. */
@RunWith(RobolectricTestRunner.class)
public class CommentScreensTest {

    /**
     * Runs before every test, so each one starts logged in as "reader"; the posting test logs in
     * again as another member on top of this.
     */
    @Before
    public void login() {
        LoginActivityTest.login("reader", "123456");
    }

    /**
     * Creates, starts and resumes a comments screen for the topic id carried in the intent extra,
     * and returns the live activity.
     */
    static CommentsActivity comments(String topic) {
        return Robolectric.buildActivity(CommentsActivity.class, new Intent().putExtra(CommentsActivity.Companion.getCommentKey(), topic)).setup().get();
    }

    /**
     * Reads the text of a TextView inside a row or screen; a ClassCastException here means the id
     * names a view that is not a TextView.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void commentsListLikeAndOpenReplies() {
        CommentsActivity c = comments("25");
        RecyclerView list = c.findViewById(R.id.recycle_refresh);
        // Comments load asynchronously, so the test blocks until the adapter holds exactly one
        // item before it lays out any rows.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        View first = row(list, 0);
        assertEquals("写得很清楚，学到了。", text(first, R.id.txt_comments_content));
        assertEquals("2回复", text(first, R.id.txt_comments_tag));
        // The like goes through the server, so the row is looked up again inside the wait and the
        // shown count is expected to reach "4" only after the answer.
        first.findViewById(R.id.re_support_comment).performClick();
        Backend.waitFor(() -> "4".equals(text(row(list, 0), R.id.txt_comment_zan)));
        // an empty load-more page leaves the loaded comments shown
        LessonScreensTest.pullUp(c.findViewById(R.id.mrl_refresh));
        // Calling showItems directly with an empty list and false takes the load-more path, and
        // the state view must stay on content rather than switch to empty.
        c.showItems(new ArrayList<>(), false);
        assertEquals(MultiStateView.STATE_CONTENT, ((MultiStateView) c.findViewById(R.id.msv_comments)).getViewState());
        row(list, 0).findViewById(R.id.iv_comment_lookall).performClick();
        // Robolectric records started activities instead of launching them; the next one must be
        // the reply screen with the clicked comment as a Serializable extra whose commentid is
        // "1".
        Intent all = shadowOf(c).getNextStartedActivity();
        assertEquals(CommmentAllActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("1", ((CommentsInfo) all.getSerializableExtra(CommmentAllActivity.Companion.getInfoKey())).commentid);
    }

    @Test
    public void postingRefusesEmptyTextThenSendsTheComment() {
        // This login replaces the "reader" session set before the test, so the comment is written
        // as "writer".
        LoginActivityTest.login("writer", "abc123");
        CommentEditActivity e = Robolectric.buildActivity(CommentEditActivity.class,
                new Intent().putExtra(CommentEditActivity.Companion.getTopicIdKey(), "2")).setup().get();
        // Sending with the edit field still empty must show a toast and leave the screen open.
        e.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        ((EditText) e.findViewById(R.id.et_comment_edit)).setText("试飞成功，了不起！");
        e.findViewById(R.id.tv_send).performClick();
        // The screen finishing is the sign that the server accepted the post, so the success toast
        // is checked only after it.
        Backend.waitFor(e::isFinishing);
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        // A fresh list for topic "2" confirms that the posted text reached the server and is
        // listed.
        RecyclerView list = comments("2").findViewById(R.id.recycle_refresh);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("试飞成功，了不起！", text(row(list, 0), R.id.txt_comments_content));
    }

    @Test
    public void oneCommentWithItsRepliesAndReplyingToOne() {
        // Builds by hand the comment passed to the reply screen; commentid and topicid are set on
        // the fields after construction.
        CommentsInfo main = new CommentsInfo("写得很清楚，学到了。", "书迷小王", "", "", new ArrayList<>());
        main.commentid = "1";
        main.topicid = "25";
        CommmentAllActivity a = Robolectric.buildActivity(CommmentAllActivity.class,
                new Intent().putExtra(CommmentAllActivity.Companion.getInfoKey(), main)).setup().get();
        RecyclerView list = a.findViewById(R.id.recycle_refresh);
        // Three rows are expected: the main comment at index 0, then its two replies.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("写得很清楚，学到了。", text(row(list, 0), R.id.iv_comment_des));
        assertEquals("同感，尤其是最后一段。", text(row(list, 1), R.id.tv_replay_all_content));
        View reply = row(list, 2);
        // A reply to another member is shown with that member's name as a prefix before its text.
        assertEquals("回复 阅读者:我也去试了试，确实方便。", text(reply, R.id.tv_replay_all_content));
        // Editing a reply opens the editor with the reply's id ("3") as follow id and the parent
        // comment's id ("1"), so the new answer attaches under the same comment.
        reply.findViewById(R.id.iv_replay_all_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("3", edit.getStringExtra(CommentEditActivity.Companion.getFollowIdKey()));
        assertEquals("1", edit.getStringExtra(CommentEditActivity.Companion.getCommentIdKey()));
    }
}
