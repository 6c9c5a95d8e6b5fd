/*
 * SAX handler that reads a flat config XML and passes the text of each known element to the static
 * Configs setters as parsing goes. startElement records the element name and clears the text
 * buffer, characters appends each chunk and calls the matching setter, and endElement clears the
 * name. Elements with unknown names are read but not stored.
 */
package com.prirotor.shenmo.util;

import com.prirotor.shenmo.update.Configs;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxXmlContentHandler extends DefaultHandler
{
	// 当前正在解析的元素名
	private String currentElement;
	// 当前元素已读到的文字，SAX可能分几段送来
	private StringBuilder currentText = new StringBuilder();
	
	
	@Override 
	public void startDocument() throws SAXException 
	{
	}
	
	// 参数ch,start,length确定了在字符数组ch中哪个开始位置和结束位置之间的数据是有用的
	@Override 
	public void characters(char[] ch, int start, int length) throws SAXException 
	{		
		if (currentElement != null) 
		{
			// SAX may split one element's text across several calls, so the buffer keeps growing
			// and each call passes all text seen so far; for string values, the last call carries
			// the full text.
			String value = currentText.append(ch, start, length).toString();
			
			if (currentElement.equals("channelid")) {
				Configs.setChannelid(value);				
			}
			
			if (currentElement.equals("channelid_sub")) {
				Configs.setChannelid_sub(value);				
			}
			
			if (currentElement.equals("gameid")) {
				Configs.setGameid(value);
			}
			
			if (currentElement.equals("cpid")) {
				Configs.setCpid(value);
			}
			
			if (currentElement.equals("sdkid")) {
				// Numeric elements are trimmed and parsed with Integer.parseInt; text that isn't a
				// number throws NumberFormatException out of the parser.
				Configs.setSdkid(Integer.parseInt(value.trim()));
			}
			
			if (currentElement.equals("releaseversion")) {
				Configs.setReleaseVersion(Integer.parseInt(value.trim()));
			}
			
			if (currentElement.equals("ucloginurl")) {
				Configs.UCExtraConfig.setLoginUrl(value);
			}
			
			if (currentElement.equals("loginmode")) {
				Configs.UCExtraConfig.setLoginMode(value);
			}
			
			
			if (currentElement.equals("istonetapn")) {
				Configs.setIsToNetAPN(Integer.parseInt(value.trim()));
			}
			
			if (currentElement.equals("sdkcpid")) {
				Configs.setSdkCPid(value);
			}
			
			if (currentElement.equals("sdkgameid")) {
				Configs.setSdkGameid(value);
			}
			
			if (currentElement.equals("updateurl")) {
				Configs.setUpdateURL(value);
			}
			
			if (currentElement.equals("updateurl2")) {
				Configs.setUpdateURL2(value);
			}
			
			
			if (currentElement.equals("logurl")) {
				Configs.setLogURL(value);
			}
			

			if (currentElement.equals("checkcmapn")) {
				Configs.setCheckcmapn(Integer.parseInt(value.trim()));
			}

			if (currentElement.equals("luntanurl")) {
				// Every "%00" in the luntanurl value is turned into "&" before it is stored.
				value = value.replace("%00", "&");
				Configs.setLuntanURL(value);
			}

			if (currentElement.equals("accountchannel")) {
				Configs.setAccountchannel(value);
			}
			
			
			if (currentElement.equals("pushurl")) {
				Configs.setPushurl(value);
			}

			if (currentElement.equals("noticeurl")) {
				Configs.setNoticeurl(value);
			}

		}
	}
	
	@Override 
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException 
	{
		if(localName.equals("config"))
		{
		}
		// Matching uses localName, which SAX fills in only when the parser is namespace-aware;
		// otherwise it is empty and no setter fires.
		currentElement=localName; 
		currentText.setLength(0);
	}
	
	@Override 
	public void endElement(String uri, String localName, String name) throws SAXException 
	{
		if(localName.equals("config"))
		{
			LogUtil.LogDebug("解析结尾。");
		}
		// Clearing the name makes characters ignore text between elements, such as indentation
		// after a closing tag.
		currentElement=null; 
	}
}
