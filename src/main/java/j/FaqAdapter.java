/*
 * Lists FAQ titles in a RecyclerView. Each row is a padded TextView built in code rather than
 * inflated from a layout. Binding shows a JSON object's title, and a tap passes that object's
 * numeric id to the click listener.
 */
package j;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.helpchatter.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The FAQ list: one row with the title per FAQ; a tap hands the FAQ's id to the listener.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int faqId);
    }

    private final Context mContext;
    private List<JSONObject> mItems = new ArrayList<JSONObject>();
    private OnItemClickListener mListener;

    public FaqAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is used as given (not copied); call notifyDataSetChanged after it changes.
     */
    public void setItems(List<JSONObject> items) {
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(mContext);
        // Converts 16dp to pixels for the display density, so a density of 2.0 gives 32 px; the
        // cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mContext.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        // The size is in sp, so the text follows the user's font scale.
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhiteBodyText));
        // The row fills the list's width and grows with its text.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FaqViewHolder(row);
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        // The item is captured when the row is bound, so a tap reports the FAQ this row shows and
        // not one at the same position in a later list.
        final JSONObject item = mItems.get(position);
        holder.title.setText(item.optString(FaqDataStore.KEY_TITLE));
        // Holders are recycled, so each bind replaces the click listener that an earlier item set.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives taps.
                if (mListener != null) {
                    // optInt yields 0 when the id is missing or not a number.
                    mListener.onItemClick(item.optInt(FaqDataStore.KEY_ID));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class FaqViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        FaqViewHolder(TextView view) {
            super(view);
            title = view;
        }
    }
}
