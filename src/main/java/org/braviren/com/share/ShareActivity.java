package org.braviren.com.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Hands the "title" and "link" extras to the system share sheet as text, then closes. */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + getIntent().getStringExtra("link"));
        startActivity(Intent.createChooser(send, title));
        finish();
    }
}
