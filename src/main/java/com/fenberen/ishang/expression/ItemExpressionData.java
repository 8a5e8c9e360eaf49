/*
 * Wraps one Ugc as list data reporting type 59, the code ItemExpression returns; the empty
 * constructor leaves ugc null.
 */
package com.fenberen.ishang.expression;

import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.adapter.ListData;

public class ItemExpressionData extends ListData {
    public Ugc ugc;

    public ItemExpressionData(Ugc ugc) {
        this.ugc = ugc;
    }

    public ItemExpressionData() {
    }

    @Override
    public byte getType() {
        return 59;
    }
}
