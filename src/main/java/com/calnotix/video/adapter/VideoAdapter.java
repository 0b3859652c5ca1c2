/*
 * Binds a list of UploadBean records to rows of the list_item_upload layout, showing each item's
 * name, its uploaded count and a coloured status label. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag. It also tags the row's holder layout with its position, so
 * code that handles clicks can recover the index. The list is held by reference, so callers change
 * it and then call notifyDataSetChanged to refresh.
 */
package com.calnotix.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotix.video.R;
import com.calnotix.video.bean.UploadBean;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {

    private ArrayList<UploadBean> mTaskList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int saveposition;
    private ClickCallback Callback;


    public VideoAdapter(Context context, ArrayList<UploadBean> uploadBeans) {
        this.mContext = context;
        this.mTaskList = uploadBeans;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mTaskList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when earlier items are removed or inserted.
        return position;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Views are inflated and looked up only once per row; later calls reuse the holder stored
        // in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_upload, null);
            viewHolder.uploadItemHolder = (LinearLayout) convertView.findViewById(R.id.uploadItemHolder);
            viewHolder.uploadItem = (TextView) convertView.findViewById(R.id.uploadItem);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.uploadNumber = (TextView) convertView.findViewById(R.id.uploadNumber);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.uploadItem.setText(mTaskList.get(position).getItemName());
        // getItemUploadadNumber and getItemStatus must not return null, because equals is called
        // on their results.
        String uploadadNumber = mTaskList.get(position).getItemUploadadNumber();
        uploadadNumber = !uploadadNumber.equals("") && !uploadadNumber.equals("0") ? mTaskList.get(position).getItemUploadadNumber() : uploadadNumber;
        viewHolder.uploadNumber.setText("已上传数量：" + uploadadNumber);
        // Only "uploaded" and "end" set the label; any other status leaves the text and colour a
        // recycled row already had.
        if (mTaskList.get(position).getItemStatus().equals("uploaded")){
            viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.circle_bg));
            viewHolder.status.setText(mContext.getResources().getString(R.string.uploaded));
        }
        if (mTaskList.get(position).getItemStatus().equals("end")){
            viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.blue));
            viewHolder.status.setText(mContext.getResources().getString(R.string.toUpload));
        }

        viewHolder.uploadItemHolder.setTag(position);
        return convertView;
    }

    public interface ClickCallback {
        void clickPosition(int position , View view);
    }


    /**
     * Stores the callback and replaces any earlier one.
     */
    public void setClickCallback(ClickCallback callback) {
        this.Callback = callback;
    }


    static class ViewHolder {
        public LinearLayout uploadItemHolder;
        public TextView uploadItem;
        public TextView status;
        public TextView uploadNumber;
    }

}
