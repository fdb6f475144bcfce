/*
 * Shows the outcome of a trade from a JSON string passed in the intent extras under
 * "TransactionResultJson". initData parses that string into a TransactionResultModel and its goods
 * OrderInfoModel, and prepares the image options. initWidget then shows either the success layout,
 * filled from both models with the product image loaded through Universal Image Loader, or the
 * failure layout. ButterKnife fills the view fields in setRootView, right after the layout is set.
 */
package org.braviren.com.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.braviren.com.R;
import org.braviren.com.response.OrderInfoModel;
import org.braviren.com.response.TransactionResultModel;
import org.braviren.com.response.TransactionResultResponse;

public class TransactionResultActivity extends TBaseActivity {

    @Bind(R.id.activity_transaction_result_img)
    ImageView resultImg;
    @Bind(R.id.activity_transaction_result_success_tv)
    TextView resultTv;
    @Bind(R.id.activity_transaction_result_time_tv)
    TextView timeTv;
    @Bind(R.id.activity_transaction_result_info_ll)
    LinearLayout successInfoLl;
    @Bind(R.id.activity_transaction_order_number_tv)
    TextView orderNumberTv;
    @Bind(R.id.activity_transaction_send_status_tv)
    TextView orderStatusTv;
    @Bind(R.id.activity_transaction_product_img)
    ImageView productImg;
    @Bind(R.id.activity_transaction_product_name_tv)
    TextView productNameTv;
    @Bind(R.id.activity_transaction_count_tv)
    TextView productNumTv;
    @Bind(R.id.activity_transaction_integral_tv)
    TextView integralTv;
    @Bind(R.id.activity_transaction_username_tv)
    TextView userNameTv;
    @Bind(R.id.activity_transaction_phone_tv)
    TextView phoneTv;
    @Bind(R.id.activity_transaction_address_tv)
    TextView addressTv;

    /**
     * Built once in initData and reused when loading the product image.
     */
    private DisplayImageOptions displayImageOptions;
    /**
     * Stays null when the extra is empty or the parse yields no info, and initView then shows the
     * failure state.
     */
    private TransactionResultModel transactionResultModel;
    /**
     * Set only when the result carries goods info.
     */
    private OrderInfoModel orderInfoModel;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_transaction_result);
        // Binding must come after setContentView, because it looks up the views in the layout just
        // set.
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        super.initData();
        initIntent();
        initOptions();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Reads the models filled by initIntent, so initData must have run before this.
        initView();
    }

    private void initOptions() {
        // RGB_565 has no alpha and uses half the memory per pixel of ARGB_8888, and power-of-two
        // subsampling decodes a reduced image. The placeholders cover loading, a failed load and
        // an empty path, and results are cached both in memory and on disk.
        displayImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(100)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(R.drawable.loading)
                .showImageOnFail(R.drawable.img_moren)
                .showImageForEmptyUri(R.drawable.img_moren)
                .build();
    }

    private void initView() {
        // A missing model counts as a failure, so the success branch can read
        // transactionResultModel without another null check.
        if (transactionResultModel != null && transactionResultModel.isTradeState()) {
            setSuccess();
        } else {
            setFailure();
        }
    }

    private void setSuccess() {
        resultImg.setImageResource(R.drawable.icon_chenggong);
        successInfoLl.setVisibility(View.VISIBLE);
        resultTv.setText(R.string.transaction_success);
        timeTv.setText(transactionResultModel.getTradeTime());
        // A result without goods info shows the time alone, its order lines stay empty.
        if (orderInfoModel == null) {
            return;
        }
        orderNumberTv.setText(orderInfoModel.getCode());
        // Status 0 shows the not-sent text; any other value shows the sent text.
        orderStatusTv.setText(orderInfoModel.getStatus() == 0 ? R.string.not_send : R.string.has_send);
        ImageLoader.getInstance().displayImage(orderInfoModel.getProductImgPath(), productImg, displayImageOptions);
        productNameTv.setText(orderInfoModel.getProductName());
        // Built as prefix text, then the count, then the suffix text; a count of 3, for example,
        // places "3" between the two resource strings.
        productNumTv.setText(getString(R.string.number) + orderInfoModel.getCount() + getString(R.string.pieces));
        // Concatenating with an empty string turns the value into text, so setText does not treat
        // it as a resource id.
        integralTv.setText(orderInfoModel.getTotalCost() + "");
        userNameTv.setText(orderInfoModel.getName());
        phoneTv.setText(orderInfoModel.getPhone());
        addressTv.setText(orderInfoModel.getDetailAddress());
    }

    private void setFailure() {
        resultImg.setImageResource(R.drawable.img_shibai);
        // Hides the whole detail block, so no order field is read on failure.
        successInfoLl.setVisibility(View.GONE);
        resultTv.setText(R.string.transaction_failure);
    }

    private void initIntent() {
        Bundle bundle = getIntent().getExtras();
        String transactionResultJson = bundle.getString("TransactionResultJson");
        // An empty string skips parsing and leaves both models null.
        if (!transactionResultJson.equals("")) {
            TransactionResultResponse response = getTByJsonString(transactionResultJson, TransactionResultResponse.class);
            // Nothing is stored unless both the response and its info are present.
            if (response != null && response.getInfo() != null) {
                transactionResultModel = response.getInfo();
                if (transactionResultModel.getGoodsInfo() != null) {
                    orderInfoModel = transactionResultModel.getGoodsInfo();
                }
            }
        }
    }
}
