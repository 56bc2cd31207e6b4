// Stand-in for ksoap2 (a library that no registry serves): a small replacement written from the
// callers, with only what they use.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * 请求信封：写出 Envelope/Header/Body，读回 &lt;方法名&gt;Result 的文本。
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public Element[] headerOut;
	public Object bodyOut;
	/** 服务端是 .NET；参数元素总是放在方法的命名空间里 */
	public boolean dotNet;
	private Object response;

	/** version：SoapEnvelope.VER10 / VER11，都按 SOAP 1.1 发送 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** 上次 call 得到的 Result 文本 */
	public Object getResponse() {
		return response;
	}

	/** 写出整个请求信封 */
	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("soap", ENV);
		xw.startTag(ENV, "Envelope");
		xw.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element e : headerOut) {
				e.write(xw);
			}
		}
		xw.endTag(ENV, "Header");
		xw.startTag(ENV, "Body");
		SoapObject body = (SoapObject) bodyOut;
		xw.setPrefix("", body.namespace);
		xw.startTag(body.namespace, body.name);
		for (int i = 0; i < body.names.size(); i++) {
			Object value = body.values.get(i);
			xw.startTag(body.namespace, body.names.get(i));
			if (value != null) {
				xw.text(value.toString());
			}
			xw.endTag(body.namespace, body.names.get(i));
		}
		xw.endTag(body.namespace, body.name);
		xw.endTag(ENV, "Body");
		xw.endTag(ENV, "Envelope");
	}

	/** 读回复：取第一个名字以 Result 结尾的元素的文本；没有则抛出异常（SOAP Fault 带上 faultstring） */
	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		String fault = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().endsWith("Result")) {
				// getResponse then returns this String, where ksoap2 returns a SoapPrimitive whose
				// toString gives the same text.
				response = parser.nextText();
				return;
			}
			if (parser.getName().equals("faultstring")) {
				fault = parser.nextText();
			}
		}
		// A fault ends parse, and so call, with this exception, whereas ksoap2 parses a fault into
		// a SoapFault and throws it from getResponse.
		throw new XmlPullParserException(fault != null ? "SOAP Fault: " + fault : "no Result element in reply");
	}
}
