/*
 * Helpchatter.openFaqContent starts this screen with an FAQ id. The screen looks that entry up in
 * FaqDataStore and builds its view in code, with no layout resource: a padded vertical column of
 * title and content inside a ScrollView. If the store has no entry for the id, the screen closes
 * at once.
 */
package com.alvolor.helpchatter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvolor.helpchatter.faq.FaqMainActivity;

import j.FaqDataStore;

import org.json.JSONObject;

/**
 * The help centre's entry. Started plainly it opens the FAQ list (FaqMainActivity) and closes;
 * started with EXTRA_FAQ_ID it shows that FAQ's title and content.
 */
public class HelpchatterActivity extends Activity {
    public static final String EXTRA_FAQ_ID = "faq_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the presence of the extra picks the branch, so an id of 0 still shows an FAQ rather
        // than the list.
        if (!getIntent().hasExtra(EXTRA_FAQ_ID)) {
            startActivity(new Intent(this, FaqMainActivity.class));
            finish();
            return;
        }
        JSONObject faq = FaqDataStore.getInstance().findItem(getIntent().getIntExtra(EXTRA_FAQ_ID, 0));
        if (faq == null) {
            finish();
            return;
        }
        // 16 dp is converted to pixels for this screen's density, e.g. 32 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setText(faq.optString(FaqDataStore.KEY_TITLE));
        column.addView(title);
        TextView content = new TextView(this);
        content.setPadding(0, padding, 0, 0);
        content.setText(faq.optString(FaqDataStore.KEY_CONTENT));
        column.addView(content);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }
}
