/*
 * Shows a list of BaoJieDetail items, each with an icon, a title, unit text and a quantity counter
 * that plus and minus buttons move between 0 and 5. The row count comes from the list passed to
 * the constructor, but quantities live in the separate mData list given to setData, one map per
 * row under the key list_item_inputvalue. setData must therefore be called before the list is
 * drawn, and mData needs at least as many entries as the item list. getView redraws each counter
 * from that map on every bind, so values survive view recycling, and the click handlers write
 * their changes back to it.
 */
package com.teldefen.apapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldefen.Entity.BaoJieDetail;
import com.teldefen.R;
import com.teldefen.base.RUrl;
import com.teldefen.util.ImageLoaderOptionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddServiceAdapter extends BaseAdapter {
    private Context mContext;

    private List<BaoJieDetail> mlist;

    private List<Map<String, String>> mData;

    /**
     * Static, so all instances share one map. init replaces it with a map holding true for every
     * index of mData, and the static getter and setter expose it to other classes.
     */
    private static HashMap<Integer, Boolean> isSelected;
    
    /**
     * Scratch value shared by both click handlers; each handler reloads it from the counter text
     * before changing it.
     */
    private int num;
    private Map<String,String> editorValue = new HashMap<String,String>();

    public AddServiceAdapter(Context context, List<BaoJieDetail> mList) {
        mContext = context;
        mlist = mList;
    }

    public void setData(List<Map<String,String>> listData){
        mData = listData;
        init();
    }

    /**
     * Clears editorValue and rebuilds the selection map; with null data the map is left empty.
     */
    private void init() {
        editorValue.clear();
        isSelected = new HashMap<Integer, Boolean>();
        if(mData != null){
            for(int i=0;i<mData.size();i++){
                isSelected.put(i,true);
            }
        }
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final BaoJieDetail bean = mlist.get(i);
        final ViewHolder holder;
        if (view == null) {
        	holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_layout_bingxiang, null);
            holder.mIcon = (ImageView) view.findViewById(R.id.iv_item_pic);
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_bx_title);
            holder.tvCount = (TextView) view.findViewById(R.id.tv_bx_count);
            holder.tvMoney = (TextView) view.findViewById(R.id.tv_bx_money);
            holder.tvAdd = (TextView) view.findViewById(R.id.tv_bx_add);
            holder.tvMin = (TextView) view.findViewById(R.id.tv_bx_min);
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The recycled row is reset to the zero state first; the block at the end of getView then
        // raises it to the stored count.
        holder.tvMin.setBackgroundResource(R.drawable.img_not_min);
        holder.tvAdd.setBackgroundResource(R.drawable.img_add);
        holder.tvCount.setText("0");
        // The row index is kept on the counter view, and the click handlers read it back to find
        // this row's map in mData.
        holder.tvCount.setTag(i);
        holder.tvTitle.setText(bean.getChannelName());
        holder.tvMoney.setText(bean.getUnit());

        // The image path is kept as the icon's tag, so a recycled view that already shows this
        // image is not loaded again. The URL is PIC_URL followed by that path.
        if (bean.getImage() != null && !bean.getImage().equals(holder.mIcon.getTag())) {
            holder.mIcon.setTag(bean.getImage());
            ImageLoader.getInstance().displayImage(RUrl.PIC_URL + bean.getImage(), holder.mIcon, ImageLoaderOptionUtil.getImageDisplayOption(0, ImageLoaderOptionUtil.ICON));
        }

        holder.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (Integer) holder.tvCount.getTag();
                String edittextStr = holder.tvCount.getText().toString();
                if(edittextStr.equals("")){
                    num = 0;
                }else{
                    num = Integer.parseInt(edittextStr);
                }
                // Trace: with the counter at 4, num becomes 5, the add button is drawn disabled
                // and 5 is stored. On the next tap num becomes 6, is set back to 5 and nothing is
                // stored, so 5 is the ceiling.
                num +=1;
                if (num != 0) {
                	holder.tvMin.setBackgroundResource(R.drawable.img_min);
				}
                if (num==5) {
                	holder.tvAdd.setBackgroundResource(R.drawable.img_not_add);
                	mData.get(position).put("list_item_inputvalue",String.valueOf(num));
                    holder.tvCount.setText(String.valueOf(num));
				}else if(num==6){
					num -=1;
				}else{
                mData.get(position).put("list_item_inputvalue",String.valueOf(num));
                holder.tvCount.setText(String.valueOf(num));
				}
            }
        });
        holder.tvMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (Integer) holder.tvCount.getTag();
                Log.d("zhang","clickposition = "+position);
            	String edittextStr = holder.tvCount.getText().toString();
                if(edittextStr.equals("")){
                    num = 0;
                }else{
                    num = Integer.parseInt(edittextStr);
                }
                // Trace: a counter of 2 gives 1, which is stored and re-enables add. A counter of
                // 1 gives 0, which is stored and draws minus disabled. A counter of 0 gives -1,
                // which matches neither branch, so nothing changes.
                num -=1;
               if (num>0) {
            	   mData.get(position).put("list_item_inputvalue",String.valueOf(num));
                   holder.tvCount.setText(String.valueOf(num));
            	   holder.tvAdd.setBackgroundResource(R.drawable.img_add);
				}else if(num==0){
					   mData.get(position).put("list_item_inputvalue",String.valueOf(num));
			           holder.tvCount.setText("0");
					   holder.tvMin.setBackgroundResource(R.drawable.img_not_min);
				}
            }
        });
        // The stored value decides the final state. Null, empty or 0 shows 0. Any other value is
        // shown with minus enabled, and 5 also draws add disabled.
        Object value = mData.get(i).get("list_item_inputvalue");
        if(value == null || "".equals(value)){
        	holder.tvCount.setText("0");
        }else if(value.equals("0")){
        	holder.tvCount.setText("0");
        }else{
        	holder.tvCount.setText(value.toString());
        	holder.tvMin.setBackgroundResource(R.drawable.img_min);
        	if (value.equals("5")) {
        		holder.tvAdd.setBackgroundResource(R.drawable.img_not_add);
        	}
        }
        return view;
    }

    class ViewHolder {
        ImageView mIcon;
        TextView tvTitle, tvCount, tvMoney,tvAdd,tvMin;
    }
    public static HashMap<Integer, Boolean> getIsSelected(){
        return isSelected;
    }
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected){
    	AddServiceAdapter.isSelected = isSelected;
    }
}
