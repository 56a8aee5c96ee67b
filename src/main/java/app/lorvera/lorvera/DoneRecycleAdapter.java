/*
 * Shows a list of strings in a RecyclerView, one row per string, each row inflated from the
 * task_recycler layout with its text in tvTask. The adapter keeps the caller's list itself rather
 * than a copy, so removeItem, restoreItem and getData all act on that same list. Each change is
 * followed by the matching notify call, so the view animates only the row that changed.
 */
package app.lorvera.lorvera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class DoneRecycleAdapter  extends RecyclerView.Adapter<DoneRecycleAdapter.ViewHolder> {

    private ArrayList<String> mData;
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public DoneRecycleAdapter(Context context, ArrayList<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    /**
     * Removes from the list first and then notifies, so the item count RecyclerView reads
     * afterwards already matches. Position must be 0 to size-1, or ArrayList throws.
     */
    public void removeItem(int position) {
        this.mData.remove(position);
        notifyItemRemoved(position);
    }
    public void restoreItem(String item, int position) {
        // Accepts 0 to size inclusive, so an item can be put back at the end.
        this.mData.add(position, item);
        notifyItemInserted(position);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.task_recycler, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView myTextView;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.tvTask);
        }

    }

    // binds the data to text views
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String text = mData.get(position);
        holder.myTextView.setText(text);
    }

    @Override
    public int getItemCount() {

        if (mData != null) {
            return mData.size();
        } else return 0;
    }


    String getItem(int id) {
        return mData.get(id);
    }

    public ArrayList<String> getData() {
        return mData;
    }
}
