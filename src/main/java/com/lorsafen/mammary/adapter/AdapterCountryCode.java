/*
 * Lists country entries as single-line rows of name and dialling code for the user to pick from.
 * To replace the list, callers call clear and then addItem, and set an OnItemClickListener.
 * onBindViewHolder hands each entry to loadData, which writes the label and attaches click
 * handlers. ListViewHolder looks up the label view once per inflated row, so binding does no view
 * search.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.CountryCode;
import com.lorsafen.mammary.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AdapterCountryCode extends RecyclerView.Adapter<AdapterCountryCode.ListViewHolder> {
    private Context mContext;
    private List<CountryCode> items = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public AdapterCountryCode(Context context) {
        this.mContext = context;
    }

    /**
     * Call this before addItem to swap in a new list. addItem on its own appends to what is
     * already there.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItem(List<CountryCode> newItems) {
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
        return new ListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        CountryCode item = items.get(position);
        loadData(holder, item, position);
    }

    private void loadData(final ListViewHolder holder, final CountryCode item, final int position) {
        // The label joins name and code with a space; for example, name "France" and code "+33"
        // give "France +33".
        String name = item.name + " " + item.code;
        holder.tv_country_code.setText(name);

        // Handlers are attached only if a listener is set when the row binds. Rows bound before
        // setOnItemClickListener stay unclickable until they bind again.
        if (mOnItemClickListener != null) {
            holder.tv_country_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(holder.tv_country_code, position, item);
                }
            });

            // Both the label and the whole row report a tap, and each passes a different view. The
            // listener gets the label when the text is tapped and the row view otherwise.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(holder.itemView, position, item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tv_country_code;

        public ListViewHolder(View view) {
            super(view);
            tv_country_code = view.findViewById(R.id.tv_country_code);
        }
    }
}
