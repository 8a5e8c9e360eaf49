/*
 * List row data carrying one ResBase and reporting row type 58, the same code as
 * ItemTabCommonUserExpression.
 */
package com.fenberen.ishang.userinfo.itemview;

import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.adapter.ListData;

public class ItemTabCommonUserExpressionData extends ListData {

    public ResBase rb;

    @Override
    public byte getType() {
        return 58;
    }
}
