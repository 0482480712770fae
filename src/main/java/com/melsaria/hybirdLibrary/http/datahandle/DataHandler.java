package com.melsaria.hybirdLibrary.http.datahandle;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * XML数据的SAX解析基类
 */
public abstract class DataHandler extends DefaultHandler {

    public void parseData(byte[] data) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(data), this);
    }
}
