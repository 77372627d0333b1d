/*
 * Shows a grid of toolkit menu icons broken up by full-width title rows. Titles come from strings
 * added with addTitle at adapter positions and from menu entries whose isTitle flag is set.
 * Adapter positions count both kinds, so an icon row maps its position back to a dataList index by
 * subtracting the added titles before it. The click listener receives that index. The RecyclerView
 * must use a GridLayoutManager.
 */
package com.veltarex.scrm.Adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarex.scrm.GlideApp;
import com.veltarex.scrm.Protocol.bean.TOOLKIT_MENU;
import com.veltarex.scrm.R;

import java.util.List;

public class GridTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<TOOLKIT_MENU> dataList;

    private OnClickListener listener;
    /**
     * Keys are adapter positions, kept sorted by SparseArray, and the index mapping in
     * onBindViewHolder relies on that order.
     */
    private SparseArray<String> titles = new SparseArray<>();

    public GridTitleAdapter(Context context, List<TOOLKIT_MENU> data, OnClickListener l) {
        this.mContext = context;
        this.dataList = data;
        this.listener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For titles viewType is the position, and for icons it is position + 100000, which
        // isTitle treats as past the end of dataList unless the list holds more than 100000 items.
        if (isTitle(viewType)) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.tool_title_item, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.tool_icon_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (isTitle(position)) {
            TitleViewHolder h = ((TitleViewHolder) holder);
            // Added titles win. Otherwise a flagged menu entry is read at the raw position, with
            // no added titles subtracted.
            if (titles.indexOfKey(position) >= 0) {
                h.tv.setText(titles.get(position));
                return;
            }
            TOOLKIT_MENU tm = dataList.get(position);
            h.tv.setText(tm.title);
        } else {
            // Example with titles at 0 and 5: position 3 lies between them and maps to 3 - 1 = 2,
            // while position 7 is past the last title and maps to 7 - 2 = 5. A position before the
            // first title, or any position when there are no titles, is used unchanged.
            int clickPosition = position;
            for (int i = 0; i < titles.size(); i++) {
                int pos = titles.keyAt(i);
                if (position > titles.keyAt(titles.size() - 1)) {
                    int title_count = titles.size();
                    clickPosition = position - title_count;
                    break;
                }
                // Because title positions never reach this loop, keyAt(i + 1) is evaluated only
                // when i is below the last key's index.
                if (pos < position && position < titles.keyAt(i + 1)) {
                    clickPosition = position - (i + 1);
                    break;
                }
            }

            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.tv.setText(dataList.get(clickPosition).title);

            if (dataList.get(clickPosition).badge == 1){
                myViewHolder.ivReddot.setVisibility(View.VISIBLE);
            }else {
                myViewHolder.ivReddot.setVisibility(View.GONE);
            }
            GlideApp.with(mContext)
                    .load(dataList.get(clickPosition).logo)
                    .placeholder(R.drawable.logo_login)
                    .error(R.drawable.logo_login)
                    .into(myViewHolder.iv);
            final int finalClickPosition = clickPosition;
            myViewHolder.myItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(finalClickPosition);
                    }
                    // Only the on-screen dot is hidden and the badge field is left unchanged, so a
                    // later bind shows the dot again while badge is still 1.
                    myViewHolder.ivReddot.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return dataList.size() + titles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so holders are never shared between positions.
        return isTitle(position) ? position : position + 100000;
    }

    /**
     * 处理标题列
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // This throws a ClassCastException if the RecyclerView uses another kind of layout
        // manager.
        final GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isTitle(position)) {
                    return layoutManager.getSpanCount();
                }
                //标题占据整行，其他占1
                return 1;
            }
        });
    }

    /**
     * Positions given to addTitle are titles. Other positions past the end of dataList are never
     * titles; this check also keeps dataList.get in range.
     */
    private boolean isTitle(int position) {
        if (titles.indexOfKey(position) >= 0) {
            return true;
        }
        if (position >= dataList.size()) {
            return false;
        }
        return dataList.get(position).isTitle;
    }

    /**
     * 添加标题
     */
    public void addTitle(int position, String title) {
        // Positions count the title rows too. For example, titles at 0 and 5 put menu entries 0 to
        // 3 at positions 1 to 4.
        titles.put(position, title);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View myItemView;
        TextView tv;
        ImageView iv, ivReddot;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tvItemTitle);
            iv = itemView.findViewById(R.id.ivItemIcon);
            ivReddot = itemView.findViewById(R.id.isreddot);
            this.myItemView = itemView;
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tvItemTitle);
        }
    }


    public interface OnClickListener {
        void onClick(int position);
    }


}
