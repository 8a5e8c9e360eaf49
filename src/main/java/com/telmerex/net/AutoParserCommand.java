/*
 * Drives an arbitrary command object by reflection. prepare() finds its declared fields named
 * request, response, cmdId, cacheTimeOut, reqMethod and httpUrl (case-insensitively), plus a
 * getMarkId method, and it must succeed before the other calls, which use what it stored.
 * getReqData and getGETReqParams flatten the request object's fields, any appended params and a
 * "method" entry into reqData. setResResult parses the reply into the response object, through its
 * fromJSON method or Gson, and writes it back into the command. isError, getResCode and getResInfo
 * read resCode and resInfo from that JSON unless setNetworkState has overridden them.
 */
package com.telmerex.net;

import android.text.TextUtils;

import com.telmerex.net.util.DataConvertUtil;
import com.telmerex.net.util.GSONUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 自动多态解析的网络命令对象
 *
 */
public class AutoParserCommand  implements ICommand
{
	public static final String TAG = "AutoParserCommand" ;
	/**
	 * The wrapped command; every reflective read and write targets it.
	 */
	private Object cmdObject = null ;
	
	public Map<String , Object> reqData = null ;

    /**
     * When non-null, getHttpUrl uses it, and prepare no longer requires a request field or a
     * cmdId.
     */
    public String reqHttpUrl = null;
    public String reqMethod = "GET";
	private Field fldRequest = null ;
	private Field fldResponse = null ;
    private Field fldReqHeader = null ;
    private Method mthSetNetConfig = null ;
	
	private int cacheTimeOut = 0;
	private Field fldReqHdCmd = null ;
	
	private Object objRequest = null ;
	private Object objResponse= null ;
	
	private JSONObject jsonRequest = null ;
	private JSONObject jsonResponse= null ;
	
	/**
	 * fromJSON method of the response field's declared type; when null, setResResult falls back to
	 * Gson.
	 */
	private Method mthFromJson = null ;
	
	/***
	 * cmd字段
	 * 后台约定的命令工作号
	 */
	public String cmdId = "" ;
    
    /***
     * 请求标识号
     * 取自命令对象的getMarkId方法，为空时使用cmdId。
     */
    public String markId = "" ;
    
    /**
     * Merged over the request fields in prepareRequest, so an appended key replaces a field of the
     * same name.
     */
    protected Map< String , Object > mAppendReqParams ;
	
	/**
	 * 该命令的原始响应数据
	 */
	public String responseData = null ;
	
	/**
	 * Request fields gathered by getAllField, including inherited ones; reset at the start of each
	 * prepare.
	 */
	public List<Field> reqFields ;
	
	/**
	 * 是否由用户设置了网络错误状态
	 */
	private boolean isUserSetErrorState = false ;
	/**
	 * 用户临时设置的网络错误信息
	 */
	private String userResInfo = "" ;
	/**
	 * 用户临时设置的网络错误代码
	 */
	private String userResCode = "" ;
	
	private AutoParserCommand()
	{

	}
	
	public AutoParserCommand( Object cmdObject )
	{
		this.cmdObject = cmdObject ;
	}
	
	public Object getCmdObject()
	{
		return cmdObject ;
	}
	
	/**
	 * 获取命令对象的RESPONSE对象
	 **/
	public Object getObjResponse()
	{
		return objResponse ;
	}
	
	/**
	 * 获取命令对象的REQUEST对象
	 **/
	public Object getObjRequest()
	{
		return objRequest ;
	}
	
	/**
	 * 设置命令对象的response对象
     * @param resObject：命令对象的response对象
	 * 
	 **/
	public void setObjResponse( Object resObject)
	{
		if( resObject == null )return ;
		// Only an instance of exactly the field's declared type is assigned, not a subclass; this
		// relies on prepare having set fldResponse.
		if( fldResponse.getType().equals( resObject.getClass() ) )
		{
			if( fldResponse != null && resObject != null )
			{
				try
				{
					fldResponse.set( cmdObject , resObject );
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 准备请求数据
	 */
	public boolean prepare()
	{
		if( cmdObject == null )
		{
			System.out.println("module protocol:cmdObject is null" );
			return false ;
		}
		
		this.reqFields = new ArrayList<Field>() ;
		
		// Only fields declared directly on the command class are scanned, not inherited ones.
		Field[] fields = cmdObject.getClass().getDeclaredFields();
		for( Field field : fields )
		{
			field.setAccessible(true);
			if ( field.getName().equalsIgnoreCase("request") )
			{
				this.fldRequest = field ;
				try
				{
					this.objRequest = this.fldRequest.get( this.cmdObject );
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// A present but null request object ends prepare at once with false.
				if( this.objRequest == null )
				{
					System.out.print("Command object is error,does't containt request and response method, or request and response object is null" );
					return false ;
				}
				this.reqFields = new ArrayList<Field>() ;
				getAllField( this.objRequest.getClass() , this.reqFields);
			}
			else if ( field.getName().equalsIgnoreCase("response") )
			{
				this.fldResponse = field ;
				try
				{
					this.objResponse = this.fldResponse.get( this.cmdObject );
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Takes the first method declared directly on the response type whose name matches
				// "fromJSON" ignoring case; inherited methods are not seen.
				Method[] methods = this.fldResponse.getType().getDeclaredMethods();
				for (Method method : methods)
				{
					if( method.getName().equalsIgnoreCase("fromJSON") )
					{
						this.mthFromJson = method ;
						break;
					}
				}
			}
			else if ( field.getName().equalsIgnoreCase("cmdId") )
			{
				try
				{
					this.cmdId = (String) field.get( this.cmdObject ) ;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if ( field.getName().equalsIgnoreCase("cacheTimeOut") )
			{
				// Expects the field to hold an Integer.
				this.cacheTimeOut = ((Integer)getFieldValue(this.cmdObject , field )).intValue() ;
			}
            else if ( field.getName().equalsIgnoreCase("reqMethod") )
            {
                this.reqMethod = ((String)getFieldValue(this.cmdObject , field ));
            }
            else if ( field.getName().equalsIgnoreCase("httpUrl") )
            {
                this.reqHttpUrl = ((String)getFieldValue(this.cmdObject , field ));
            }
		}
		
		Method[] methods = this.cmdObject.getClass().getDeclaredMethods();
		for (Method method : methods)
		{
			if( method.getName().equalsIgnoreCase("getMarkId") )
			{
				try {
					// getMarkId is called with no arguments; a failure leaves markId empty, so the
					// cmdId fallback below applies.
					this.markId = (String)method.invoke( this.cmdObject);
				} catch (Exception e) {
					e.printStackTrace() ;
				} 
				break;
			}
		}
		if ( this.markId == null || this.markId.length() == 0 )
		{
			this.markId = this.cmdId ;
		}
		
		// Without httpUrl, request, response and a non-empty cmdId are all required; with httpUrl
		// only response is, so a command with httpUrl and response but no request passes.
		if( this.reqHttpUrl == null && ( (this.fldRequest == null || this.fldResponse == null || TextUtils.isEmpty( this.cmdId ) ) )
            || ( this.reqHttpUrl != null && this.fldResponse == null ) )
		{
			System.out.print("Command object is error,does't containt request and response method, or request and response object is null" );
			return false ;
		}
		if( this.reqHttpUrl == null && TextUtils.isEmpty( this.cmdId ) )
		{
			Log.error( "网络命令参数cmd号有误，请确保网络对象中包含正确的cmd号。") ;
			return false ;
		}
		return true;
	}
	
	
	/***
	 * 强制获取class的所有field，包括父类的private型的field，
	 * 跳过全大写命名的常量字段
	 * 
	 * @param cls
     * @param outList
	 */
	private void getAllField(Class<?> cls ,List<Field> outList )
	{
		// Matched against the whole name: "MAX_SIZE" and "ID" are skipped, while "maxSize" is
		// kept.
		Pattern macth = Pattern.compile("[_A-Z]*") ;
		Field[] fieldsE = cls.getDeclaredFields();
		for(Field fi : fieldsE)
		{
			fi.setAccessible(true);
			if( macth.matcher( fi.getName() ).matches() )continue ;
			outList.add(fi);
		}
		// Recursion climbs the superclasses and stops at Object, whose generic superclass is null.
		if( cls.getGenericSuperclass() != null )
		{
			getAllField(cls.getSuperclass() , outList );
		}
	}
	
	/**
	 * 获取指定对象绑定字段的值
	 * @param object :指定对象
	 * @param field:指定字段
	 * @return
	 */
	private Object getFieldValue( Object object  , Field field  )
	{
		// Gives null for a null object or field, and also when the read fails.
		if( object == null ||  field == null )return null ;
		Object value = null ;
		try
		{
			field.setAccessible(true);
			value = field.get( object );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return value ;
	}
	
	/**
	 * 设置指定对象指定字段的value值
	 * object:指定对象
	 * field:指定字段
	 * value:指定value值
	 */
	private void setFieldValue(Object object  , Field field , Object value  )
	{
		if( object != null && field != null )
		{
			try
			{
				field.set( object , value );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	

    /***
     * 获取原始响应数据
     */
    public String getResData()
    {
        return this.responseData ;
    }
    
	public void setResResult(String strJson) throws Exception
	{
		JSONObject jsonRes = null ;
		try
		{
			// An unparseable string is logged and ignored, leaving earlier response state
			// unchanged.
			jsonRes = new JSONObject( strJson );
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if( jsonRes != null )
			setResResult( jsonRes ) ;
	}
	
	public void setResResult( JSONObject jsonRes ) throws Exception
	{
		// Kept as raw text for getResData.
		this.responseData  = jsonRes.toString() ;

		this.jsonResponse = jsonRes ;
		if( this.mthFromJson == null )
		{
			// Gson path: builds a new object of the field's declared type, replacing any existing
			// response object.
			this.objResponse = GSONUtil.getGsonInstence().fromJson( this.responseData , this.fldResponse.getType() ) ;
			if( this.fldResponse != null )
			{
				try
				{
					this.fldResponse.set( this.cmdObject , this.objResponse );
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}
		else
		{
			// fromJSON path: with no response yet, it creates one through the no-arg constructor,
			// fills it and stores it through setObjResponse; otherwise it fills the existing
			// object in place.
			if( this.objResponse == null )
			{
				this.objResponse = this.fldResponse.getType().newInstance() ;
				this.mthFromJson.invoke( this.objResponse , this.jsonResponse ) ;
				setObjResponse( this.objResponse );
			}
			else
			{
				this.mthFromJson.invoke( this.objResponse , this.jsonResponse ) ;
			}
		}
	}
	
	public String getHttpUrl()
	{
        // Falls back to the "httpUrl" entry in NetConfig when the own URL is null or empty.
        return this.reqHttpUrl != null && this.reqHttpUrl.length() != 0 ? this.reqHttpUrl : NetConfig.getStringConfig("httpUrl", "" ) ;
	}
	
	
	private void prepareRequest()
	{
		if( this.objRequest != null )
		{
			this.reqData = getValuesFromFields( this.objRequest , this.reqFields );
		}
		
		if( this.reqData == null )
		{
			this.reqData = new HashMap<String , Object>() ; 
		}
		
		if( mAppendReqParams != null && mAppendReqParams.size() > 0 )
		{
			for (String key : mAppendReqParams.keySet())
			{
				this.reqData.put( key , mAppendReqParams.get(key) ) ;
			}
		}
		
		// Put last, so it overrides any field or appended param named "method".
		this.reqData.put("method" , this.getCmdId() );
	}
	
	/**
	 * 从对象获取所有私有字段的值
	 * @param obj
	 * @param fields
	 * @return
	 */
	private Map<String , Object> getValuesFromFields( Object obj ,  List<Field> fields  )
	{
		// A null result here makes prepareRequest substitute an empty map.
		if( obj == null || fields == null )return null ;

		Map<String , Object> result = new HashMap<String , Object>() ;
		for (Field f : fields)
		{
			try
			{
				f.setAccessible(true);
                Object value = f.get(obj);
				// Null values are kept, keyed by field name.
				result.put(f.getName() , value );
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		return result ;
	}
	
	/**
	 * Copies each top-level key into jsonObject, overwriting any that already exist; invalid JSON
	 * fails before any copy and leaves jsonObject unchanged.
	 */
	private void JSONAppend( JSONObject jsonObject , String strJson )
	{
		if( jsonObject == null || strJson == null || strJson.length() == 0 )
			return ;
		try
		{
			JSONObject newJson = new JSONObject( strJson );
			Iterator<String> iter = newJson.keys();
			while( iter.hasNext() )
			{
				String key = iter.next();
				Object value = newJson.get( key );
				jsonObject.put( key , value );
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the shared protocol fields, overwriting keys with the same names; a null argument
	 * starts a fresh object.
	 */
	public JSONObject getPublicRequestParams( JSONObject jsonObject ) throws JSONException
	{
		if( jsonObject == null )
			jsonObject = new JSONObject() ;
        jsonObject.put( "protocolCode" , NetConfig.getStringConfig( "protocolCode" , "0" ) );
        jsonObject.put( "sid" , NetConfig.getIntConfig("sid" , 0) );
        jsonObject.put( "sessionId" , NetConfig.getStringConfig("sessionId" , null) );
		jsonObject.put( "format" , "json" );
		
		return jsonObject ;
	}
	
	/**
	 * Values are URL-encoded as UTF-8 and keys are not, so {"a":"x y"} gives "a=x+y"; pair order
	 * follows the key iteration of jsonObject.
	 */
	public String jsonToGetParams( JSONObject jsonObject ) throws Exception
	{
		StringBuilder builder = new StringBuilder();
		Iterator<String> iter = jsonObject.keys();
		while ( iter.hasNext() )
		{
			String key = iter.next();
			builder.append( key )
			       .append("=")
			       .append( URLEncoder.encode( jsonObject.getString( key ) , "utf-8") ) ;
			if( iter.hasNext() )
			{
				builder.append("&") ;
			}
		}
		return builder.toString() ;
	}

    public String getGETReqParams() throws Exception
    {
        // prepareRequest rebuilds reqData on every call, so params appended since the last call
        // are included.
        this.prepareRequest() ;
        String httpGetParams = DataConvertUtil.mapToGetParams( reqData ) ;
        Log.debug("request raw params:" + httpGetParams);
        return httpGetParams ;
    }
    @Override
    public Map<String , Object> getReqData()
    {
        this.prepareRequest() ;
        return this.reqData ;
    }

	/**
	 * Appended params persist and apply to every later prepareRequest.
	 */
	public void appendReqParams( String key , Object value )
	{
		if( mAppendReqParams == null )
			mAppendReqParams = new HashMap< String , Object >() ;
		mAppendReqParams.put( key , value ) ;
	}
	
	@Override
	public boolean isError()
	{
		// Under a user override, code "0" means success and any other code means error.
		if( this.isUserSetErrorState )
		{
			if( userResCode.equals("0") )
			{
				return false ;
			}
			else
			{
				return true ;
			}
		}
		
		// Defaults to error: a missing response, a missing resCode or any value other than "0" all
		// count as failures.
		boolean isError = true ;
		try
		{
            if( jsonResponse != null && jsonResponse.has("resCode") && jsonResponse.getString("resCode").equals("0") )
                isError = false ;
		}
		catch ( Exception e)
		{
			e.printStackTrace();
		}
		return isError ;
	}
	
	@Override
	public String getResCode()
	{
		if( this.isUserSetErrorState )
		{
			return userResCode ;
		}
		
		try
		{
			if( this.jsonResponse != null )
			{
				return this.jsonResponse.getString("resCode");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Null when there is no response or no resCode.
		return null;
	}
	
	@Override
	public String getResInfo()
	{
		if( this.isUserSetErrorState )
		{
			return userResInfo ;
		}
		// optString gives "" when resInfo is missing.
		return jsonResponse != null ? jsonResponse.optString("resInfo") : null ;
	}
    
    @Override
    public String getConnectorType()
    {
        return reqMethod ;
    }

    @Override
    public String getMarkID()
    {
        return this.markId ;
    }
    
    @Override
    public void setNetworkState( String code , String message)
    {
        // From now on this overrides the parsed response for isError, getResCode and getResInfo.
        this.isUserSetErrorState = true ;
        this.userResCode = code ;
        this.userResInfo = message ;
    }

	@Override
	public String getCmdId()
	{
		return this.cmdId;
	}
    
    
}
