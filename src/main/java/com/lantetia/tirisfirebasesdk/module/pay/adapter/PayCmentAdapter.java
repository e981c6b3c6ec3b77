/*
 * Binds payment-method entries to the item_pay row layout, showing each entry's icon and a display
 * label chosen from its name.
 */
package com.lantetia.tirisfirebasesdk.module.pay.adapter;

import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.pay.bean.PayCmentBean;

import java.util.ArrayList;

public class PayCmentAdapter extends PayCmentBaseAdapter<PayCmentBean> {
    public PayCmentAdapter(ArrayList<PayCmentBean> data) {
        super(data, R.layout.item_pay);
    }

    @Override
    public void bindView(ViewHolder holder,PayCmentBean obj) {
        holder.setImageResource(R.id.icon,obj.ico);
        // name must be non-null, because a switch on a null String throws NullPointerException.
        // Names other than these four set no label text.
        switch (obj.name){
            case "MASTER_CARD":
                holder.setText(R.id.name,"MASTER Card");
                break;
            case "GOOGLE_PLAY":
                holder.setText(R.id.name,"GOOGLE PLAY");
                break;
            case "CIMB_BANK":
                holder.setText(R.id.name,"CIMB bank");
                break;
            case "PERMATA_BANK":
                holder.setText(R.id.name,"PERMATA bank");
                break;
        }

    }
}
