/*
 * Ties the cr_diy_get_newest_ring command id to a paged request with a ringType selector. The
 * response returns DiyProduct items plus totalRows, pageNum and totalPage for paging.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.DiyProduct;

import java.util.List;

public class CmdCrDiyGetNewestRing {
	/**
	 * 获取最新的个性铃声
	 * 0个性，1热门
	 */
    public static final String cmdId = "cr_diy_get_newest_ring";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {
		public int ringType;

		/**
		 * pageNum picks the page and maxRows its size; together they determine which slice comes
		 * back in list.
		 */
		public int pageNum;
		public int maxRows;
	}

    public static class Response extends ResponseHeader{
        public int totalRows;
        public int pageNum;
        public List<DiyProduct> list;
        public int totalPage;
    }
}
