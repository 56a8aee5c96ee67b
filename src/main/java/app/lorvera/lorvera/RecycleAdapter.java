/*
 * Binds a list of strings to RecyclerView rows and reports taps to a listener given at
 * construction. Each created ViewHolder registers itself as its row's click handler. On a tap it
 * passes the row's current adapter position on to that listener, so callers look up the item with
 * getItem or getData. The list is the caller's own and is shared with getData. removeItem and
 * restoreItem change it in place before notifying the view.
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

public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {

    private ArrayList<String> mData;
    private LayoutInflater mInflater;
    private OnItemListener onItemListener;


    public interface OnItemListener{
        void onItemClick(View view, int adapterPosition);
    }

    // data is passed into the constructor
    public RecycleAdapter(Context context, ArrayList<String> data, OnItemListener onItemListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.onItemListener = onItemListener;
    }

    public void removeItem(int position) {
        this.mData.remove(position);
        notifyItemRemoved(position);
    }
    public void restoreItem(String item, int position) {
        this.mData.add(position, item);
        notifyItemInserted(position);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.task_recycler, parent, false);
        return new ViewHolder(view, onItemListener);
    }

    /**
     * One holder per row view. Holders are reused for different positions, so the click reads the
     * position at tap time, not at creation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        OnItemListener onItemListener;

        public ViewHolder(View itemView, OnItemListener onItemListener) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.tvTask);
            this.onItemListener = onItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while an update is still pending,
            // so the listener may receive -1.
            onItemListener.onItemClick(view, getAdapterPosition());
        }
    }

    // binds the data to text views
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String text = mData.get(position);
        holder.myTextView.setText(text);
    }

    public ArrayList<String> getData() {
        return mData;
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




}
