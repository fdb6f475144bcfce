/*
 * Binds the version TextView of AboutCompanyActivity by id, and clears it again on unbind.
 */
package org.braviren.com.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import org.braviren.com.R;

public class AboutCompanyActivity$$ViewBinder<T extends org.braviren.com.activity.AboutCompanyActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the inflated layout; the quoted field name
    // appears in that error.
    view = finder.findRequiredView(source, R.id.act_about_company_version_tv, "field 'versionTv'");
    target.versionTv = finder.castView(view, R.id.act_about_company_version_tv, "field 'versionTv'");
  }

  @Override
  public void unbind(T target) {
    // Dropping the reference lets the view be collected after unbinding.
    target.versionTv = null;
  }
}
