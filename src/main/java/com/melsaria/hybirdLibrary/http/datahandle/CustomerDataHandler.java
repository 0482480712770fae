/*
 * Turns SAX events into nested CustomerHashMap objects that getObjectMap returns after parsing.
 * Start tags push the name and an attribute map. The first child of an element pushes the current
 * map and opens a new one for that element's children. End tags either store a leaf as a map with
 * "textPA" and "attributesPA", or attach a finished child map to its parent. Repeated names at one
 * level get numbered keys.
 */
package com.melsaria.hybirdLibrary.http.datahandle;

import com.melsaria.hybirdLibrary.http.util.CustomerHashMap;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class CustomerDataHandler extends DataHandler {

	private static final String TAG = "CustomerDataHandler";
	/**
	 * Open element names, innermost on top; the size is the current nesting.
	 */
	private Stack<String> mTagStack = new Stack<String>();
	/**
	 * Parent maps saved while a deeper one is filled.
	 */
	private Stack<CustomerHashMap> mMapStack = new Stack<CustomerHashMap>();
	/**
	 * One attribute map per open element.
	 */
	private Stack<CustomerHashMap> mAttributesStack = new Stack<CustomerHashMap>();

	private String mStartTagName = "";
	private String mEndTagName = "";
	private String mTagValue = "";
	/**
	 * Nesting of mCurrentMaps; compared with mTagStack's size to tell a leaf close from a nested
	 * close.
	 */
	private int mTagDepth = 0;
	/**
	 * Text may arrive in several chunks, so it is appended.
	 */
	StringBuffer buffer = new StringBuffer();
	private CustomerHashMap<String, Object> mMaps;
	private CustomerHashMap<String, Object> mCurrentMaps;

	public CustomerHashMap<String, Object> getObjectMap() {

		return mCurrentMaps;

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		buffer.append(ch, start, length);
	}

	@Override
	public void endDocument() {
		mCurrentMaps.toString();
		mCurrentMaps.size();
	}

	@Override
	public void startDocument() throws SAXException {
		mMaps = new CustomerHashMap<String, Object>();
		mCurrentMaps = mMaps;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		try {
			// Without namespace processing SAX leaves localName empty.
			if ("".equals(localName)) {
				mEndTagName = qName;
			} else {
				mEndTagName = localName;
			}
			mTagValue = buffer.toString().trim();
			String peekTag = "";
			if (!mTagStack.empty()) {
				peekTag = mTagStack.peek();
			}
			CustomerHashMap<String, Object> item;
			// A close tag that does not match the top of the stack changes nothing.
			if (peekTag.equalsIgnoreCase(mEndTagName)) {
				mTagStack.pop();
				if (mTagDepth == mTagStack.size()) {
					// leaf element: store its text and attributes, numbering repeated tags
					if (mCurrentMaps.containsKey(mEndTagName)) {
						// The suffix counts the name and its numbered keys, so a second "item" is
						// stored as "item1" and a third as "item2".
						int num = getElementNum(mCurrentMaps, mEndTagName);
						item = initElement(mTagValue, mAttributesStack.pop());
						mCurrentMaps.put(mEndTagName + num, item);
					} else {
						item = initElement(mTagValue, mAttributesStack.pop());
						mCurrentMaps.put(mEndTagName, item);
					}
				} else if (mTagDepth - 1 == mTagStack.size()) {
					// closing a nested element: attach its map to the parent map
					mMaps = mCurrentMaps;
					// The finished map keeps its own element's attributes beside its children.
					mMaps.put("attributesPA", mAttributesStack.pop());
					// For <a><b/></a>, b went into the map opened when b started, and here that
					// map is filed under "a".
					mCurrentMaps = mMapStack.pop();
					addElementToMap();
					mTagDepth--;
				}
			}
		} catch (EmptyStackException ese) {
			// Unbalanced input that empties a stack is printed, and the maps stay as they are.
			ese.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private CustomerHashMap<String, Object> initElement(String tagValue,
			CustomerHashMap attributesMap) {
		CustomerHashMap<String, Object> item = new CustomerHashMap<String, Object>();
		item.put("attributesPA", attributesMap);
		item.put("textPA", tagValue);
		return item;
	}

	private void addElementToMap() {
		// Relies on mEndTagName and mMaps having just been set by endElement.
		if (mCurrentMaps.containsKey(mEndTagName)) {
			int num = getElementNum(mCurrentMaps, mEndTagName);
			mCurrentMaps.put(mEndTagName + num, mMaps);
		} else {
			mCurrentMaps.put(mEndTagName, mMaps);
		}
	}

	private int getElementNum(CustomerHashMap<String, Object> map,
			String tagName) {
		HashMap<String, Object> mapCopy = (HashMap<String, Object>) map.clone();
		int num = 0;
		Iterator<Map.Entry<String, Object>> it = mapCopy.entrySet().iterator();
		Map.Entry<String, Object> parseEntry;
		while (it.hasNext()) {
			parseEntry = it.next();
			String name = parseEntry.getKey();
			// Pattern.quote makes regex characters in the tag name match literally.
			if (name.equals(tagName) || name.matches(Pattern.quote(tagName) + "\\d+")) {
				num++;
			}
		}
		return num;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		if ("".equals(localName)) {
			mStartTagName = qName;
		} else {
			mStartTagName = localName;
		}
		// Clearing here leaves only text after the latest start tag, which is a leaf's full text.
		buffer.delete(0, buffer.length());

		CustomerHashMap<String, Object> attributesMap = new CustomerHashMap<String, Object>();
		for (int i = 0; i < attributes.getLength(); i++) {
			String attributeName = attributes.getLocalName(i);
			String attributeValue = attributes.getValue(i);
			attributesMap.put(attributeName, attributeValue);
		}
		mAttributesStack.push(attributesMap);
		// True when the first child of an element opens, for example the root's first child: depth
		// 0 with one open tag.
		if (mTagDepth + 1 == mTagStack.size()) {
			mMapStack.push(mCurrentMaps);
			mCurrentMaps = new CustomerHashMap<String, Object>();
			mTagDepth++;
		}
		mTagStack.push(mStartTagName);

	}

}
