/*
 * Checks the transaction result screen, which reads a JSON trade from the TransactionResultJson
 * extra and shows either a success view with the order's lines or a failure view. Each open calls
 * the application's initThirdParty first and then builds a fresh screen with that extra. The trade
 * helper writes a fixed order and varies only the trade state and the shipping status, so each
 * assertion isolates one of them.
 */
package org.braviren.com.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.braviren.com.R;
import org.braviren.com.SghApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionResultTest {

    private static Activity open(String json) {
        ((SghApplication) RuntimeEnvironment.getApplication()).initThirdParty();
        return Robolectric.buildActivity(TransactionResultActivity.class,
                new Intent().putExtra("TransactionResultJson", json)).setup().get();
    }

    /**
     * Builds the trade JSON; status 0 shows as not sent and 1 as sent, and the product image path
     * is left empty.
     */
    private static String trade(boolean ok, int status) {
        return "{\"info\":{\"tradeState\":" + ok + ",\"tradeTime\":\"2026-12-20 09:30\",\"goodsInfo\":{\"code\":\"NO1001\","
                + "\"status\":" + status + ",\"productImgPath\":\"\",\"productName\":\"保温杯\",\"count\":2,\"totalCost\":300,"
                + "\"name\":\"张三\",\"phone\":\"13800000000\",\"detailAddress\":\"华新镇1号\"}}}";
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id the result image was created from, which tells the success
     * icon from the failure icon.
     */
    private static int image(Activity a) {
        ImageView img = a.findViewById(R.id.activity_transaction_result_img);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void successfulTradeShowsTheOrdersLines() {
        Activity a = open(trade(true, 0));
        assertEquals(R.drawable.icon_chenggong, image(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_transaction_result_info_ll).getVisibility());
        assertEquals(a.getString(R.string.transaction_success), text(a, R.id.activity_transaction_result_success_tv));
        assertEquals("2026-12-20 09:30", text(a, R.id.activity_transaction_result_time_tv));
        assertEquals("NO1001", text(a, R.id.activity_transaction_order_number_tv));
        assertEquals(a.getString(R.string.not_send), text(a, R.id.activity_transaction_send_status_tv));
        // The count line joins the number label, the count and the pieces label, e.g. count 2
        // gives the number label, then "2", then the pieces label.
        assertEquals(a.getString(R.string.number) + 2 + a.getString(R.string.pieces), text(a, R.id.activity_transaction_count_tv));
        assertEquals("300", text(a, R.id.activity_transaction_integral_tv));
        assertEquals("华新镇1号", text(a, R.id.activity_transaction_address_tv));

        Activity sent = open(trade(true, 1));
        assertEquals(sent.getString(R.string.has_send), text(sent, R.id.activity_transaction_send_status_tv));

        // Without goodsInfo the success text and time still show, and the order fields stay empty.
        Activity noGoods = open("{\"info\":{\"tradeState\":true,\"tradeTime\":\"2026-12-20 09:30\"}}");
        assertEquals(noGoods.getString(R.string.transaction_success), text(noGoods, R.id.activity_transaction_result_success_tv));
        assertEquals("2026-12-20 09:30", text(noGoods, R.id.activity_transaction_result_time_tv));
        assertEquals("", text(noGoods, R.id.activity_transaction_order_number_tv));
    }

    @Test
    public void failedOrUnreadableTradeShowsTheFailureOnly() {
        // A false trade state and an empty string both lead to the failure icon, a hidden info
        // block and the failure text.
        for (String json : new String[] {trade(false, 0), ""}) {
            Activity a = open(json);
            assertEquals(R.drawable.img_shibai, image(a));
            assertEquals(View.GONE, a.findViewById(R.id.activity_transaction_result_info_ll).getVisibility());
            assertEquals(a.getString(R.string.transaction_failure), text(a, R.id.activity_transaction_result_success_tv));
        }
    }
}
