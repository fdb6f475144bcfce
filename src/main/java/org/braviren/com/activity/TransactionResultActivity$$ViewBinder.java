/*
 * ButterKnife's binder for TransactionResultActivity. bind looks up each of the thirteen annotated
 * views by id in the source and assigns it to the matching package-visible field, and unbind
 * clears the same fields. It runs when setRootView calls ButterKnife.bind(this), so the layout
 * must already be set; every id has to exist in activity_transaction_result, and each view has to
 * match its field's type.
 */
package org.braviren.com.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import org.braviren.com.R;

public class TransactionResultActivity$$ViewBinder<T extends TransactionResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup: each pair of lines first finds a view and then casts
    // and assigns it.
    View view;
    view = finder.findRequiredView(source, R.id.activity_transaction_result_img, "field 'resultImg'");
    target.resultImg = finder.castView(view, R.id.activity_transaction_result_img, "field 'resultImg'");
    view = finder.findRequiredView(source, R.id.activity_transaction_result_success_tv, "field 'resultTv'");
    target.resultTv = finder.castView(view, R.id.activity_transaction_result_success_tv, "field 'resultTv'");
    view = finder.findRequiredView(source, R.id.activity_transaction_result_time_tv, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.activity_transaction_result_time_tv, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.activity_transaction_result_info_ll, "field 'successInfoLl'");
    target.successInfoLl = finder.castView(view, R.id.activity_transaction_result_info_ll, "field 'successInfoLl'");
    view = finder.findRequiredView(source, R.id.activity_transaction_order_number_tv, "field 'orderNumberTv'");
    target.orderNumberTv = finder.castView(view, R.id.activity_transaction_order_number_tv, "field 'orderNumberTv'");
    view = finder.findRequiredView(source, R.id.activity_transaction_send_status_tv, "field 'orderStatusTv'");
    target.orderStatusTv = finder.castView(view, R.id.activity_transaction_send_status_tv, "field 'orderStatusTv'");
    view = finder.findRequiredView(source, R.id.activity_transaction_product_img, "field 'productImg'");
    target.productImg = finder.castView(view, R.id.activity_transaction_product_img, "field 'productImg'");
    view = finder.findRequiredView(source, R.id.activity_transaction_product_name_tv, "field 'productNameTv'");
    target.productNameTv = finder.castView(view, R.id.activity_transaction_product_name_tv, "field 'productNameTv'");
    view = finder.findRequiredView(source, R.id.activity_transaction_count_tv, "field 'productNumTv'");
    target.productNumTv = finder.castView(view, R.id.activity_transaction_count_tv, "field 'productNumTv'");
    view = finder.findRequiredView(source, R.id.activity_transaction_integral_tv, "field 'integralTv'");
    target.integralTv = finder.castView(view, R.id.activity_transaction_integral_tv, "field 'integralTv'");
    view = finder.findRequiredView(source, R.id.activity_transaction_username_tv, "field 'userNameTv'");
    target.userNameTv = finder.castView(view, R.id.activity_transaction_username_tv, "field 'userNameTv'");
    view = finder.findRequiredView(source, R.id.activity_transaction_phone_tv, "field 'phoneTv'");
    target.phoneTv = finder.castView(view, R.id.activity_transaction_phone_tv, "field 'phoneTv'");
    view = finder.findRequiredView(source, R.id.activity_transaction_address_tv, "field 'addressTv'");
    target.addressTv = finder.castView(view, R.id.activity_transaction_address_tv, "field 'addressTv'");
  }

  @Override
  public void unbind(T target) {
    target.resultImg = null;
    target.resultTv = null;
    target.timeTv = null;
    target.successInfoLl = null;
    target.orderNumberTv = null;
    target.orderStatusTv = null;
    target.productImg = null;
    target.productNameTv = null;
    target.productNumTv = null;
    target.integralTv = null;
    target.userNameTv = null;
    target.phoneTv = null;
    target.addressTv = null;
  }
}
