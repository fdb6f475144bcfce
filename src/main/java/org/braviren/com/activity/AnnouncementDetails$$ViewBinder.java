/*
 * Binds the four views of AnnouncementDetails by id: title text, title bar, source text and the
 * HWebView. It nulls them on unbind. Each lookup throws if the id is missing, and the quoted field
 * name appears in the error. The WebView field mWebView is bound from the id
 * tv_announcement_content, so the layout must place an HWebView under that id.
 */
package org.braviren.com.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import org.braviren.com.R;
import org.braviren.com.view.HWebView;
import org.braviren.com.view.TitleView;

public class AnnouncementDetails$$ViewBinder<T extends org.braviren.com.activity.AnnouncementDetails> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_announcement_title, "field 'tvAnnouncementTitle'");
    target.tvAnnouncementTitle = finder.castView(view, R.id.tv_announcement_title, "field 'tvAnnouncementTitle'");
    view = finder.findRequiredView(source, R.id.title_view, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title_view, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.tv_announcement_source, "field 'tvAnnouncementSource'");
    target.tvAnnouncementSource = finder.castView(view, R.id.tv_announcement_source, "field 'tvAnnouncementSource'");
    // castView converts the found view to HWebView for mWebView; the view under this id must be an
    // HWebView.
    view = finder.findRequiredView(source, R.id.tv_announcement_content, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.tv_announcement_content, "field 'mWebView'");
  }

  @Override
  public void unbind(T target) {
    // All four references are cleared, so the activity no longer holds the views after unbinding.
    target.tvAnnouncementTitle = null;
    target.titleView = null;
    target.tvAnnouncementSource = null;
    target.mWebView = null;
  }
}
