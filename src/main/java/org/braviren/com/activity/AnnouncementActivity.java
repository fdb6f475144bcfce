/*
 * Shows announcements in a list. It fetches them with one JSON POST and opens AnnouncementDetails
 * for a tapped item. initData sets up the SwipeRecyclerView and adapter and calls getData. getData
 * sends the request with code 1. requestJsonOnSucceed checks for code 1, parses the reply and
 * replaces the adapter's list, and both result callbacks end the loading state. Pull-to-refresh
 * and load-more are switched off, so the list is fetched only once per launch.
 */
package org.braviren.com.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.braviren.com.HttpUrlConstant;
import org.braviren.com.R;
import org.braviren.com.adapter.AnnouncementAdatper;
import org.braviren.com.model.AnnounAndRecruit;
import org.braviren.com.response.AnnounAndRecruitResponse;
import org.braviren.com.view.SwipeRecyclerView.SwipeRecyclerView;
import org.braviren.com.view.TitleView;

public class AnnouncementActivity extends TBaseActivity implements SwipeRecyclerView.OnLoadListener, AnnouncementAdatper.OnRecyclerViewItemClickListener {
    @Bind(R.id.recyclerview)
    SwipeRecyclerView recylerView;
    @Bind(R.id.titleView)
    TitleView titleView;
    private AnnouncementAdatper announcementAdatper;
    private int currentPage = 1;
    /**
     * Reused buffer: on each successful reply it is cleared and refilled, then handed to the
     * adapter.
     */
    private List<AnnounAndRecruit> list = new ArrayList<>();

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activtiy_announcement);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        super.initData();
        recylerView.getSwipeRefreshLayout().setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        recylerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        recylerView.setOnLoadListener(this);
        // With both gestures disabled, onRefresh and onLoadMore are left empty.
        recylerView.setRefreshEnable(false);
        recylerView.setLoadMoreEnable(false);
        announcementAdatper = new AnnouncementAdatper(this);
        recylerView.setAdapter(announcementAdatper);
        getData();
    }

    @Override
    public void onItemClick(AnnounAndRecruit announAndRecruit) {
        Bundle bundle = new Bundle();
        // No "source" extra is put here, so AnnouncementDetails reads its default 0 and hides the
        // share icon.
        bundle.putSerializable("announAndRecruit", announAndRecruit);
        bundle.putString("title", "公告详情");
        startNextActivity(bundle, AnnouncementDetails.class);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {

    }

    private void getData() {
        httpParams.putJsonParams("{\"ID\":\"1\"}");
        uihelp.buildProgressDialog("加载中");
        // The trailing 1 is the request code that requestJsonOnSucceed checks before parsing.
        webHttpconnection.jsonPostValueRemoveCache(HttpUrlConstant.ANOUNCRMENT_RECRUIT, httpParams, 1);
    }

    @Override
    public void requestJsonOnSucceed(String str, int num) {
        super.requestJsonOnSucceed(str, num);
        // Ends the loading state before parsing, so it is cleared whether or not the reply holds
        // data.
        recylerView.complete();
        if (num == 1 && !TextUtils.isEmpty(str)) {
            AnnounAndRecruitResponse response = getTByJsonString(str, AnnounAndRecruitResponse.class);
            // When the info list is empty, the earlier contents of list and the adapter are kept
            // and only the no-more message is shown.
            if (response != null && response != null && response.getInfo().size() > 0) {
                list.clear();
                list.addAll(response.getInfo());
                announcementAdatper.updataList(list);
            } else {
                recylerView.onNoMore("-- 暂无更多数据 --");
            }
        }
    }

    @Override
    public void requestJsonOnError(int num) {
        super.requestJsonOnError(num);
        // On failure the loading state is ended and the list is left unchanged.
        recylerView.complete();
    }
}
