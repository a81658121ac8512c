/*
 * Backs a list of statement entries: getView binds four fields of each entry into a recycled row
 * and opens a details screen with the entry's reference when the row is tapped. A search filter
 * builds a matching subset from the untouched original list on a worker thread, then publishes it
 * on the UI thread by replacing the list that getCount, getItem, getItemId and getView read. The
 * search view passed to the second constructor is only stored here.
 */
package com.valvinor.payflow.kms_tpc_network.mListView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SearchView;
import android.widget.TextView;

import com.valvinor.payflow.kms_tpc_network.Airtime.ViewStatementDetails;
import com.valvinor.payflow.kms_tpc_network.R;
import com.valvinor.payflow.kms_tpc_network.mDataObject.statementdata;

import java.util.ArrayList;

public class StatementAdapter extends BaseAdapter implements Filterable
{
    /**
     * The list currently shown; it starts as the same object as originalStatementdatas and is
     * later swapped for each filter result rather than edited in place.
     */
    ArrayList<statementdata> statementdatas;
    // Unfiltered entries, so a cleared or widened search can restore them
    ArrayList<statementdata> originalStatementdatas;
    /**
     * Created on the first getFilter call and reused after that.
     */
    ValueFilter valueFilter;
    Context context;
    LayoutInflater inflater;
    SearchView search;

    public  StatementAdapter(Context context,ArrayList<statementdata> statementdatas)
    {

        this.context=context;
        this.statementdatas=statementdatas;
        // Both fields hold the caller's list until a filter publishes, so changes the caller makes
        // to that list appear in both.
        this.originalStatementdatas=statementdatas;
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    public StatementAdapter(Context context,ArrayList<statementdata> statementdatas,SearchView search)
    {

        this.context=context;
        this.statementdatas=statementdatas;
        this.originalStatementdatas=statementdatas;
        this.search=search;
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }



    @Override
    public int getCount() {
        return statementdatas.size();
    }

    @Override
    public Object getItem(int position) {
        return statementdatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return statementdatas.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates a row only when the ListView has no recycled one to offer; attachToRoot is
        // false because the ListView adds the row itself.
        if (convertView==null)
        {
            convertView=inflater.inflate(R.layout.statement_airtime_custom_list,parent,false);
        }

        TextView txtstatref=(TextView) convertView.findViewById(R.id.txtstatref);
        TextView txtstatdate=(TextView) convertView.findViewById(R.id.txtstatdate);
        TextView txtstatid=(TextView) convertView.findViewById(R.id.txtstatid);
        TextView txttransactiontype=(TextView) convertView.findViewById(R.id.txttransactiontype);

        txtstatref.setText(statementdatas.get(position).getReference());
        txtstatdate.setText(statementdatas.get(position).getStatDate());
        txtstatid.setText("R "+statementdatas.get(position).getStatID());
        txttransactiontype.setText(statementdatas.get(position).getTransactionType());

        // A listener is set on every bind because a recycled row would otherwise keep the
        // listener, and the position, of the entry it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next=new Intent(context, ViewStatementDetails.class);
                // Looks the entry up in statementdatas at click time, so the tap reads whichever
                // list is current then.
                next.putExtra("id",statementdatas.get(position).getReference());
                context.startActivity(next);
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();


            // A null or empty constraint publishes the original list itself, which undoes any
            // earlier filter.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<statementdata> filterList = new ArrayList<statementdata>();
                for (int i = 0; i < originalStatementdatas.size(); i++) {
                    // ID and date matches are case-sensitive, while the type match upper-cases
                    // both sides; for example, the constraint "air" matches the type "Airtime" but
                    // not the ID "AIR1".
                    if ((originalStatementdatas.get(i).getTransactionID().contains(constraint))||(originalStatementdatas.get(i).getStatDate().contains(constraint))||(originalStatementdatas.get(i).getTransactionType().toUpperCase().contains(constraint.toString().toUpperCase()))) {
                        // Each match is copied into a new object built from five getters, and the
                        // copy is what the filtered list shows.
                        statementdata resultSet = new statementdata(originalStatementdatas.get(i).getReference(),originalStatementdatas.get(i).getStatDate(), originalStatementdatas.get(i).getTransactionID(), originalStatementdatas.get(i).getTransactionType(), originalStatementdatas.get(i).getStatID());
                        filterList.add(resultSet);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = originalStatementdatas.size();
                results.values = originalStatementdatas;
            }
            return results;
        }


        //Invoked in the UI thread to publish the filtering results in the user interface.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is swapped on the UI thread, and notifyDataSetChanged then makes the
            // ListView query getCount and getView again.
            statementdatas = (ArrayList<statementdata>) results.values;
            notifyDataSetChanged();
        }
    }

}
