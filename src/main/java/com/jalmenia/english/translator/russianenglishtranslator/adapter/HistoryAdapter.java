/*
 * Lists saved translations as rows of original and result text, and reports taps and long presses
 * on a row to an optional listener. setDataList replaces the adapter's own list with a copy of the
 * given data and redraws every row. The listener can be set at any time, and while none is set,
 * taps and long presses do nothing.
 */
package com.jalmenia.english.translator.russianenglishtranslator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmenia.english.translator.russianenglishtranslator.R;

import java.util.ArrayList;
import java.util.List;

import m.xz.universal.db.TranslateBean;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private Context context;
    private ItemClickListener itemClickListener;
    private List<TranslateBean> historyList;

    public HistoryAdapter(Context context) {
        this.context = context;
        historyList = new ArrayList<>();
    }

    /**
     * Clearing first means the given data fully replaces the old rows. data must be non-null, and
     * later changes to it do not reach this adapter, because addAll copies the elements.
     */
    public void setDataList(List<TranslateBean> data){
        historyList.clear();
        historyList.addAll(data);
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public HistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_trans_history, parent, false);
        return new HistoryAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryAdapter.MyViewHolder holder, int position) {

        holder.tvOrigin.setText(historyList.get(position).getStrOrigin());
        holder.tvResult.setText(historyList.get(position).getStrResult());

        // The position is captured at bind time, so a tap indexes the list as it was when this row
        // was bound.
        holder.rlParent.setOnClickListener(v -> handleItemClick(position,v));
        holder.rlParent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The bound position can be past the end if the list shrank before a rebind, so it
                // is checked before indexing.
                if(itemClickListener!=null && position<historyList.size()){
                    itemClickListener.onItemLongClick(historyList.get(position));
                }
                // Returning true consumes the long press, so lifting the finger does not also tap.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvOrigin;
        private TextView tvResult;
        private RelativeLayout rlParent;

        public MyViewHolder(View itemView) {
            super(itemView);
            rlParent = itemView.findViewById(R.id.rl_history_parent);
            tvOrigin = itemView.findViewById(R.id.tv_history_origin);
            tvResult = itemView.findViewById(R.id.tv_history_result);
        }
    }

    public interface ItemClickListener{
        void onItemClick(TranslateBean bean);
        void onItemLongClick(TranslateBean bean);
    }

    /**
     * Looks up the bean at the bound position and passes it to the listener, if one is set.
     */
    private void handleItemClick(int pos,View v){

        if(itemClickListener!=null){
            itemClickListener.onItemClick(historyList.get(pos));
        }
    }
}
