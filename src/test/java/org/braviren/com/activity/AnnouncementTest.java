/*
 * Walks the announcement screens against the local test server that AppTestSupport starts before
 * each test. The list screen loads items into a SwipeRecyclerView. Tapping an item starts
 * AnnouncementDetails with that item as the "announAndRecruit" extra. With a source extra of 1 the
 * details screen shows a share button, which leads to ShareActivity with a link built from the
 * item's id. ShareActivity then starts a send chooser and finishes. The system property
 * "stub.noNotices" makes the test expect an empty list. It is cleared in tearDown because system
 * properties outlast the test.
 */
package org.braviren.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.braviren.com.AppTestSupport;
import org.braviren.com.HttpUrlConstant;
import org.braviren.com.R;
import org.braviren.com.model.AnnounAndRecruit;
import org.braviren.com.share.ShareActivity;
import org.braviren.com.view.SwipeRecyclerView.SwipeRecyclerView;
import org.braviren.com.view.TitleView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.noNotices");
    }

    private AnnouncementActivity openList() {
        // Waits until the list has items or the footer is visible, so the same helper works for
        // both the filled and the empty list.
        AnnouncementActivity list = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
        SwipeRecyclerView view = list.findViewById(R.id.recyclerview);
        final RecyclerView recycler = view.getRecyclerView();
        AppTestSupport.waitFor(() -> recycler.getAdapter().getItemCount() > 0
                || view.findViewById(R.id.swipe_recycler_footer).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void listShowsTheServersAnnouncementsAndATapOpensTheDetails() {
        AnnouncementActivity list = openList();
        RecyclerView recycler = ((SwipeRecyclerView) list.findViewById(R.id.recyclerview)).getRecyclerView();
        // The server's data is expected to hold two announcements.
        assertEquals(2, recycler.getAdapter().getItemCount());
        View first = recycler.getChildAt(0);
        String title = ((TextView) first.findViewById(R.id.item_announcement_title_tv)).getText().toString();
        assertFalse(title.isEmpty());

        first.performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(AnnouncementDetails.class.getName(), details.getComponent().getClassName());
        // The details screen is built from the intent the tap produced, so it gets the same item
        // extra the list sent.
        AnnouncementDetails screen = Robolectric.buildActivity(AnnouncementDetails.class, details).setup().get();
        AnnounAndRecruit item = (AnnounAndRecruit) details.getSerializableExtra("announAndRecruit");
        assertEquals(title, ((TextView) screen.findViewById(R.id.tv_announcement_title)).getText().toString());
        // The field with id tv_announcement_source is expected to show the item's publish time.
        assertEquals(item.getPublishTime(), ((TextView) screen.findViewById(R.id.tv_announcement_source)).getText().toString());
        ShadowWebView web = shadowOf((android.webkit.WebView) screen.findViewById(R.id.tv_announcement_content));
        // The content is loaded into the WebView with loadDataWithBaseURL, and the loaded data
        // must contain the item's content.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains(item.getContent()));
        // Without a source extra the share button stays hidden.
        assertEquals(View.GONE, ((TitleView) screen.findViewById(R.id.title_view)).getRightImg().getVisibility());
    }

    @Test
    public void emptyListSaysThereIsNoMoreAndGesturesStayOff() {
        // Set before the list opens, so it is in place when the list sends its first request.
        System.setProperty("stub.noNotices", "true");
        AnnouncementActivity list = openList();
        SwipeRecyclerView view = list.findViewById(R.id.recyclerview);
        // The footer text means "no more data for now", and swipe-to-refresh stays disabled on an
        // empty list.
        assertEquals("-- 暂无更多数据 --", ((TextView) view.findViewById(R.id.swipe_recycler_footer)).getText().toString());
        assertFalse(view.getSwipeRefreshLayout().isEnabled());
    }

    @Test
    public void detailsFromASharingSourceShareTheAnnouncementsLink() {
        // Builds an item with id 7, so the expected share link is RECTUIT_SHARE with 7 appended.
        AnnounAndRecruit item = new com.google.gson.Gson().fromJson(
                "{\"id\":7,\"title\":\"招聘\",\"publishTime\":\"2026-12-01\",\"content\":\"<p>x</p>\"}", AnnounAndRecruit.class);
        Bundle extras = new Bundle();
        extras.putSerializable("announAndRecruit", item);
        // A source of 1 makes the share button visible.
        extras.putInt("source", 1);
        AnnouncementDetails screen = Robolectric.buildActivity(AnnouncementDetails.class,
                new Intent().putExtras(extras)).setup().get();
        View share = ((TitleView) screen.findViewById(R.id.title_view)).getRightImg();
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HttpUrlConstant.RECTUIT_SHARE + 7, next.getStringExtra("link"));

        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        // ShareActivity starts a chooser that wraps an ACTION_SEND intent carrying the link in its
        // text, and it finishes itself at once.
        Intent chooser = shadowOf(shareActivity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(HttpUrlConstant.RECTUIT_SHARE + 7));
        assertTrue(shareActivity.isFinishing());
    }

    @Test
    public void detailsWithoutAnAnnouncementClose() {
        // With no extras, or with only a title and no item, the details screen closes itself.
        AnnouncementDetails screen = Robolectric.buildActivity(AnnouncementDetails.class).setup().get();
        assertTrue(screen.isFinishing());
        AnnouncementDetails empty = Robolectric.buildActivity(AnnouncementDetails.class,
                new Intent().putExtra("title", "公告详情")).setup().get();
        assertTrue(empty.isFinishing());
    }
}
