package com.telmerex.net.imusic;

import java.io.Serializable;

/**
 * 制定产品详情信息
 */
public class CmdSubscribeProductInfo {

    public final static String cmdId = "subscribe_product_info";

    public Request request;
    public Response response;

    public CmdSubscribeProductInfo() {
        request = new Request();
        response = new Response();
    }

    public static class Request extends RequestHeader {
    	/**
    	 * Uses the same 1 to 3 codes as Product.type.
    	 */
    	public int productType;//1：制定魔小豆，2：制定魔小币，3：制定流量包
    }

    public static class Response extends ResponseHeader {
        public Product result;//单个产品信息
    }

    /**
     * Being a non-static inner class, each Product holds a reference to an enclosing
     * CmdSubscribeProductInfo instance.
     */
    public class Product implements Serializable {
		/**
		 * id : 1, type : 1, name : 魔小豆包月版, desc : 魔小豆包月版描述, info : 首次开通制定魔小豆包月版产品, price : 1000, freeFlowrate
		 * : 1000, pictrue : picture.jpg, priceType : 1, isSubscribe : 0
		 */
    	private static final long serialVersionUID = 1L;
    	public String id;
    	public int type;//1：制定魔小豆，2：制定魔小币，3：制定流量包
    	public String name;//产品名称
    	public String desc;//产品说明
    	public String info;
    	/**
    	 * Price is in fen, so 1000 means 10 yuan.
    	 */
    	public int price;//单位分
    	public String freeFlowrate;//流量
    	public String pictrue;//图片名字
    	public int priceType;//1：元/次 2：次 ，3：元/月，4：元/月变动，5：其它类型
    	public int isSubscribe;//是否订购:0未订购 1已订购

    }
}
