package com.alvolor.helpchatter.faq;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.helpchatter.R;
import com.alvolor.helpchatter.ServerApiHelper;

import j.FaqAdapter;
import j.FaqDataStore;

import l.UiEventManager;

import np.IntegrityChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqMainActivity extends Activity {

    private RecyclerView recyclerView;   // RecyclerView for FAQ items
    private FaqAdapter adapter;          // Adapter for RecyclerView
    private TextView titleText;          // Title text
    private FrameLayout searchLayout;    // Layout for search button
    private FrameLayout conversationLayout; // Layout for conversation button
    private EditText searchEditText;     // Edit text for searching
    private FrameLayout clearSearchLayout;  // Layout for clear search button
    private ProgressBar loadingProgressBar; // Loading progress bar
    private TextView noInternetText;       // "No internet" text

    /**
     * Items are cleared before the fetch because onFaqInfoReceived only adds entries. Without
     * this, a second load would list every FAQ twice.
     */
    private void loadFaqData() {
        // Clear existing data from DataStore
        FaqDataStore.getInstance().items.clear();

        // Load FAQ info from server
        ServerApiHelper.getInstance().getFaqInfo(this::onFaqInfoReceived);
    }

    /**
     * The keyboard is hidden first so it does not stay open over the FAQ content screen.
     */
    private void openFaqContent(int faqId) {
        // Hide the keyboard before leaving
        UiEventManager.getInstance().hideKeyboard(this);

        // Open the content for the selected FAQ
        Helpchatter.openFaqContent(faqId);
    }

    /**
     * While search is open, back closes search and restores the full list instead of leaving the
     * screen.
     */
    private void handleBackClick(View v) {
        if (searchEditText.getVisibility() == View.VISIBLE) {
            setSearchVisible(false);
        } else {
            this.onBackPressed();
        }
    }

    /**
     * Search mode swaps the title, search and conversation buttons for the edit text. Leaving it
     * resets the filter.
     */
    private void setSearchVisible(boolean isSearchActive) {
        int viewVisibility = isSearchActive ? View.GONE : View.VISIBLE;
        titleText.setVisibility(viewVisibility);
        searchLayout.setVisibility(viewVisibility);
        conversationLayout.setVisibility(viewVisibility);
        searchEditText.setVisibility(isSearchActive ? View.VISIBLE : View.GONE);

        if (isSearchActive) {
            searchEditText.requestFocus();
            UiEventManager.getInstance().showKeyboard(this);
        } else {
            // Clear the search text
            searchEditText.setText("");

            // Clear the search text from DataStore
            FaqDataStore.getInstance().searchText = "";

            // Remove focus from the search EditText
            searchEditText.clearFocus();

            UiEventManager.getInstance().hideKeyboard(this);
            runOnUiThread(adapter::notifyDataSetChanged); // Refresh the RecyclerView
        }
    }

    /**
     * UI work here is posted with runOnUiThread, so this callback may arrive on any thread. A JSON
     * error part way through keeps the entries added before it, and onFaqLoaded still runs. If the
     * request fails while still connected, no UI change is made.
     */
    private void onFaqInfoReceived(boolean isSuccess, String data) {
        Helpchatter.getInstance().debugLog("getFaqInfo: isSuccess=" + isSuccess + ",data=" + data);
        if (isSuccess && data != null) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FaqDataStore.getInstance().addItem(jsonObject); // Add FAQ item to DataStore
                }
            } catch (JSONException e) {
                Helpchatter.getInstance().logError("FaqMainActivity.getFaqInfo: error=" + e);
            }

            runOnUiThread(this::onFaqLoaded); // Update UI on the main thread
        } else {
            if (!ServerApiHelper.getInstance().isConnected()) {
                // Hide progress and show "No internet" text if connection is failed
                runOnUiThread(this::showNoInternet);
            }
        }
    }

    /**
     * Returns false so the layout's click listener still receives the event. The tint is only
     * applied on API 21 and above.
     */
    private boolean onSearchButtonTouch(ImageButton searchButton, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reset the search button color when released
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                searchButton.clearColorFilter();
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Change the search button color to gray when pressed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                searchButton.setColorFilter(getResources().getColor(R.color.colorGrayContentText));
            }
        }
        return false;
    }

    private void showNoInternet() {
        loadingProgressBar.setVisibility(View.GONE);
        noInternetText.setVisibility(View.VISIBLE);
    }

    private void handleBackLayoutClick(View v) {
        if (searchEditText.getVisibility() == View.VISIBLE) {
            setSearchVisible(false);
        } else {
            this.onBackPressed();
        }
    }

    /**
     * Hides both the progress bar and the no-internet text, so an earlier failure message is
     * cleared on success.
     */
    private void onFaqLoaded() {
        // Use the adapter to refresh the recyclerView
        adapter.notifyDataSetChanged();

        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
            noInternetText.setVisibility(View.GONE);
        }
    }

    private void onClearButtonClicked (View v){
        // Clear the search text
        searchEditText.setText("");
    }

    /**
     * Only hides the keyboard. This is the touch action for the list.
     */
    private void hideKeyboard() {
        UiEventManager.getInstance().hideKeyboard(this);
    }

    private void onClearLayoutClicked (View v){
        // Clear the search text
        searchEditText.setText("");
    }

    /**
     * searchText must be non-null here. An empty filter shows the full list, anything else shows
     * the store's filtered items. The clear button is shown only while there is filter text.
     */
    private void refreshFaqItems() {
        String filter = FaqDataStore.getInstance().searchText;
        if (filter.isEmpty()) {
            adapter.setItems(FaqDataStore.getInstance().items);
        } else {
            adapter.setItems(FaqDataStore.getInstance().getFilteredItems());
        }

        // Use the adapter to refresh the recyclerView
        runOnUiThread(adapter::notifyDataSetChanged);

        // Show the clear button only while there is search text
        clearSearchLayout.setVisibility(filter.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Static so it fits View.OnClickListener as a method reference.
     */
    private static void openConversation(View v) {
        // Open the conversation screen through the main Helpchatter class
        Helpchatter.openConversation();
    }

    /**
     * Both the button and its enclosing layout take the click, so the larger area also works.
     */
    private void setupBackButton() {
        // Handle back button click and set touch response
        ImageButton buttonFaqBack = findViewById(R.id.button_faq_back);
        buttonFaqBack.setOnClickListener(this::handleBackClick);

        // Handle back layout button click and set touch response
        FrameLayout layoutFaqBack = findViewById(R.id.layout_faq_back);
        layoutFaqBack.setOnClickListener(this::handleBackLayoutClick);
        UiEventManager.getInstance().applyPressedColors(layoutFaqBack, buttonFaqBack, R.color.colorWhiteBodyText, R.color.colorYellow);
    }

    /**
     * The integrity check runs before super.onCreate. When it fails, the process exits before any
     * view is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Check for integrity and exit if not satisfied
        if (!IntegrityChecker.check(this)) {
            System.exit(0);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);

        // Set the layout for this activity
        setContentView(R.layout.activity_faq_main);

        // Hide action bar if present
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // Setup RecyclerView and its adapter
        recyclerView = findViewById(R.id.recycler_faq_list);
        // The adapter and views must be assigned before the setup methods below, which use them.
        adapter = new FaqAdapter(this);
        adapter.setItems(FaqDataStore.getInstance().items); // Set the initial data to the adapter
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Add a custom divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), LinearLayoutManager.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.recycler_view_divider);
        if (dividerDrawable != null) {
            itemDecoration.setDrawable(dividerDrawable);
        }
        recyclerView.addItemDecoration(itemDecoration);

        // Setup UI components
        titleText = findViewById(R.id.text_title);
        searchLayout = findViewById(R.id.layout_search_faq);
        conversationLayout = findViewById(R.id.layout_conversation);
        searchEditText = findViewById(R.id.edittext_search);
        clearSearchLayout = findViewById(R.id.layout_clear_search);
        loadingProgressBar = findViewById(R.id.progressBar_loading);
        // Stays visible until onFaqLoaded or showNoInternet hides it.
        loadingProgressBar.setVisibility(View.VISIBLE);
        noInternetText = findViewById(R.id.textView_no_internet);

        // Initialize various components
        setupBackButton();
        setupSearchLayout();
        setupConversationButton();
        setupClearButtons();
        setupAdapterCallbacks();
        setupSearchWatcher();

        // Load FAQ data
        loadFaqData();
    }

    /**
     * Both clear controls only empty the text. The text watcher then refreshes the list and hides
     * the clear button.
     */
    private void setupClearButtons() {
        View buttonClearSearch = findViewById(R.id.button_clear_search);
        buttonClearSearch.setOnClickListener(this::onClearButtonClicked);

        // Handle clear button layout click
        clearSearchLayout.setOnClickListener(this::onClearLayoutClicked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clean up UI
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
            noInternetText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hide the keyboard
        UiEventManager.getInstance().hideKeyboard(this);
    }

    /**
     * onPause hides the keyboard, so it is shown again here if search was open.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Restore focus to the search edit text if it was visible
        if (searchEditText != null && searchEditText.getVisibility() == View.VISIBLE) {
            searchEditText.requestFocus();
            UiEventManager.getInstance().showKeyboard(this);
        }
    }

    private void setupAdapterCallbacks() {
        // Set the listener for item selection
        adapter.setOnItemClickListener(this::openFaqContent);

        // Hide the keyboard when the list is touched
        UiEventManager.getInstance().setOnTouchAction(recyclerView, this::hideKeyboard);
    }

    private void setupSearchWatcher() {
        // Set the search text changed listener
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do nothing
            }

            // The filter is stored in lower case. Any exception from filtering is logged, so
            // typing cannot crash the screen.
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Set the filter
                    Editable filteredText = Editable.Factory.getInstance().newEditable(editable);
                    FaqDataStore.getInstance().searchText = filteredText.toString().toLowerCase();
                    refreshFaqItems();
                } catch (Exception e) {
                    Helpchatter.getInstance().logError("FaqMainActivity.afterTextChanged: error=" + e);
                }
            }
        });
    }

    private void onSearchLayoutClicked(View v) {
        setSearchVisible(true);
    }

    /**
     * The touch listener only tints the button and returns false, so the click listener below it
     * still opens search.
     */
    private void setupSearchLayout() {
        // Handle search button click and set touch response
        FrameLayout layoutSearch = findViewById(R.id.layout_search_faq);
        layoutSearch.setOnClickListener(this::onSearchLayoutClicked);

        // Handle search button touch and set touch response
        ImageButton buttonSearch = findViewById(R.id.button_search_faq);
        layoutSearch.setOnTouchListener((v, event) -> onSearchButtonTouch(buttonSearch, v, event));
    }

    private void setupConversationButton() {
        // Handle conversation button click and set touch response
        conversationLayout.setOnClickListener(FaqMainActivity::openConversation);
        ImageButton button = findViewById(R.id.button_conversation);
        UiEventManager.getInstance().applyPressedColors(conversationLayout, button, R.color.colorWhiteBodyText, R.color.colorYellow);
    }
}
