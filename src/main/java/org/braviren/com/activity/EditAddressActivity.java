/*
 * Lets the user edit a shipping address and pick its area, then posts it to the server. On start
 * it fetches the saved address (request code 1) and the area list (code 2); requestJsonOnSucceed
 * routes each reply by code. The area list feeds a picker whose second column is built from
 * areaInfoModelList in list order, so the picked index maps straight back to an area id. If the
 * district is tapped before the list is loaded, needShowPickerView makes the list's reply open the
 * picker. Submitting validates the widgets into cached fields, then posts them (code 3) and closes
 * the activity on success.
 */
package org.braviren.com.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.braviren.com.HttpUrlConstant;
import org.braviren.com.R;
import org.braviren.com.request.BaseRequest;
import org.braviren.com.request.SubmitAddressRequest;
import org.braviren.com.response.AreaInfoModel;
import org.braviren.com.response.AreaListResponse;
import org.braviren.com.response.SubmitAddressResponse;
import org.braviren.com.response.UserAddressInfoModel;
import org.braviren.com.response.UserAddressResponse;
import org.braviren.com.utils.KeyBoardUtil;
import org.braviren.com.view.PickerView.GetJsonDataUtil;
import org.braviren.com.view.PickerView.JsonBean;
import org.braviren.com.view.PickerView.OptionsPickerView;

public class EditAddressActivity extends TBaseActivity {
    private static final String TAG = "EditAddressActivity";
    @Bind(R.id.activity_edit_address_username_et)
    EditText userNameEt;
    @Bind(R.id.activity_edit_address_phone_et)
    EditText phoneEt;
    //zipCode
    @Bind(R.id.activity_edit_address_zipcode_et)
    EditText zipCodeEt;
    //district : Area
    @Bind(R.id.activity_edit_address_district_tv)
    TextView areaTv;
    //address desc.
    @Bind(R.id.activity_edit_address_details_address_et)
    EditText addrssDescEt;
    //submit
    @Bind(R.id.activity_edit_address_submit_btn)
    Button submitBtn;
    /**
     * Built on the first showPickerView call and reused after that.
     */
    private OptionsPickerView pvOptions;
    /**
     * Parallel picker columns: options2Items.get(i) holds the cities of options1Items.get(i), and
     * options3Items.get(i).get(c) holds the districts of that city.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<JsonBean>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();

    /**
     * Copied out of the widgets by checkCouldSubmit and read by submitAddress, so submitAddress
     * relies on that check having just run.
     */
    private String userName = "";
    private String phone = "";
    private String zipCode = "";
    private String areaStr = "";
    private String addressDesc = "";
    /**
     * response
     */
    private UserAddressInfoModel userAddressInfoModel;
    /**
     * Server area list from request code 2; an empty list means it has not loaded yet, and a
     * district tap then fetches it.
     */
    private List<AreaInfoModel> areaInfoModelList = new ArrayList<>();

    /**
     * Set when a district tap had to fetch the list first, so that initJson opens the picker once
     * the list arrives; cleared after every list reply or list error.
     */
    private boolean needShowPickerView = false;//是否需要显示底部选择器

    /**
     * get selected Area Index with userAddressInfoModel.getAreaId
     */
    private int selectIndex = 0;
    //selected area id
    private int areaId=0;

    public static final int MSG_PICKER_DATA_READY = 10001;
    public static final int MSG_AREA_PARSE_FAILED = 10002;
    public static final int MSG_AREA_SELECTED = 10003;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is created with no Looper argument, so these cases run on the thread
            // that built the activity, where touching views is allowed.
            switch (msg.what) {
                case MSG_PICKER_DATA_READY:
                    break;
                case MSG_AREA_PARSE_FAILED:
                    ToastorByLong("解析省市区失败，请重试...");
                    break;
                case MSG_AREA_SELECTED:
                    areaStr = (String) msg.obj;
                    // Both the id and the shown name come from areaInfoModelList at selectIndex,
                    // which onOptionsSelect sets before posting this message.
                    areaId = areaInfoModelList.get(selectIndex).getAreaId();
                    areaStr = areaInfoModelList.get(selectIndex).getAreaName();

                    setAreaStrShow();
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_edit_address);
        // Binding has to follow setContentView because the binder looks each id up in the inflated
        // layout.
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        super.initData();
        // Passing false loads both the saved address and the area list.
        initHttp(false);
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    private void setNeedShowPickerView() {
        // Flips the flag rather than setting it, so a call made while it is already true turns it
        // off.
        needShowPickerView = !needShowPickerView;
    }

    /**
     * http get method
     */
    private void initHttp(boolean needPickerView) {
        showProgressDialog();
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setUserId(mShareUtil.getUserId());
        baseRequest.setCode(mShareUtil.getCode());
        setHttpParams(baseRequest);
        Log.d(TAG, "initHttp: " + httpParams.getJsonParams());
        if (!needPickerView) {
            webHttpconnection.jsonPostValueRemoveCache(HttpUrlConstant.GetUserAddress, httpParams, 1);
        } else {
            setNeedShowPickerView();
        }
        webHttpconnection.jsonPostValueRemoveCache(HttpUrlConstant.GetAddressList, httpParams, 2);
    }

    //点击提交
    private void submitAddress() {
        // Sends the values that checkCouldSubmit cached; the reply comes back under control code
        // 3.
        showProgressDialog(R.string.submit_address);
        SubmitAddressRequest submitAddressRequest = new SubmitAddressRequest();
        submitAddressRequest.setUserId(mShareUtil.getUserId());
        submitAddressRequest.setCode(mShareUtil.getCode());
        submitAddressRequest.setContactName(userName);
        submitAddressRequest.setContactPhone(phone);
        submitAddressRequest.setContactCode(zipCode);
        submitAddressRequest.setDetailAddress(addressDesc);
        // The chosen area goes out as the region id, taken either from the saved address or from
        // the picker.
        submitAddressRequest.setRegionId(areaId);
        setHttpParams(submitAddressRequest);
        webHttpconnection.jsonPostValueRemoveCache(HttpUrlConstant.SaveUserAddress, httpParams, 3);
    }


    @Override
    public void requestJsonOnSucceed(String result, int controlCode) {
        super.requestJsonOnSucceed(result, controlCode);
        Log.d(TAG, "requestJsonOnSucceed: " + result);
        // Codes match the requests: 1 is the saved address, 2 is the area list, and 3 is the
        // submit result.
        switch (controlCode) {
            case 1:
                setJson(result);
                break;
            case 2:
                initJson(result);
                break;
            case 3:
                initSubmitJson(result);
                break;
            default:
                break;
        }
    }

    private void initSubmitJson(String result) {
        SubmitAddressResponse submitAddressResponse = getTByJsonString(result, SubmitAddressResponse.class);
        if (submitAddressResponse != null && submitAddressResponse.isMsg()) {
            // An info value of 1 counts as saved and closes the screen; any other value shows the
            // server's message. A response that fails to parse shows a fixed error string instead.
            if (submitAddressResponse.getInfo() == 1) {
                finish();
            } else {
                ToastorByLong(submitAddressResponse.getMessage());
            }
        } else {
            ToastorByLong(submitAddressResponse == null ? getString(R.string.submit_address_error) : submitAddressResponse.getMessage());
        }
    }

    /**
     * set UserAddressInfoModel:areaId|areaName
     * @param result
     */
    private void setJson(String result) {
        UserAddressResponse userAddressResponse = getTByJsonString(result, UserAddressResponse.class);
        // The form is filled only when the reply parses, reports success and carries info. areaId
        // and areaStr are seeded too, so the user can submit without opening the picker.
        if (userAddressResponse != null && userAddressResponse.isMsg()) {
            if (userAddressResponse.getInfo() != null) {
                this.userAddressInfoModel = userAddressResponse.getInfo();
                if (userAddressInfoModel != null) {
                    areaId = userAddressInfoModel.getAreaId();
                    areaStr = userAddressInfoModel.getAreaName();
                    initView();
                }
            }
        }
    }

    @Override
    public void requestJsonOnError(int controlCode) {
        super.requestJsonOnError(controlCode);
        // Only a failed area-list request clears the flag; the list stays empty, so the next
        // district tap fetches it again.
        if (controlCode == 2) {
            needShowPickerView = false;
        }
    }

    private void initView() {
        userNameEt.setText(userAddressInfoModel.getUserName());
        phoneEt.setText(userAddressInfoModel.getPhone());
        zipCodeEt.setText(userAddressInfoModel.getZipCode());
        // An empty saved area name shows the choose-district prompt in its place.
        areaTv.setText(userAddressInfoModel.getAreaName().equals("") ? getText(R.string.choose_distrist) : userAddressInfoModel.getAreaName());
        addrssDescEt.setText(userAddressInfoModel.getDetailAddress());
    }


    private void setAreaStrShow() {
        areaTv.setText(areaStr);
    }


    @OnClick({R.id.activity_edit_address_district_tv, R.id.activity_edit_address_submit_btn})
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.activity_edit_address_district_tv:
                KeyBoardUtil.hideKeyboard(aty);
                // Opens the picker straight away when the area list is loaded, and otherwise
                // fetches it first.
                checkNeedStartThread();
                break;
            case R.id.activity_edit_address_submit_btn:
                if (checkCouldSubmit()) {
                    submitAddress();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否可以提交
     * @return
     */
    private boolean checkCouldSubmit() {
        // Only phone and zip are trimmed; the name and the address description are kept exactly as
        // typed.
        userName = userNameEt.getText().toString();
        phone = phoneEt.getText().toString().trim();
        zipCode = zipCodeEt.getText().toString().trim();
        addressDesc = addrssDescEt.getText().toString();
        if (userName.equals("")) {
            ToastorByLong(R.string.must_username);
            return false;
        }
        if (phone.equals("")) {
            ToastorByLong(R.string.must_phone);
            return false;
        }
        if (areaId==0) {
            ToastorByLong(R.string.must_area);
            return false;
        }
        if (addressDesc.equals("")) {
            ToastorByLong(R.string.must_addressdesc);
            return false;
        }
        if (zipCode.equals("")) {
            // An empty zip is replaced by a fixed placeholder rather than blocking the submit.
            zipCode = "000000";
        }
        return true;

    }

    private void checkNeedStartThread() {
        // With no list yet, initHttp(true) requests it, and initJson opens the picker when the
        // reply arrives.
        if (areaInfoModelList == null||areaInfoModelList.size()==0) {
            initHttp(true);
        } else {
            readyPickerView();
        }
    }

    private void readyPickerView() {
        // Rebuilds the picker columns from areaInfoModelList before showing the picker.
        initJsonData1();
        showPickerView();

    }

    private void showPickerView() {// 弹出选择器
        if (pvOptions == null) {
            //condition picker view
            pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    selectIndex = options2;
                    // options2 is the position in the second column, which initJsonData1 fills in
                    // areaInfoModelList order, so it is used directly as a list index. The choice
                    // is applied through the handler.
                    mHandler.sendEmptyMessage(MSG_AREA_SELECTED);
                }
            }).setTextColorCenter(R.color.main_text,R.color.red_title).setTextColorOut(R.color.text_grey_3).setDividerColor(R.color.view_back).setContentTextSize(16).setLineSpacingMultiplier(2f).build();
            pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        }
        // The first column is fixed at 0 because initJsonData1 builds a single province; the
        // second column starts at the current selectIndex.
        pvOptions.setSelectOptions(0, selectIndex);
        pvOptions.show();
    }

    private int getSelectOptions() {
        // Returns the list position of the saved area, or 0 when no area is saved or none matches.
        // For example, with ids [5, 8, 12] and a saved id of 8 the result is 1.
        if(userAddressInfoModel.getAreaId()!=0){
            for (int i = 0; i < areaInfoModelList.size(); i++) {
                if (areaInfoModelList.get(i).getAreaId() == userAddressInfoModel.getAreaId()) {
                    return i;
                }
            }
        }
        return 0;
    }


    private void initJson(final String result) {
        AreaListResponse areaListResponse = getTByJsonString(result, AreaListResponse.class);
        if (areaListResponse != null && areaListResponse.isMsg() && areaListResponse.getInfo() != null && areaListResponse.getInfo().size() != 0) {
            //get city list
            areaInfoModelList.addAll(areaListResponse.getInfo());
            // If the saved address has not arrived yet, the selection falls back to index 0.
            selectIndex = userAddressInfoModel == null ? 0 : getSelectOptions();
            if (needShowPickerView) {
                readyPickerView();
            }
        } else {
            if (needShowPickerView) {
                ToastorByLong(R.string.error_address);
            }
        }
        // Cleared whether or not the list loaded, so a reply opens the picker at most once per
        // district tap.
        needShowPickerView = false;
    }

    private void initJsonData() {//解析数据

        // Builds the three picker columns from a bundled JSON asset instead of the server list. A
        // city with no districts gets a single empty district entry.
        String JsonData = new GetJsonDataUtil().getJson(this, "shanghai.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getAreaName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                //无地区数据时添加空字符串，保持三个列表长度一致
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

        mHandler.sendEmptyMessage(MSG_PICKER_DATA_READY);

    }

    private void initJsonData1() {//解析数据
        // Builds a single-province structure from the server list, giving each city one
        // placeholder district entry; the loop body runs exactly once.
        ArrayList<JsonBean> jsonBean = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            JsonBean province = new JsonBean();
            province.setName("上海市");//默认【上海市】
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）
            ArrayList<JsonBean.CityBean> cityBean = new ArrayList<>();
            for (int c = 0; c < areaInfoModelList.size(); c++) {//遍历该省份的所有城市
                String CityName = areaInfoModelList.get(c).getAreaName();
                CityList.add(CityName);//添加城市
                JsonBean.CityBean city = new JsonBean.CityBean();
                city.setAreaId(areaInfoModelList.get(c).getAreaId());
                city.setAreaName(areaInfoModelList.get(c).getAreaName());
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                City_AreaList.add("区/县");
                city.setArea(City_AreaList);
                cityBean.add(city);
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);

            province.setCityList(cityBean);
            jsonBean.add(province);
        }

        // Replaces the first column, while options2Items and options3Items are appended to.
        options1Items = jsonBean;

        mHandler.sendEmptyMessage(MSG_PICKER_DATA_READY);

    }

    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        // Converts each array element to a JsonBean with Gson. On any exception it returns the
        // items parsed so far and posts MSG_AREA_PARSE_FAILED, which shows a toast.
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_AREA_PARSE_FAILED);
        }
        return detail;
    }


}
