/*
 * ButterKnife's binder for UpdateNickActivity. It assigns the nickname field and the submit
 * button, and routes the button's clicks to btnClick.
 */
package org.braviren.com.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import org.braviren.com.R;

public class UpdateNickActivity$$ViewBinder<T extends UpdateNickActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nick_layout_user_nick_et, "field 'userNickEt'");
    target.userNickEt = finder.castView(view, R.id.nick_layout_user_nick_et, "field 'userNickEt'");
    view = finder.findRequiredView(source, R.id.nick_layout_submit_btn, "field 'submitBtn' and method 'btnClick'");
    target.submitBtn = finder.castView(view, R.id.nick_layout_submit_btn, "field 'submitBtn'");
    // DebouncingOnClickListener drops a click that comes too soon after another, so one quick
    // double tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnClick(clicked);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.userNickEt = null;
    target.submitBtn = null;
  }
}
