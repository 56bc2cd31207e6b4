/*
 * Calls a SOAP web service and returns its reply as text. The endpoint comes from a saved IP
 * preference or a built-in default. The request carries a header with AppId and Authorize entries,
 * and the map's entries become the operation's parameters. Before the SOAP call, a plain GET
 * checks the endpoint, and only HTTP 200 leads on to the call. A bad URL, an I/O error, a non-200
 * status or an XML error each becomes a JSON-style string with Code 1 and a message in Desc, so
 * callers get text to parse instead of an exception.
 */
package com.miterex.com.http;

import android.app.Activity;

import com.miterex.com.util.MiteRexValues;
import com.miterex.com.util.MyLog;
import com.miterex.com.util.SharedPerUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class Web4Soap_http {
	
	private String nameSpace = MiteRexValues.nameSpace;
	/**
	 * endPoint and soapAction are set afresh on each ToHttp4Soap call; as instance state,
	 * concurrent calls on one instance would overwrite each other.
	 */
	private String endPoint;
	private String soapAction;
	private String Soapheader = MiteRexValues.header;

	/**
	 * 请求网络，返回字符串
	 * 
	 * @param methodName
	 *            方法名
	 * @param map
	 *            方法名对应的属性
	 * @param activity
	 *            activity
	 * @return 响应字符串
	 * @throws ConnectException
	 */
	public String ToHttp4Soap(String methodName, Map<String, Object> map,
			Activity activity) throws ConnectException {
		String result = "";
		// A non-empty saved "ip" preference overrides MiteRexValues.IP. Either one is joined with
		// MiteRexValues.URL.
		String ip = SharedPerUtils.getInstanse(activity).getData(MiteRexValues.SharedPerIP);
		MyLog.d("dayin ip = " + ip);
		if (ip != null && !ip.equals("")) {
			endPoint = ip + MiteRexValues.URL;
		} else {
			endPoint = MiteRexValues.IP + MiteRexValues.URL;
		}
		soapAction = nameSpace + "/" + methodName;// 命名空间+方法名
		Element[] header = new Element[1];
		// The header element is named by MiteRexValues.header and receives the AppId and Authorize
		// children added below.
		header[0] = new Element().createElement(nameSpace, Soapheader);
		Element appId = new Element().createElement(nameSpace, "AppId");
		appId.addChild(Node.TEXT, "YOUR_APP_ID");
		header[0].addChild(Node.ELEMENT, appId);
		Element authorize = new Element().createElement(nameSpace,
				"Authorize");
		authorize.addChild(Node.TEXT, "YOUR_AUTHORIZE_KEY");
		header[0].addChild(Node.ELEMENT, authorize);

		SoapObject object = new SoapObject(nameSpace, methodName);// 创建请求对象
		// A null map sends the operation with no parameters; every key must be a String, or the
		// cast fails.
		if (map != null) {// 方法名对应的属性
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				object.addProperty((String) entry.getKey(),
						entry.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.headerOut = header;
		envelope.bodyOut = object;
		// dotNet set to true makes ksoap2 write the request in the form .NET services expect.
		envelope.dotNet = true;

		envelope.setOutputSoapObject(object);// 封装请求对象到SoapSerializationEnvelope

		try {
			URL url = new URL(endPoint);// 对接口网址设置对象
			try {
				// This GET has 5-second connect and read timeouts and serves only as a
				// reachability check; its body is never read, and the connection is closed before
				// the SOAP call.
				HttpURLConnection nlUrlConnection = (HttpURLConnection) url
						.openConnection();
				nlUrlConnection.setDoInput(true);
				nlUrlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				nlUrlConnection.setRequestMethod("GET");
				nlUrlConnection.setConnectTimeout(5000);
				nlUrlConnection.setReadTimeout(5000);
				nlUrlConnection.connect();
				int code = nlUrlConnection.getResponseCode();
				nlUrlConnection.disconnect();
				// Only HTTP 200 leads on to the SOAP call; any other status returns the
				// access-error text.
				if (code == 200) {
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							endPoint);// 访问链接
					androidHttpTransport.debug = true;
					try {
						// call() posts the envelope with the SOAPAction header and parses the
						// answer back into the same envelope.
						androidHttpTransport.call(soapAction, envelope);
						// Each new Date(...) is cut down to what its parentheses hold, so
						// new Date(1419955200000) becomes 1419955200000. Other text is kept.
						result = envelope.getResponse().toString();
						//使用gson解析时，由于json数据不规范；需要对json进行处理；
						//这里的json数据，空字符串没有"";格式是new Date(,,,)格式 需要转换
						result = result.replaceAll("new Date\\(([^)]*)\\)", "$1");
					} catch (XmlPullParserException e) {						
						// Each fallback text has the same fields and Code 1 and differs only in
						// Desc, so callers handle every failure like a server-side error code.
						result = "{'Code':1,'Desc':'获取数据异常,请稍候再试','MenuVer':'1','DataRecordsCount':0}";
						e.printStackTrace();
					}
				}else{
					result = "{'Code':1,'Desc':'访问数据异常,请稍候再试','MenuVer':'1','DataRecordsCount':0}";
				}
			} catch (IOException e) {
				result = "{'Code':1,'Desc':'网络连接异常,请稍候再试','MenuVer':'1','DataRecordsCount':0}";
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			result = "{'Code':1,'Desc':'非法地址格式,请稍候再试','MenuVer':'1','DataRecordsCount':0}";
			e.printStackTrace();
		}
		// The final text is logged whether it came from the server or from a fallback.
		MyLog.d("result = " + result);
		return result;
	}
}
