/*
 * Holds the cart screen's views and selection state. deleteCart removes one item from the nested
 * list, then resets all selection and the totals shown on screen.
 */
package com.vallarix.assa.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Title: CartModel.java
 */

public class CartModel
{
    public CheckBox                          AllCheckBox;

    public View                              SaveTxt;

    public View                              EditTxt;

    public boolean                           IsChangeAllCheckBox;

    public View                              EmptyLayout;

    public View                              DataLayout;

    public TextView                          AmountTxt;

    public TextView                          CountTxt;

    public int                               Amount;

    public int                               Count;

    /**
     * Checkboxes and delete icons registered per row, keyed by string, with CheckPosition listing
     * the checked keys; deleteCart clears all three.
     */
    public HashMap<String, CheckBox>         CheckBoxs;

    public HashMap<String, View>             DelImgs;

    public ArrayList<String>                 CheckPosition;
    
    public void deleteCart(ArrayList<LinkedTreeMap<String, Object>> childList,int groupPosition,int childPosition,ArrayList<HashMap<String, Object>> list)
    {
        // childList is the children of the group at groupPosition; once its last item is removed,
        // the group itself is dropped from list.
        childList.remove(childPosition);

        if (childList.size() == 0)
        {
            list.remove(groupPosition);
        }
        // Every deletion resets selection and totals to zero instead of subtracting the deleted
        // item. Positions move, so no checked position stays and the rows register again when
        // they are bound.
        AllCheckBox.setChecked(false);
        for (CheckBox cb : CheckBoxs.values())
        {
            cb.setChecked(false);
        }
        CheckBoxs.clear();
        DelImgs.clear();
        CheckPosition.clear();
        AmountTxt.setText("0.00");
        Count = 0;
        Amount = 0;
        CountTxt.setText("0");
        
        // The empty layout replaces the data layout only when the final group is gone.
        if(list.size()==0)
        {
            EmptyLayout.setVisibility(View.VISIBLE);
            DataLayout.setVisibility(View.GONE);
        }
    }
}
