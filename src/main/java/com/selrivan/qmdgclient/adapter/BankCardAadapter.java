/*
 * Lists bank cards with one radio button per row and tracks a single selected card. While nothing
 * is selected, binding a row whose tacitly value is 1 makes that card the selection. From then on
 * a row is checked only if its id equals the selected card's id. Tapping a radio button replaces
 * the selection and redraws the list, and callers read the result through getSelectBankCard.
 */
package com.selrivan.qmdgclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.bean.BankCard;

import java.util.List;

public class BankCardAadapter extends BaseAdapter {
    private Context context;
    private List<BankCard> bankCardList = null;
    private BankCard selectedBankCard = null;

    static class ViewHolder {
        private RadioButton rb_choiceyhk;
        private TextView tv_khh;
        private TextView tv_yhkzh;
    }

    public BankCardAadapter(Context context, List<BankCard> bankCardList) {
        this.context = context;
        this.bankCardList = bankCardList;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows, but the other methods still
        // expect a non-null list.
        if (this.bankCardList != null && this.bankCardList.size() > 0) {
            return this.bankCardList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.bankCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the card id, so a null id throws.
        return this.bankCardList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final BankCard bankCard = this.bankCardList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_yhk, null);
            holder = new ViewHolder();
            holder.tv_khh = (TextView) convertView.findViewById(R.id.tv_khh);
            holder.tv_yhkzh = (TextView) convertView.findViewById(R.id.tv_yhkzh);
            holder.rb_choiceyhk = (RadioButton) convertView.findViewById(R.id.rb_choiceyhk);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_khh.setText(bankCard.getBank_name());
        holder.tv_yhkzh.setText(bankCard.getBank_no());
        if (this.selectedBankCard != null) {
            // Ids are matched null-safely: with a selected id of 7, the row with id 7 is checked
            // and the row with id 8 is not, and two null ids match.
            holder.rb_choiceyhk.setChecked(this.selectedBankCard.getId() == null
                    ? bankCard.getId() == null
                    : this.selectedBankCard.getId().equals(bankCard.getId()));
        } else {
            if (bankCard.getTacitly() == 1) {
                // No redraw follows, so rows already drawn keep the check state their own tacitly
                // value gave them.
                this.selectedBankCard = bankCard;
            }
            holder.rb_choiceyhk.setChecked(bankCard.getTacitly() == 1);
        }
        // A new listener is set on every bind, so a recycled row acts on the card it now shows.
        holder.rb_choiceyhk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb_value = (RadioButton) v;
                // A RadioButton is already checked when its click fires, so a tap always selects,
                // and notifyDataSetChanged then unchecks the other rows.
                if (rb_value.isChecked()) {
                    rb_value.setChecked(true);
                    BankCardAadapter.this.setSelectBankCard(bankCard);
                }
            }
        });
        return convertView;
    }

    public void setSelectBankCard(BankCard selectedBankCard) {
        this.selectedBankCard = selectedBankCard;
        notifyDataSetChanged();
    }

    public BankCard getSelectBankCard() {
        return this.selectedBankCard;
    }
}
