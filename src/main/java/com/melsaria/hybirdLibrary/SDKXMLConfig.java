/*
 * Loads key/value settings from the XML resource named by configName into static maps, once per
 * process. Elements before the first TAG element, and those inside a TAG whose name equals the
 * active environment tag, are stored. Plain elements are stored by their value attribute in
 * configMap, and elements with type="list" become lists of ITEM maps in listMap. The environment
 * tag is the env argument when it is non-empty, otherwise the CONFIG_TAG element's value.
 * getConfig and getList return null for anything not loaded, including before init.
 */
package com.melsaria.hybirdLibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.melsaria.loan.MResource;
import com.melsaria.loan.utils.LogControler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class SDKXMLConfig {

    protected static final String TAG = "SDKXMLConfig";
    
    public static String configName = "config_qihoo_loan";
    /**
     * Set before the resource lookup, so a missing XML file is not searched for again on later
     * calls.
     */
    private static boolean IS_INIT = false;
    
    private static HashMap<String, String> configMap = new HashMap<String, String>();
    private static HashMap<String, ArrayList<HashMap<String, String>>> listMap = new HashMap<String, ArrayList<HashMap<String, String>>>();
    private static String configTAG = null;
    
    @SuppressLint("NewApi")
	public static void init(String env,Context context) {
    	LogControler.w(TAG, "SDKXMLConfig.init() IS_INIT=" + IS_INIT + ": " + context);
    	// A null context returns without setting IS_INIT, so a later call can still load the
    	// config.
    	if (context == null) {
    		LogControler.i(TAG, "There is no Context. Is this on the lock screen?");
    		return;
    	} else if ( IS_INIT) {
    		return;
    	}
        IS_INIT = true;
        configTAG = env;
        
        int id = MResource.getIdByName(context, "xml", configName);
        if (id == 0) {
	    	  LogControler.w(TAG, configName + ".xml missing. Ignoring...");
	    	  return;
          }
        
        String configTag = "";
        boolean flagTag = false;
        // Stays true until the first TAG element, so settings placed above every TAG apply to all
        // environments.
        boolean isBeforConfigTag = true;
        
        boolean isListTag = false;
        boolean isListItemTag = false;
        String currentListTag = "";
        ArrayList<HashMap<String, String>> currentList = null;
        HashMap<String,String> currentItem = null;
        
        LogControler.i(TAG, "init " + TAG +" begin =======================");
        
        XmlResourceParser xml = context.getResources().getXml(id);
        // -1 is neither a start nor an end tag, so the first pass only advances the parser to its
        // first event.
        int eventType = -1;
        while (eventType != XmlResourceParser.END_DOCUMENT) {
        	
          if (eventType == XmlResourceParser.START_TAG) {
            String strNode = xml.getName();

            // This element has to come before the TAG sections, because TAG matching compares
            // against the value set here.
            if (strNode.equalsIgnoreCase("CONFIG_TAG")) {
            	String value = xml.getAttributeValue(null, "value");
              if(TextUtils.isEmpty(configTAG)) {
                if (value != null && !"".equals(value.trim())) {
                  configTag = value;
                  SDKXMLConfig.configMap.put(strNode, value);
                  LogControler.w(TAG, "当前xml配置的环境configTag="+configTag);
                }
              } else {
                configTag = configTAG;
                SDKXMLConfig.configMap.put(strNode, configTag);
                LogControler.w(TAG, "当前三方配置的环境configTag="+configTag);
              }

            } else if (strNode.equalsIgnoreCase("TAG")) { // 普通配置
              isBeforConfigTag = false;
              String value = xml.getAttributeValue(null, "name");
              // For example, with env "STG", <TAG name="STG"> enables storing its children and
              // <TAG name="PRD"> does not.
              if (value != null && configTag.equals(value.trim())) {
                flagTag = true;
              }

            } else if (isBeforConfigTag || flagTag) {
            	String value = xml.getAttributeValue(null, "value");
            	String type = xml.getAttributeValue(null, "type");
            	// An element with type="list" starts a new list registered under its own name,
            	// replacing any earlier list with that name.
            	if( type != null && "list".equalsIgnoreCase(type.trim()) ) {
            		isListTag = true;
            		currentListTag = strNode;
            		currentList = new ArrayList<HashMap<String,String>>();
            		listMap.put(currentListTag, currentList);
            	}
            	
            	if (isListTag) {
            		if (strNode.equalsIgnoreCase("ITEM")) {
            			isListItemTag = true;
            			currentItem = new HashMap<String, String>();
            			if( currentList != null) {
            				currentList.add(currentItem);
            			}
            		} else if( isListItemTag ) {
            			// For example, <ITEM><url value="a"/></ITEM> inside a list adds the map
            			// {url=a} to it.
            			if( value != null && !"".equals(value.trim()) ) {
            				LogControler.d(TAG, "currentListTag = " + currentListTag + " " + strNode + " = " + value);
            				if( currentItem != null ) {
            					currentItem.put(strNode, value);
            				}
            			}
            		}
            	} else {
            		// Empty values are skipped, and a key seen again later overwrites the earlier
            		// value.
            		if (value != null && !"".equals(value.trim())) {
                      // others
                      SDKXMLConfig.configMap.put(strNode, value);
                      LogControler.d(TAG, strNode + " = " + value);
                  }
        		}
        	}
        	
          } else if (eventType == XmlResourceParser.END_TAG) {
            String strNode = xml.getName();

            // Closing a TAG ends its section, so elements after it are stored only if another
            // matching TAG opens.
            if (strNode.equalsIgnoreCase("TAG")) {
              flagTag = false;

            } else if (strNode.equalsIgnoreCase(currentListTag) ) {
            	// The closing tag is matched against the list element's name to leave list mode.
            	isListTag = false;
            } else if (isListTag && strNode.equalsIgnoreCase("ITEM") ) {
				isListItemTag = false;
            } 
          }

          try {
        	  eventType = xml.next();
	      } catch (XmlPullParserException e) {
	          e.printStackTrace();
	      } catch (IOException e) {
	          e.printStackTrace();
	      }
        }
        if(xml!=null){
        	xml.close();
        }
        LogControler.i(TAG,"init "+ TAG + " end =======================");
    }

    /**
     * Returns null before init, for keys that were never loaded, and for settings inside
     * non-matching TAG sections.
     */
    public static String getConfig(String key) {
        return SDKXMLConfig.configMap.get(key);
    }
    
    public static ArrayList<HashMap<String, String>> getList(String key) {
    	 return listMap.get(key);
    }
    
    public static String getConfigTAG() {
    	return configTAG;
    }
}
