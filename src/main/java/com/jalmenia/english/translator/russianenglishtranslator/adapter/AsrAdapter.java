/*
 * Shows speech-recognition results as pairs of original and translated text, followed by one extra
 * footer row with play, copy, enlarge and share buttons. Results arrive through setListData, which
 * updates the pair with the same original text or appends a new pair, then redraws the list. The
 * translation text sets each pair's state: empty means pending and shows a spinner, the literal
 * string "null" means failed and shows a tappable error area, and anything else is displayed. Copy
 * and share use the joined translations, while enlarging and retranslating go to the
 * ItemClickListener given at construction.
 */
package com.jalmenia.english.translator.russianenglishtranslator.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmenia.english.translator.russianenglishtranslator.R;
import com.jalmenia.english.translator.russianenglishtranslator.bean.AsrResultBean;

import java.util.ArrayList;

import m.xz.universal.utils.ClipboardUtils;
import m.xz.universal.utils.ShareUtils;
import m.xz.universal.util.ToastUtil;

public class AsrAdapter extends RecyclerView.Adapter<AsrAdapter.MyViewHolder> {

    /**
     * getResultList returns this same list object, so changes made through it appear on screen
     * only after a notify call.
     */
    private ArrayList<AsrResultBean> resultList = new ArrayList<>();

    private ItemClickListener itemClickListener;

    private Context mContext;

    private String curLan="zh";

    public AsrAdapter(Context context, ItemClickListener listener){
        this.mContext = context;
        this.itemClickListener = listener;
    }

    public ArrayList<AsrResultBean> getResultList(){
        return resultList;
    }

    /**
     * Joins all translations with no separator, in list order, leaving out failed entries. An
     * empty list gives an empty string. Copy, share and the enlarged view show this text.
     */
    public String getJoinedTranslations(){
        StringBuilder contents = new StringBuilder();
        for (AsrResultBean bean:resultList){
            // A failed entry's "null" marker is no translation and is left out.
            if (!"null".equals(bean.getTransText())) {
                contents.append(bean.getTransText());
            }
        }
        return contents.toString();
    }

    public void setCurLan(String lan){
        this.curLan=lan;
    }

    /**
     * Matching is by exact original text, so a later result for the same sentence replaces its
     * translation. For example, with pairs "a" and "b" stored, setListData("b","x") updates the
     * second pair and returns 2, while setListData("c","") appends a pending pair and returns 3.
     * The count leaves out the footer row.
     */
    public int setListData(String origText, String transText){
        boolean contain=false;
        for (AsrResultBean bean:resultList){
            // equals is called on each stored original text, so none of them may be null.
            if(bean.getOrigText().equals(origText)){
                bean.setTransText(transText);
                contain=true;
                break;
            }
        }

        if(!contain){
            resultList.add(new AsrResultBean(origText,transText));
        }
        // Every row is redrawn, including the footer, whose position moves whenever a pair is
        // added.
        notifyDataSetChanged();
        return resultList.size();
    }

    @Override
    public AsrAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_asr, parent, false);
        return new AsrAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AsrAdapter.MyViewHolder holder, int position) {

            // The index one past the last pair is the footer row. A recycled holder may come from
            // a pair row, so every view's visibility is set here.
            if(position==resultList.size()){
                holder.llTool.setVisibility(View.VISIBLE);
                holder.tvTransTxt.setVisibility(View.GONE);
                holder.tvOrigTxt.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.rlTransError.setVisibility(View.GONE);
                holder.ivPlayTrans.setOnClickListener(view -> playTranslation(view));
                holder.ivCopyTrans.setOnClickListener(view -> copyTranslation(view));
                holder.ivFillTrans.setOnClickListener(view -> enlargeTranslation(view));
                holder.ivShareTrans.setOnClickListener(view -> shareTranslation(view));
            }else{
                holder.llTool.setVisibility(View.GONE);
                holder.tvOrigTxt.setVisibility(View.VISIBLE);
                holder.tvOrigTxt.setText(resultList.get(position).getOrigText());
                // TextUtils.isEmpty also treats null as empty, so a null translation shows as
                // pending too.
                if (TextUtils.isEmpty(resultList.get(position).getTransText())) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.tvTransTxt.setVisibility(View.VISIBLE);
                    holder.tvTransTxt.setText("");
                    holder.rlTransError.setVisibility(View.GONE);
                } else {
                    // The error area replaces both the spinner and the translation text for a
                    // failed pair.
                    if ("null".equals(resultList.get(position).getTransText())) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.tvTransTxt.setVisibility(View.GONE);
                        holder.rlTransError.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.tvTransTxt.setVisibility(View.VISIBLE);
                        holder.rlTransError.setVisibility(View.GONE);
                        holder.tvTransTxt.setText(resultList.get(position).getTransText());
                    }
                }

                // The position is captured at bind time, so a tap retranslates the original text
                // of the pair that was shown when the row was bound.
                holder.rlTransError.setOnClickListener(view -> reTranslateAt(position,view));
            }
    }

    @Override
    public int getItemCount() {
        // One more than the number of pairs, for the footer, so an empty list still shows the
        // footer row alone.
        return resultList.size()+1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvOrigTxt;
        private TextView tvTransTxt;

        private LinearLayout llTool;
        private ImageView ivPlayTrans;
        private ImageView ivCopyTrans;
        private ImageView ivFillTrans;
        private ImageView ivShareTrans;
        private ProgressBar progressBar;
        private RelativeLayout rlTransError;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvOrigTxt = itemView.findViewById(R.id.tv_asr_orig_txt);
            tvTransTxt = itemView.findViewById(R.id.tv_asr_trans_txt);
            llTool = itemView.findViewById(R.id.ll_asr_tool);
            ivPlayTrans = itemView.findViewById(R.id.iv_play_trans_content);
            ivCopyTrans = itemView.findViewById(R.id.iv_copy_trans_content);
            ivFillTrans = itemView.findViewById(R.id.iv_fill_trans_content);
            ivShareTrans = itemView.findViewById(R.id.iv_share_trans_content);
            progressBar = itemView.findViewById(R.id.pb_trans_progress);
            rlTransError = itemView.findViewById(R.id.rl_asr_trans_error);
        }
    }

    // Builds the joined translation text but does nothing further with it
    private void playTranslation(View v){
        StringBuilder contents = new StringBuilder();
        for (AsrResultBean bean:resultList){
            contents.append(bean.getTransText());
        }
    }

    private void copyTranslation(View v){
        ClipboardUtils.copyText(mContext, getJoinedTranslations());
        ToastUtil.showToast(mContext, mContext.getString(R.string.tran_hint6));
    }

    private void enlargeTranslation(View v){
        // No text is passed with this call; the listener only receives the request.
        itemClickListener.clickEnlarge();
    }

    private void shareTranslation(View v){
        ShareUtils.shareText(mContext,getJoinedTranslations());
    }

    private void reTranslateAt(int position,View v){
        // The original text is sent rather than the position, so passing a new result for this
        // text back through setListData updates this pair instead of adding another.
        itemClickListener.reTranslate(resultList.get(position).getOrigText());
    }

    /**
     * Supplied at construction. reTranslate receives a pair's original text, and clickEnlarge
     * carries no data.
     */
    public interface ItemClickListener{
        void reTranslate(String content);

        void clickEnlarge();
    }
}
