/*
 * Wires EditAddressActivity's six form views to its fields by resource id, and routes clicks on
 * the district text and the submit button to btnClick. bind must run after the activity's layout
 * is inflated, because every lookup is made in that view tree. unbind reverses only the field
 * assignments.
 */
package org.braviren.com.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import org.braviren.com.R;

public class EditAddressActivity$$ViewBinder<T extends EditAddressActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView looks the id up in source, and castView casts it to the field's type. The
    // quoted text names the field in the error ButterKnife raises when the view is absent or of
    // the wrong type.
    view = finder.findRequiredView(source, R.id.activity_edit_address_username_et, "field 'userNameEt'");
    target.userNameEt = finder.castView(view, R.id.activity_edit_address_username_et, "field 'userNameEt'");
    view = finder.findRequiredView(source, R.id.activity_edit_address_phone_et, "field 'phoneEt'");
    target.phoneEt = finder.castView(view, R.id.activity_edit_address_phone_et, "field 'phoneEt'");
    view = finder.findRequiredView(source, R.id.activity_edit_address_zipcode_et, "field 'zipCodeEt'");
    target.zipCodeEt = finder.castView(view, R.id.activity_edit_address_zipcode_et, "field 'zipCodeEt'");
    view = finder.findRequiredView(source, R.id.activity_edit_address_district_tv, "field 'areaTv' and method 'btnClick'");
    target.areaTv = finder.castView(view, R.id.activity_edit_address_district_tv, "field 'areaTv'");
    // Both clickable views share btnClick, which tells them apart by view id. The debouncing
    // wrapper drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.btnClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_edit_address_details_address_et, "field 'addrssDescEt'");
    target.addrssDescEt = finder.castView(view, R.id.activity_edit_address_details_address_et, "field 'addrssDescEt'");
    view = finder.findRequiredView(source, R.id.activity_edit_address_submit_btn, "field 'submitBtn' and method 'btnClick'");
    target.submitBtn = finder.castView(view, R.id.activity_edit_address_submit_btn, "field 'submitBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.btnClick(clicked);
      }
    });
  }

  /**
   * Clears every field assigned in bind so the activity stops holding the views; the click
   * listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.userNameEt = null;
    target.phoneEt = null;
    target.zipCodeEt = null;
    target.areaTv = null;
    target.addrssDescEt = null;
    target.submitBtn = null;
  }
}
