/*
 * Binds AnnouncementActivity's title bar and swipe list by id, and nulls both on unbind. Each
 * lookup throws if the view is missing, and the message names the field.
 */
package org.braviren.com.activity;

import android.view.View;

import butterknife.ButterKnife;

import org.braviren.com.R;
import org.braviren.com.view.SwipeRecyclerView.SwipeRecyclerView;
import org.braviren.com.view.TitleView;

public class AnnouncementActivity$$ViewBinder<T extends org.braviren.com.activity.AnnouncementActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Binding order is title first, then list; each castView converts the found View to the
    // field's declared type.
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.titleView, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recylerView'");
    target.recylerView = finder.castView(view, R.id.recyclerview, "field 'recylerView'");
  }

  @Override
  public void unbind(T target) {
    // Unbind clears both references so the activity no longer holds the views.
    target.titleView = null;
    target.recylerView = null;
  }
}
