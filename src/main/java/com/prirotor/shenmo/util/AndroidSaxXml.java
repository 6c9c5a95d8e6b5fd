/*
 * Parses an XML stream with a namespace-aware SAX parser, sends its events to a new
 * SaxXmlContentHandler, and closes the stream once parsing returns.
 */
package com.prirotor.shenmo.util;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class AndroidSaxXml {

	public static void readXML(InputStream inputStream) throws Exception,
			SAXException {
		// 创建一个解析xml的工厂对象
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// 禁止解析外部实体
		try {
			// Turning off external general and parameter entities stops the parser from loading
			// content from outside the stream. Parsers that reject these features keep their
			// defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 不支持时保持默认设置
		}
		// 创建解析xml的对象
		SAXParser parser = factory.newSAXParser();
		// 得到解析后的内容处理器
		SaxXmlContentHandler contentHandler = new SaxXmlContentHandler();
		// 解析xml文件
		parser.parse(inputStream, contentHandler);
		// close
		inputStream.close();
	}
}
